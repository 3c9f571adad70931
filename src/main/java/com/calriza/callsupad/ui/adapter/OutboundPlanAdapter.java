/*
 * Binds outbound plans on sale to rows. Each row shows the plan's name, the Play price looked up
 * by its googlePayCode, and a buy button that passes the plan and that code to buy.
 */
package com.calriza.callsupad.ui.adapter;

import android.view.View;

import com.anjlab.android.iab.v3.SkuDetails;
import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseBuyAdapter;
import com.calriza.callsupad.bean.res.ResOutboundSuiteBean;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Outbound plans on sale for a number; the Play product is the plan's googlePayCode.
 */
public class OutboundPlanAdapter extends BaseBuyAdapter<ResOutboundSuiteBean.OutboundSuiteBean> {

    public OutboundPlanAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, final ResOutboundSuiteBean.OutboundSuiteBean item) {
        SkuDetails details = findSkuDetails(item.getGooglePayCode());
        helper.setText(R.id.tv_name, item.getSuiteName());
        // When findSkuDetails returns null for the code, "--" stands in for the price. The row
        // still renders and its buy button is still wired.
        helper.setText(R.id.tv_price, details == null ? "--" : details.priceText);
        helper.setOnClickListener(R.id.tv_buy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy(item, item.getGooglePayCode());
            }
        });
    }
}
