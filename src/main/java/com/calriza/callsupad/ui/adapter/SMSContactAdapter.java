/*
 * Binds each contact to a row showing its name and display number. The adapter adds no click
 * handling of its own.
 */
package com.calriza.callsupad.ui.adapter;

import com.calriza.callsupad.R;
import com.calriza.callsupad.db.DBContactBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Contact rows to pick from (new SMS recipients, contact picker).
 */
public class SMSContactAdapter extends BaseQuickAdapter<DBContactBean, BaseViewHolder> {

    public SMSContactAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, DBContactBean item) {
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_number, item.getDisplayNumber());
    }
}
