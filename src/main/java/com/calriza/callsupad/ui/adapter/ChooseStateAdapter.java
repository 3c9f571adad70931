package com.calriza.callsupad.ui.adapter;

import android.text.TextUtils;

import com.calriza.callsupad.R;
import com.calriza.callsupad.db.DBStateBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * States of a country, with a letter header on the first state of each initial.
 */
public class ChooseStateAdapter extends BaseQuickAdapter<DBStateBean, BaseViewHolder> {

    public ChooseStateAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, DBStateBean item) {
        int position = helper.getLayoutPosition();
        char initial = initialAt(position);
        helper.setText(R.id.tv_initial, String.valueOf(initial));
        helper.setGone(R.id.tv_initial, position == 0 || initialAt(position - 1) != initial);
        helper.setText(R.id.tv_name, item.getName());
    }

    private char initialAt(int position) {
        String name = mData.get(position).getName();
        return TextUtils.isEmpty(name) ? '#' : Character.toUpperCase(name.charAt(0));
    }

    /**
     * Position of the first state starting with the letter, -1 when there is none.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < mData.size(); i++) {
            if (initialAt(i) == section) {
                return i;
            }
        }
        return -1;
    }
}
