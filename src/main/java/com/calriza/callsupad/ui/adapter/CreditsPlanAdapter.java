/*
 * Binds credit plans to rows. Each row shows the plan's name, the Play price found by the plan's
 * id, and a buy button that passes the plan and its id to buy.
 */
package com.calriza.callsupad.ui.adapter;

import android.view.View;

import com.anjlab.android.iab.v3.SkuDetails;
import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseBuyAdapter;
import com.calriza.callsupad.bean.res.ResBuyPointSuiteBean;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Credit plans; the Play product is the plan's id.
 */
public class CreditsPlanAdapter extends BaseBuyAdapter<ResBuyPointSuiteBean> {

    public CreditsPlanAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, final ResBuyPointSuiteBean item) {
        SkuDetails details = findSkuDetails(item.getId());
        helper.setText(R.id.tv_name, item.getName());
        // When findSkuDetails returns null for the id, "--" is shown in place of a price.
        helper.setText(R.id.tv_price, details == null ? "--" : details.priceText);
        helper.setOnClickListener(R.id.tv_buy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy(item, item.getId());
            }
        });
    }
}
