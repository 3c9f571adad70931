/*
 * Lists the states of the country passed as "key_intent_numcountr" so the user can pick one and go
 * on to BCNumberActivity. States come from the local store first. The server is asked only when
 * none are stored for the country's ISO, and its reply is converted, stored and shown. A letter
 * side bar scrolls the list to that letter's first state. A tapped state opens BCNumberActivity
 * with the ISO, the state and the passed-in order record.
 */
package com.calriza.callsupad.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseTitleActivity;
import com.calriza.callsupad.bean.ResponseBean;
import com.calriza.callsupad.bean.res.ResBCCountryBean;
import com.calriza.callsupad.bean.res.ResStateBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.custom.SideBar;
import com.calriza.callsupad.db.DBOrderRecordBean;
import com.calriza.callsupad.db.DBStateBean;
import com.calriza.callsupad.helper.Back;
import com.calriza.callsupad.manager.AlternateNumberManager;
import com.calriza.callsupad.ui.adapter.ChooseStateAdapter;
import com.calriza.callsupad.utils.DataUtils;
import com.calriza.callsupad.utils.LogUtils;
import com.calriza.callsupad.utils.ToastUtil;
import com.calriza.easeandroid.custom.XTitleBar;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 州选择
 */
public class ChooseStateActivity extends BaseTitleActivity implements SideBar.OnTouchingLetterChangedListener {

    private RecyclerView rvState;
    private RefreshLayout smartRefreshLayout;
    private ChooseStateAdapter chooseStateAdapter;
    private SideBar sideBar;
    /**
     * Null when the extra is missing. The list then stays empty and a pull only ends the refresh.
     */
    private ResBCCountryBean.NumCountryBean numCountry;
    /**
     * Handed on to BCNumberActivity unchanged, including when it is null.
     */
    private DBOrderRecordBean reselectNumberOrder;

    @Override
    protected void setTitleBar(XTitleBar titleBar) {
        titleBar.setTitle(R.string.str_choose_state);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_choose_state;
    }

    @Override
    public void initialize() {
        rvState = findViewById(R.id.rv_state);
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        sideBar = findViewById(R.id.side_bar);
        sideBar.setOnTouchingLetterChangedListener(this);

        chooseStateAdapter = new ChooseStateAdapter(R.layout.item_choose_state);
        rvState.setLayoutManager(new LinearLayoutManager(mContext));
        rvState.setAdapter(chooseStateAdapter);
        chooseStateAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter's data is untyped here, so each item is cast to DBStateBean.
                DBStateBean stateBean = (DBStateBean) adapter.getData().get(position);
                Intent intent = new Intent(mContext, BCNumberActivity.class);
                intent.putExtra("key_intent_num_iso", numCountry.getIso());
                intent.putExtra("key_intent_num_state", stateBean);
                intent.putExtra("key_intent_order_record", reselectNumberOrder);
                startActivity(intent);
            }
        });
        smartRefreshLayout.setRefreshHeader(new MaterialHeader(mContext));
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull without a country has nothing to load.
                if (numCountry == null) {
                    refreshLayout.finishRefresh();
                    return;
                }
                reqStateList(numCountry.getIso());
            }
        });
        // Read before autoRefresh, which is skipped when the extra is missing.
        numCountry = (ResBCCountryBean.NumCountryBean) getIntent().getSerializableExtra("key_intent_numcountr");
        if (numCountry != null) {
            smartRefreshLayout.autoRefresh();
        }
        // Only used when a state is tapped, so reading it after autoRefresh has no effect on
        // loading.
        reselectNumberOrder = (DBOrderRecordBean) getIntent().getSerializableExtra("key_intent_order_record");
    }

    /**
     * 请求州数据
     */
    private void reqStateList(String iso) {
        // onRefresh passes numCountry's ISO as iso, so the store lookup and the request use the
        // same country.
        List<DBStateBean> allByState = AlternateNumberManager.INSTANCE.findDBStateByIsoOrNameOrCode(numCountry.getIso(), "");
        // The network is used only when the store has nothing for this country. Once states are
        // stored, later refreshes never ask the server again.
        if (DataUtils.isEmpty(allByState)) {
            NetRequestContract.getInstance().reqStateList(iso, new Back<JSONObject>() {
                @Override
                public void onBack(ResponseBean<JSONObject> backBean) {
                    LogUtils.e("reqStateList back = " + backBean);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handlerStateBack(backBean);
                        }
                    });
                }
            });
        } else {
            // setStateDataToView also ends the refresh, so both branches stop the spinner.
            setStateDataToView(allByState);
        }
    }

    private void handlerStateBack(ResponseBean<JSONObject> backBean) {
        // Ended first, so a failure or an empty list still stops the spinner.
        smartRefreshLayout.finishRefresh();
        if (backBean.getCode() == 0) {
            String response = backBean.getData().getString("list");
            List<ResStateBean> stateBeanList = JSONArray.parseArray(response, ResStateBean.class);
            // An empty reply returns here and leaves the adapter showing whatever it had.
            if (DataUtils.isEmpty(stateBeanList)) return;
            List<DBStateBean> dbStateBeanList = new ArrayList<>();
            for (ResStateBean stateBean : stateBeanList) {
                // The initial is the first letter of the name, upper-cased, which is what the side
                // bar sections match. For example "texas" becomes "T".
                String initial = stateBean.getName().substring(0, 1).toUpperCase();
                dbStateBeanList.add(new DBStateBean(numCountry.getIso(), stateBean.getCode(), initial, stateBean.getName()));
            }
            // Stored so the next refresh is served by the local branch in reqStateList.
            AlternateNumberManager.INSTANCE.insertOrReplaceStates(dbStateBeanList);
            setStateDataToView(dbStateBeanList);
        } else {
            ToastUtil.show(backBean.getMsg());
        }
    }

    private void setStateDataToView(List<DBStateBean> stateBeanList) {
        smartRefreshLayout.finishRefresh();
        // A null list becomes empty, so replaceData clears the view instead of receiving null.
        if (stateBeanList == null) {
            stateBeanList = new ArrayList<>();
        }
        chooseStateAdapter.replaceData(stateBeanList);
    }

    @Override
    public void onTouchingLetterChanged(String letter) {
        // The adapter returns -1 when no state starts with the letter. The list then stays where
        // it is.
        int position = chooseStateAdapter.getPositionForSection(letter.charAt(0));
        if (position != -1) {
            rvState.scrollToPosition(position);
        }
    }
}
