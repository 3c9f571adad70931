/*
 * Lists the saved account's order records, newest first by id, and reloads on every resume so
 * changes made on other screens appear. Each row shows plan, price, number, time and a status
 * derived from orderStatus and the kept token. Tapping a re-verifiable row either opens
 * BCPlanActivity with the order, for number orders, or sends the verification again here. On
 * success the order is marked verified with its granted points, the account total is updated, the
 * token is cleared and the list reloads.
 */
package com.calriza.callsupad.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calriza.callsupad.App;
import com.calriza.callsupad.Constants;
import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseTitleActivity;
import com.calriza.callsupad.bean.AccountBean;
import com.calriza.callsupad.bean.ResponseBean;
import com.calriza.callsupad.bean.res.ResVerifyOrderBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.db.DBOrderRecordBean;
import com.calriza.callsupad.db.DBOrderRecordBeanDao;
import com.calriza.callsupad.event.EventReqNum;
import com.calriza.callsupad.helper.Back;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.manager.OrderRecordManage;
import com.calriza.callsupad.utils.ToastUtil;
import com.calriza.easeandroid.custom.XTitleBar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * The account's purchases kept on this device, newest first. A paid order that was not verified
 * can be verified again: a number order through the plan screen, the others here.
 */
public class OrderRecordActivity extends BaseTitleActivity {

    /**
     * Rows are replaced wholesale by loadOrders; click positions index its latest result.
     */
    private BaseQuickAdapter<DBOrderRecordBean, BaseViewHolder> adapter;

    @Override
    protected void setTitleBar(XTitleBar titleBar) {
        titleBar.setTitle(R.string.lb_order);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_order_record;
    }

    @Override
    public void initialize() {
        RecyclerView rvOrder = findViewById(R.id.rv_order);
        adapter = new BaseQuickAdapter<DBOrderRecordBean, BaseViewHolder>(R.layout.item_order_record) {
            @Override
            protected void convert(BaseViewHolder helper, DBOrderRecordBean item) {
                helper.setText(R.id.tv_plan, item.getPlanName());
                helper.setText(R.id.tv_price, item.getPriceText());
                helper.setText(R.id.tv_number, item.getNumber() == null ? "" : item.getNumber());
                helper.setText(R.id.tv_time, item.getCreateTime());
                // Status 0 is verified; otherwise a kept token means re-verifiable and no token
                // means unpaid. Example: status 1 with a token shows the re-verify label, status 1
                // with an empty token shows unpaid.
                int status = item.getOrderStatus() == 0 ? R.string.scr_order_verified
                        : canReVerify(item) ? R.string.scr_order_re_verify : R.string.scr_order_unpaid;
                helper.setText(R.id.tv_status, status);
            }
        };
        rvOrder.setLayoutManager(new LinearLayoutManager(mContext));
        rvOrder.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                DBOrderRecordBean order = adapter.getData().get(position);
                // Verified and unpaid rows do nothing when tapped.
                if (!canReVerify(order)) {
                    return;
                }
                // Number orders go to the plan screen with the order attached instead of being
                // verified here.
                if (order.getOrderType() == Constants.OrderType.NUMBER.getStatus()) {
                    startActivity(new Intent(mContext, BCPlanActivity.class).putExtra("key_intent_order_record", order));
                } else {
                    reVerify(order);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume picks up orders updated by the plan screen on return.
        loadOrders();
    }

    /** Paid (a purchase token is kept) but not verified. */
    private boolean canReVerify(DBOrderRecordBean order) {
        // TextUtils.isEmpty treats a null and an empty token alike as no token.
        return order.getOrderStatus() != 0 && !TextUtils.isEmpty(order.getToken());
    }

    private void loadOrders() {
        AccountBean account = AccountManage.getInstance().getSavedAccount();
        // Without a saved account the query filters by an empty sip, matching only records stored
        // with that value.
        String sip = account == null ? "" : account.getSip();
        adapter.replaceData(App.getDaoSession().getDBOrderRecordBeanDao().queryBuilder()
                .where(DBOrderRecordBeanDao.Properties.UserSip.eq(sip))
                .orderDesc(DBOrderRecordBeanDao.Properties.Id).list());
        // The empty label follows the freshly loaded list.
        findViewById(R.id.tv_empty).setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void reVerify(final DBOrderRecordBean order) {
        showLoading(R.string.str_verifying);
        // A record without a stored environment uses the app's Constants.environment.
        String environment = order.getEnvironment() == null ? Constants.environment : order.getEnvironment();
        NetRequestContract.getInstance().reqVerifyOrder(order.getProductId(), order.getOrderNo(), order.getToken(),
                environment, order.getDetailsOrderId(), new Back<ResVerifyOrderBean>() {
                    @Override
                    public void onBack(final ResponseBean<ResVerifyOrderBean> backBean) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // On a non-zero code the order keeps its status and token, so it
                                // can be tried again.
                                if (backBean.getCode() != 0) {
                                    ToastUtil.show(backBean.getMsg());
                                    return;
                                }
                                // The server's total replaces the account's points and their
                                // display; the order stores the points given for it.
                                AccountManage.getInstance().updateTotalPointsAndUI(backBean.data.getTotalPoints());
                                order.setOrderStatus(0);
                                order.setPoints(backBean.data.getGivePoints());
                                // Status 0 together with the cleared token makes canReVerify
                                // false, so the row cannot be verified twice.
                                order.setToken("");
                                order.setDetailsOrderId("");
                                OrderRecordManage.getInstance().updateOrderRecordStatus(order);
                                // Call-out orders also post EventReqNum for its subscribers.
                                if (order.getOrderType() == Constants.OrderType.CALL_OUT.getStatus()) {
                                    EventBus.getDefault().post(new EventReqNum());
                                }
                                ToastUtil.show(R.string.str_purchased_successfully);
                                // Reloading reads the updated row back from the database.
                                loadOrders();
                            }
                        });
                    }
                });
    }
}
