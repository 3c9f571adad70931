/*
 * Binds each outbound plan the number already holds to a row showing only the plan's name. There
 * is no price or buy action here, unlike the adapters for plans on sale.
 */
package com.calriza.callsupad.ui.adapter;

import com.calriza.callsupad.R;
import com.calriza.callsupad.bean.MyOutboundSuiteBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Outbound plans the number already has.
 */
public class MyOutboundPlanAdapter extends BaseQuickAdapter<MyOutboundSuiteBean, BaseViewHolder> {

    public MyOutboundPlanAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyOutboundSuiteBean item) {
        helper.setText(R.id.tv_name, item.getSuiteName());
    }
}
