/*
 * Searches numbers for sale and handles a tap in one of two ways: it opens BCPlanActivity with the
 * number, or, when an earlier order record came in, it first orders the new number at the old
 * order's price and plan. initialize reads the country ISO, an optional state and the optional
 * order record from the intent, then runs a first search. The search button repeats the search
 * with the current pattern. Every server reply is handled on the UI thread, and the loading view
 * is hidden before anything else.
 */
package com.calriza.callsupad.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calriza.callsupad.Constants;
import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseTitleActivity;
import com.calriza.callsupad.bean.ResponseBean;
import com.calriza.callsupad.bean.res.ResBCNumberBean;
import com.calriza.callsupad.bean.res.ResBuildOrderBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.db.DBOrderRecordBean;
import com.calriza.callsupad.db.DBStateBean;
import com.calriza.callsupad.helper.Back;
import com.calriza.callsupad.utils.ToastUtil;
import com.calriza.easeandroid.custom.XTitleBar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Numbers on sale in a country and state, optionally containing typed digits. A picked number
 * goes to the plan screen; for a paid order whose number was taken, the order is made again for
 * the new number and the plan screen re-verifies the payment.
 */
public class BCNumberActivity extends BaseTitleActivity {

    /**
     * Count of results asked for per search; each search replaces the list rather than adding a
     * page.
     */
    private static final int SIZE = 20;
    private String iso;
    /**
     * Null when no state was chosen; the search then sends an empty region.
     */
    private DBStateBean state;
    /**
     * Non-null only in the re-selection flow; whether it is set decides how pickNumber proceeds.
     */
    private DBOrderRecordBean reselectOrder;
    private EditText etPattern;
    private BaseQuickAdapter<ResBCNumberBean, BaseViewHolder> adapter;

    @Override
    protected void setTitleBar(XTitleBar titleBar) {
        titleBar.setTitle(R.string.lb_get_number);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_bc_number;
    }

    @Override
    public void initialize() {
        iso = getIntent().getStringExtra("key_intent_num_iso");
        state = (DBStateBean) getIntent().getSerializableExtra("key_intent_num_state");
        reselectOrder = (DBOrderRecordBean) getIntent().getSerializableExtra("key_intent_order_record");
        etPattern = findViewById(R.id.et_pattern);
        RecyclerView rvNumber = findViewById(R.id.rv_number);
        adapter = new BaseQuickAdapter<ResBCNumberBean, BaseViewHolder>(R.layout.item_bc_number) {
            @Override
            protected void convert(BaseViewHolder helper, ResBCNumberBean item) {
                // Shown with a plus sign added before the stored digits.
                helper.setText(R.id.tv_number, "+" + item.getNumber());
            }
        };
        rvNumber.setLayoutManager(new LinearLayoutManager(mContext));
        rvNumber.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                // Reads from the adapter field so the item matches the list currently shown.
                pickNumber(adapter.getData().get(position));
            }
        });
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches again with whatever is typed now; the trimmed text, possibly empty, is
                // sent as the pattern.
                reqNumbers();
            }
        });
        reqNumbers();
    }

    private void reqNumbers() {
        showLoading();
        String region = state == null ? "" : state.getCode();
        // The pattern is trimmed, so "  555 " searches for "555"; the fourth argument is always
        // empty here and SIZE is sent as the count.
        NetRequestContract.getInstance().reqNumber(iso, region, etPattern.getText().toString().trim(), "", SIZE,
                new Back<List<ResBCNumberBean>>() {
                    @Override
                    public void onBack(final ResponseBean<List<ResBCNumberBean>> backBean) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // Only code 0 replaces the list; any other code shows the message
                                // and keeps the old results.
                                if (backBean.getCode() == 0) {
                                    adapter.replaceData(backBean.getData());
                                } else {
                                    ToastUtil.show(backBean.getMsg());
                                }
                            }
                        });
                    }
                });
    }

    private void pickNumber(final ResBCNumberBean number) {
        // The intent is built first, so the success path only has to add the order record before
        // starting it.
        final Intent intent = new Intent(mContext, BCPlanActivity.class);
        intent.putExtra("key_intent_bc_number", number);
        // Normal flow: with no earlier order, nothing is ordered on this screen.
        if (reselectOrder == null) {
            startActivity(intent);
            return;
        }
        showLoading();
        // The new order reuses the old record's price, price text, currency, product and plan
        // name, is typed as a number order, and carries the new number and its ISO.
        NetRequestContract.getInstance().reqBuildOrder(reselectOrder.getPrice(), reselectOrder.getPriceText(),
                reselectOrder.getCurrency(), reselectOrder.getProductId(), Constants.OrderType.NUMBER.getStatus(),
                number.getNumber(), number.getIso(), "", reselectOrder.getPlanName(), new Back<ResBuildOrderBean>() {
                    @Override
                    public void onBack(final ResponseBean<ResBuildOrderBean> backBean) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // On failure the user stays on this screen and can pick another
                                // number; the record is left untouched.
                                if (backBean.getCode() != 0) {
                                    ToastUtil.show(backBean.getMsg());
                                    return;
                                }
                                // The same record object is updated in place with the new order
                                // number, number and ISO, so BCPlanActivity receives it describing
                                // the new number.
                                reselectOrder.setOrderNo(backBean.getData().getOrderNo());
                                reselectOrder.setNumber(number.getNumber());
                                reselectOrder.setIso(number.getIso());
                                // The updated record travels with the number, so the plan screen
                                // gets both the new number and the order made for it.
                                intent.putExtra("key_intent_order_record", reselectOrder);
                                startActivity(intent);
                            }
                        });
                    }
                });
    }
}
