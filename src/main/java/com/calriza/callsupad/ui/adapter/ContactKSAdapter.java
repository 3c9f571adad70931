/*
 * Binds each contact in the given list to a row showing its name and display number. The adapter
 * does no matching itself and shows whatever list it is given.
 */
package com.calriza.callsupad.ui.adapter;

import com.calriza.callsupad.R;
import com.calriza.callsupad.db.DBContactBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Contacts matching the number typed on the keypad.
 */
public class ContactKSAdapter extends BaseQuickAdapter<DBContactBean, BaseViewHolder> {

    public ContactKSAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, DBContactBean item) {
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_number, item.getDisplayNumber());
    }
}
