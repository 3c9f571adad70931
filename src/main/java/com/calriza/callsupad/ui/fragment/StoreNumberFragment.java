/*
 * Lists the user's own numbers from AlternateNumberManager, each with flag, number, nickname and
 * valid date. The list is reloaded from that source on first load and whenever an EventNumber or
 * EventReqNum is posted. A tap opens NumberDetailsActivity with the chosen number as an extra, and
 * the buy button opens BCCountryActivity. The fragment registers on the default EventBus in
 * initialize and unregisters in onDestroy.
 */
package com.calriza.callsupad.ui.fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calriza.callsupad.R;
import com.calriza.callsupad.db.DBMyNumberBean;
import com.calriza.callsupad.event.EventNumber;
import com.calriza.callsupad.event.EventReqNum;
import com.calriza.callsupad.manager.AlternateNumberManager;
import com.calriza.callsupad.ui.activity.BCCountryActivity;
import com.calriza.callsupad.ui.activity.NumberDetailsActivity;
import com.calriza.callsupad.utils.DataUtils;
import com.calriza.easeandroid.fragment.BaseFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * Store tab of the user's own numbers: open one, or buy another.
 */
public class StoreNumberFragment extends BaseFragment {

    private BaseQuickAdapter<DBMyNumberBean, BaseViewHolder> adapter;

    @Override
    public int getLayout() {
        return R.layout.fragment_store_number;
    }

    @Override
    public void initialize() {
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // initialize from failing.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        RecyclerView rvNumbers = mContextView.findViewById(R.id.rv_numbers);
        adapter = new BaseQuickAdapter<DBMyNumberBean, BaseViewHolder>(R.layout.item_store_number) {
            @Override
            protected void convert(BaseViewHolder helper, DBMyNumberBean item) {
                helper.setImageResource(R.id.iv_flag, DataUtils.getResIdByIso(item.getIso(), mContext));
                helper.setText(R.id.tv_number, "+" + item.getPhoneNumber());
                helper.setText(R.id.tv_name, item.getNickname() == null ? "" : item.getNickname());
                helper.setText(R.id.tv_valid_date, item.getValidDate() == null ? "" : item.getValidDate());
            }
        };
        rvNumbers.setLayoutManager(new LinearLayoutManager(mContext));
        rvNumbers.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                Intent intent = new Intent(mContext, NumberDetailsActivity.class);
                // The bean goes into the intent as an extra, so it must be Serializable or
                // Parcelable. The position indexes the adapter's current data.
                intent.putExtra("key_intent_my_number", adapter.getData().get(position));
                startActivity(intent);
            }
        });
        mContextView.findViewById(R.id.tv_buy_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, BCCountryActivity.class));
            }
        });
    }

    @Override
    protected void loadData() {
        showNumbers();
    }

    private void showNumbers() {
        // Skips calls that arrive before initialize has created the adapter.
        if (adapter == null) {
            return;
        }
        List<DBMyNumberBean> numbers = AlternateNumberManager.INSTANCE.findAll();
        adapter.replaceData(numbers);
        // The no-number label follows the list just loaded, so it shows or hides on every refresh.
        mContextView.findViewById(R.id.tv_no_number).setVisibility(DataUtils.isEmpty(numbers) ? View.VISIBLE : View.GONE);
    }

    /**
     * Delivered on the main thread because showNumbers touches views. Both events trigger the same
     * full reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNumberChanged(EventNumber event) {
        showNumbers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReqNumber(EventReqNum event) {
        showNumbers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from holding this fragment and delivering events to its
        // views after it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }
}
