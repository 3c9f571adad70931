/*
 * Lists the countries where numbers can be bought, fetched from the server once when the screen
 * opens, and opens ChooseStateActivity with the tapped country. The order-record extra this screen
 * was started with, possibly null, is passed on unchanged so that the re-selection flow carries
 * through the state step. Replies arrive through a Back callback and are moved to the UI thread
 * before they touch the list or the loading view.
 */
package com.calriza.callsupad.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseTitleActivity;
import com.calriza.callsupad.bean.ResponseBean;
import com.calriza.callsupad.bean.res.ResBCCountryBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.helper.Back;
import com.calriza.callsupad.utils.DataUtils;
import com.calriza.callsupad.utils.PhoneNumUtils;
import com.calriza.callsupad.utils.ToastUtil;
import com.calriza.easeandroid.custom.XTitleBar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * First step of buying a number: the countries numbers are sold in. A paid order whose number was
 * taken ("key_intent_order_record") is handed on to pick another number.
 */
public class BCCountryActivity extends BaseTitleActivity {

    /**
     * Kept as a field so the click listener reads the current data list, which replaceData swaps
     * out.
     */
    private BaseQuickAdapter<ResBCCountryBean.NumCountryBean, BaseViewHolder> adapter;

    @Override
    protected void setTitleBar(XTitleBar titleBar) {
        titleBar.setTitle(R.string.str_choose_country);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_bc_country;
    }

    @Override
    public void initialize() {
        RecyclerView rvCountry = findViewById(R.id.rv_country);
        adapter = new BaseQuickAdapter<ResBCCountryBean.NumCountryBean, BaseViewHolder>(R.layout.item_country) {
            @Override
            protected void convert(BaseViewHolder helper, ResBCCountryBean.NumCountryBean item) {
                // The flag resource is looked up from the ISO code through DataUtils.
                helper.setImageResource(R.id.iv_flag, DataUtils.getResIdByIso(item.getIso(), mContext));
                String name = PhoneNumUtils.getCountryNameByIso(item.getIso());
                // Falls back to the raw ISO code when no country name is known for it.
                helper.setText(R.id.tv_name, name == null ? item.getIso() : name);
                String code = PhoneNumUtils.getCountryCodeByIso(item.getIso());
                // An unknown code shows an empty label rather than a lone plus sign.
                helper.setText(R.id.tv_code, code == null ? "" : "+" + code);
            }
        };
        rvCountry.setLayoutManager(new LinearLayoutManager(mContext));
        rvCountry.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                Intent intent = new Intent(mContext, ChooseStateActivity.class);
                // Passes the whole country item; the next screen reads it under this key.
                intent.putExtra("key_intent_numcountr", adapter.getData().get(position));
                // Passed through as is; when this screen had no such extra, null is put and the
                // next screen gets none.
                intent.putExtra("key_intent_order_record", getIntent().getSerializableExtra("key_intent_order_record"));
                startActivity(intent);
            }
        });
        // The loading view stays until the callback runs, whether it succeeds or fails.
        showLoading();
        NetRequestContract.getInstance().reqNumCountry(new Back<ResBCCountryBean>() {
            @Override
            public void onBack(final ResponseBean<ResBCCountryBean> backBean) {
                // The callback may run off the main thread, so all view work is posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (backBean.getCode() == 0 && backBean.getData() != null) {
                            // Replaces the whole list with the server's; an empty list leaves the
                            // screen blank.
                            adapter.replaceData(backBean.getData().getList());
                        } else {
                            // A failed or empty reply shows the server's message and keeps the
                            // list that is already shown.
                            ToastUtil.show(backBean.getMsg());
                        }
                    }
                });
            }
        });
    }
}
