/*
 * Binds rental plans to rows. Each row shows the plan's name, the Play price looked up by the
 * plan's googlePayCode, and a buy button that passes the plan and that code to buy.
 */
package com.calriza.callsupad.ui.adapter;

import android.view.View;

import com.anjlab.android.iab.v3.SkuDetails;
import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseBuyAdapter;
import com.calriza.callsupad.bean.res.ResBCPlanBean;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Rental plans of a number; the Play subscription is the plan's googlePayCode.
 */
public class BCPlanAdapter extends BaseBuyAdapter<ResBCPlanBean> {

    public BCPlanAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, final ResBCPlanBean item) {
        SkuDetails details = findSkuDetails(item.getGooglePayCode());
        helper.setText(R.id.tv_name, item.getSuiteName());
        // When findSkuDetails returns null for the code, "--" is shown in place of a price.
        helper.setText(R.id.tv_price, details == null ? "--" : details.priceText);
        helper.setOnClickListener(R.id.tv_buy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy(item, item.getGooglePayCode());
            }
        });
    }
}
