/*
 * Binds one conversation's messages. getMine chooses between the outgoing and the incoming bubble,
 * and the message type chooses the text. updateSmsList lets a caller push a new or changed message
 * so that only its row is redrawn, or the message is appended at the end. Voicemail bubbles send
 * taps to the voice listener, and other bubbles have their listener cleared.
 */
package com.calriza.callsupad.ui.adapter;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.calriza.callsupad.R;
import com.calriza.callsupad.db.DBMessageBean;
import com.calriza.callsupad.manager.MessageManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Messages of one conversation: the user's on the right, the other party's on the left. A failed
 * send is marked; a voicemail bubble goes to the voice listener.
 */
public class SMSDetailsAdapter extends BaseQuickAdapter<DBMessageBean, BaseViewHolder> {

    private OnVoiceClickListener voiceClickListener;

    public interface OnVoiceClickListener {
        void onClick(DBMessageBean bean);
    }

    public SMSDetailsAdapter(int layoutResId) {
        super(layoutResId);
    }

    public OnVoiceClickListener getVoiceClickListener() {
        return voiceClickListener;
    }

    public void setVoiceClickListener(OnVoiceClickListener listener) {
        this.voiceClickListener = listener;
    }

    /**
     * Replaces the row of the same message (same object or same id), or appends it.
     */
    public void updateSmsList(DBMessageBean message) {
        for (int i = 0; i < mData.size(); i++) {
            DBMessageBean old = mData.get(i);
            // An old row with a null id matches only the very same object. A different object for
            // a message that has no id yet is therefore appended.
            if (old == message || (old.getId() != null && old.getId().equals(message.getId()))) {
                mData.set(i, message);
                notifyItemChanged(i);
                return;
            }
        }
        addData(message);
    }

    @Override
    protected void convert(BaseViewHolder helper, final DBMessageBean item) {
        String text;
        if (item.getMsgType() == MessageManager.PHONE_TYPE) {
            text = mContext.getString(R.string.str_call);
        } else if (item.getMsgType() == MessageManager.VOICE_TYPE) {
            text = mContext.getString(R.string.str_voice_mail);
        } else {
            text = item.getContent();
        }
        boolean mine = item.getMine();
        // A null date leaves the date text blank rather than formatting it.
        helper.setText(R.id.tv_date, item.getDate() == null ? "" : DateFormat.format("yyyy-MM-dd HH:mm", item.getDate()));
        helper.setGone(R.id.tv_in, !mine);
        helper.setGone(R.id.tv_out, mine);
        // The failure mark shows only on the user's own messages that have status 1.
        helper.setGone(R.id.tv_fail, mine && item.getStatus() == 1);
        TextView bubble = helper.getView(mine ? R.id.tv_out : R.id.tv_in);
        bubble.setText(text);
        if (item.getMsgType() == MessageManager.VOICE_TYPE) {
            bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (voiceClickListener != null) {
                        voiceClickListener.onClick(item);
                    }
                }
            });
        } else {
            // Rows are reused, so the listener is cleared here. Otherwise a recycled text bubble
            // could keep a voicemail click handler.
            bubble.setOnClickListener(null);
        }
    }
}
