/*
 * Shows the server's SMS rate list, with one row per country showing its flag, name and credits
 * per message. Rows are raw JSON objects read by their "iso" and "point" keys. They reuse the
 * call-rate row layout with its initials header hidden. The reply is handled on the UI thread: it
 * replaces the list on success or shows the server message, and in both cases it updates the empty
 * label.
 */
package com.calriza.callsupad.ui.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.calriza.callsupad.R;
import com.calriza.callsupad.bean.ResponseBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.helper.Back;
import com.calriza.callsupad.utils.DataUtils;
import com.calriza.callsupad.utils.PhoneNumUtils;
import com.calriza.callsupad.utils.ToastUtil;
import com.calriza.easeandroid.fragment.BaseFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * SMS rates tab: the server's rate list, one row per country (iso, point = credits per SMS).
 */
public class RateSmsFragment extends BaseFragment {

    private BaseQuickAdapter<JSONObject, BaseViewHolder> adapter;

    public static Fragment newInstance() {
        return new RateSmsFragment();
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_rate_sms;
    }

    @Override
    public void initialize() {
        RecyclerView rvRate = mContextView.findViewById(R.id.rv_rate);
        adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_rate_call) {
            @Override
            protected void convert(BaseViewHolder helper, JSONObject item) {
                String iso = item.getString("iso");
                // When no country name is found for the iso, the iso string itself is shown as the
                // name.
                String name = iso == null ? null : PhoneNumUtils.getCountryNameByIso(iso);
                helper.setGone(R.id.tv_initials, false);
                // A missing iso gives resource id 0, which leaves the flag with no image.
                helper.setImageResource(R.id.iv_country_flag, iso == null ? 0 : DataUtils.getResIdByIso(iso, mContext));
                helper.setText(R.id.tv_country_name, name == null ? String.valueOf(iso) : name);
                // point is read as a string and inserted into the rate template unchanged.
                helper.setText(R.id.tv_call_rate, String.format(mContext.getString(R.string.scr_sms_rate), item.getString("point")));
            }
        };
        rvRate.setLayoutManager(new LinearLayoutManager(mContext));
        rvRate.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        NetRequestContract.getInstance().reqSmsRateList(new Back<List<JSONObject>>() {
            @Override
            public void onBack(final ResponseBean<List<JSONObject>> backBean) {
                // If the fragment has lost its activity by the time the reply arrives, the reply
                // is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (backBean.getCode() == 0) {
                            adapter.replaceData(backBean.getData());
                        } else {
                            ToastUtil.show(backBean.getMsg());
                        }
                        // This runs after either branch. A failed first load shows the empty
                        // label, while a failure after a good load keeps the old rows.
                        mContextView.findViewById(R.id.tv_empty).setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }
}
