/*
 * Binds recipient tags, showing a contact's name or a typed number. It keeps one selected index
 * for all rows, with -1 meaning none. Tapping a tag selects it and redraws every row so only that
 * tag shows as selected. deleteSelectPosition gives backspace its two-step behaviour.
 */
package com.calriza.callsupad.ui.adapter;

import android.view.View;

import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseBean;
import com.calriza.callsupad.bean.DisNumberBean;
import com.calriza.callsupad.db.DBContactBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Recipient tags of a new SMS: contacts or typed numbers. A tapped tag is selected; a backspace
 * in the empty field removes the selected tag, or selects the last one when none is.
 */
public class SMSSendContactAdapter extends BaseQuickAdapter<BaseBean, BaseViewHolder> {

    private int selectPosition = -1;

    public SMSSendContactAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(final BaseViewHolder helper, BaseBean item) {
        String text = "";
        // Any other BaseBean type shows an empty tag.
        if (item instanceof DBContactBean) {
            text = ((DBContactBean) item).getName();
        } else if (item instanceof DisNumberBean) {
            text = ((DisNumberBean) item).getDisNumber();
        }
        helper.setText(R.id.tv_name, text);
        helper.itemView.setSelected(helper.getLayoutPosition() == selectPosition);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPosition = helper.getLayoutPosition();
                notifyDataSetChanged();
            }
        });
    }

    public void deleteSelectPosition() {
        if (mData.isEmpty()) {
            return;
        }
        // The first backspace, with nothing selected, selects the last tag. A second backspace
        // removes that tag and resets the index. With 3 tags, the index becomes 2, then tag 2 is
        // removed.
        if (selectPosition >= 0 && selectPosition < mData.size()) {
            remove(selectPosition);
            selectPosition = -1;
        } else {
            selectPosition = mData.size() - 1;
            notifyDataSetChanged();
        }
    }
}
