/*
 * Binds the conversation list: each row's title, preview, date, unread badge and avatar. The
 * customer service number gets a fixed title and icon. The last touch-down point is kept in two
 * fields shared by all rows. The touch listener writes them and the long-press listener reads
 * them, which works because a long press is preceded by a down event on the same row. A tap opens
 * ChatActivity for that conversation.
 */
package com.calriza.callsupad.ui.adapter;

import android.annotation.SuppressLint;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.calriza.callsupad.R;
import com.calriza.callsupad.bean.DisMessageBean;
import com.calriza.callsupad.domain.chat.ui.ChatActivity;
import com.calriza.callsupad.manager.MessageManager;
import com.calriza.callsupad.utils.GlideUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * One row per conversation. A tap opens the thread; a long press hands the row and the touch
 * point to the listener.
 */
public class MessageAdapter extends BaseQuickAdapter<DisMessageBean, BaseViewHolder> {

    private OnSelectFunctionListener selectFunctionListener;
    private int touchX;
    private int touchY;

    public interface OnSelectFunctionListener {
        void onSelect(View view, DisMessageBean dmb, int x, int y);
    }

    public MessageAdapter(int layoutResId) {
        super(layoutResId);
    }

    public void setSelectFunctionListener(OnSelectFunctionListener listener) {
        this.selectFunctionListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void convert(BaseViewHolder helper, final DisMessageBean item) {
        boolean service = MessageManager.CUSTOMER_SERVICE_NUMBER.equals(item.getHNum());
        // Falls back to the display number when the conversation has no name.
        String name = item.getName() != null ? item.getName() : item.getHDisNum();
        helper.setText(R.id.tv_name, service ? mContext.getString(R.string.str_service) : name);
        String content;
        // Call and voicemail entries show a fixed label instead of their content. Every other type
        // shows its text.
        if (item.getMsgType() == MessageManager.PHONE_TYPE) {
            content = mContext.getString(R.string.str_call);
        } else if (item.getMsgType() == MessageManager.VOICE_TYPE) {
            content = mContext.getString(R.string.str_voice_mail);
        } else {
            content = item.getContent();
        }
        helper.setText(R.id.tv_content, content);
        helper.setText(R.id.tv_date, DateFormat.format("MM-dd HH:mm", item.getDate()));
        helper.setText(R.id.tv_unread, String.valueOf(item.getUnreadCount()));
        // setGone with false hides the badge, so it appears only when the count is above zero.
        helper.setGone(R.id.tv_unread, item.getUnreadCount() > 0);
        ImageView avatar = helper.getView(R.id.iv_avatar);
        if (service) {
            avatar.setImageResource(R.drawable.ic_avatar_customer_service);
        } else {
            // A missing avatar URL is passed as an empty string, with the default avatar as the
            // fallback image.
            GlideUtils.glideCircleLoader(avatar, item.getAvatar() == null ? "" : item.getAvatar(), R.mipmap.ic_avatar_default);
        }
        helper.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = (int) event.getX();
                    // Y is measured from the row's bottom edge. Touching 30 px down a 120 px row
                    // gives -90.
                    touchY = (int) event.getY() - v.getHeight();
                }
                // Returning false leaves the event to the normal click and long-click handling.
                return false;
            }
        });
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.startThisActivity(mContext, item);
            }
        });
        helper.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (selectFunctionListener != null) {
                    selectFunctionListener.onSelect(v, item, touchX, touchY);
                }
                // Returning true consumes the long press, so the click listener does not also open
                // the chat.
                return true;
            }
        });
    }
}
