/*
 * Sells point packages through the billing library and confirms each purchase with the server. A
 * refresh loads the package list, splits it into first-charge plans and regular plans, and fetches
 * store listing details for every package id off the UI thread. A buy tap asks the server to build
 * an order, then launches the store purchase for the product id the server returned. When the
 * purchase completes, the product is consumed, the token and store order id are saved to the local
 * order record, and the server is asked to verify them. currentOrderNo and currentOrderRecord hold
 * the one order in progress across all these steps, so a second buy started before verification
 * replaces them.
 */
package com.calriza.callsupad.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.calriza.callsupad.Constants;
import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseBuyAdapter;
import com.calriza.callsupad.bean.AccountBean;
import com.calriza.callsupad.bean.ResponseBean;
import com.calriza.callsupad.bean.res.ResBuildOrderBean;
import com.calriza.callsupad.bean.res.ResBuyPointSuiteBean;
import com.calriza.callsupad.bean.res.ResVerifyOrderBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.custom.DialogGeneral;
import com.calriza.callsupad.db.DBOrderRecordBean;
import com.calriza.callsupad.event.EventAccount;
import com.calriza.callsupad.helper.Back;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.manager.OrderRecordManage;
import com.calriza.callsupad.netty.ThreadExecutor;
import com.calriza.callsupad.ui.activity.MainActivity;
import com.calriza.callsupad.ui.adapter.CreditsPlanAdapter;
import com.calriza.callsupad.utils.LogUtils;
import com.calriza.callsupad.utils.ToastUtil;
import com.calriza.easeandroid.fragment.BaseFragment;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Is also the billing handler, so the library reports purchase, error and initialization events
 * straight to this fragment.
 */
public class StoreCreditsFragment extends BaseFragment implements View.OnClickListener, BillingProcessor.IBillingHandler {
    private static final String TAG = StoreCreditsFragment.class.getSimpleName();
    /**
     * Shows the regular top-up plans in a two-column grid.
     */
    private CreditsPlanAdapter creditsPlanAdapter;
    /**
     * Shows the first-charge plans in a single column, and only while the saved account has not
     * used its first charge.
     */
    private CreditsPlanAdapter newUserCreditsPlanAdapter;
    private RecyclerView rvTopUpPlan;
    private RefreshLayout smartRefreshLayout;
    private RecyclerView rvNewUserPlan;
    /**
     * Created in initialize and released in onDestroy; purchases, consumption and listing queries
     * all go through it.
     */
    private BillingProcessor billingProcessor;
    //订单号
    private ResBuildOrderBean currentOrderNo;
    //验证异常次数
    private int networkExceptionsCount = 0;
    ////当前订单记录
    private DBOrderRecordBean currentOrderRecord;

    @Override
    public int getLayout() {
        return R.layout.fragment_store_credits;
    }

    /**
     * Views, adapters and listeners are wired here before loadData triggers the first refresh, so
     * the refresh callback always finds both adapters set.
     */
    @Override
    public void initialize() {
        rvTopUpPlan = mContextView.findViewById(R.id.rv_top_up_plan);
        smartRefreshLayout = mContextView.findViewById(R.id.smart_refresh_layout);
        rvNewUserPlan = mContextView.findViewById(R.id.rv_new_user_plan);
        mContextView.findViewById(R.id.tv_invite).setOnClickListener(this);
        // EventBus throws if the same subscriber is registered twice, so registration only happens
        // when it is not already in place.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        creditsPlanAdapter = new CreditsPlanAdapter(R.layout.item_credits_plan);
        rvTopUpPlan.setLayoutManager(new GridLayoutManager(this.mContext, 2));
        rvTopUpPlan.setAdapter(creditsPlanAdapter);

        newUserCreditsPlanAdapter = new CreditsPlanAdapter(R.layout.item_new_user_plan);
        rvNewUserPlan.setLayoutManager(new LinearLayoutManager(this.mContext));
        rvNewUserPlan.setAdapter(newUserCreditsPlanAdapter);

        // Passes this fragment as the handler, so onProductPurchased, onBillingError and
        // onBillingInitialized are called on it.
        billingProcessor = new BillingProcessor(mContext, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);

        // The adapter passes back the tapped plan and its matching store listing; the price value,
        // text, currency and product id of that listing go into the server order.
        creditsPlanAdapter.setBuyListener(new BaseBuyAdapter.OnBuyListener() {
            @Override
            public void onBuy(Object bean, SkuDetails skuDetails) {
                ResBuyPointSuiteBean resBuyPointSuiteBean = (ResBuyPointSuiteBean) bean;
                startBuildOrder(resBuyPointSuiteBean, skuDetails.priceValue, skuDetails.priceText, skuDetails.currency, skuDetails.productId);
            }
        });

        // New-user plans start the same order flow as regular plans; only the list they appear in
        // differs.
        newUserCreditsPlanAdapter.setBuyListener(new BaseBuyAdapter.OnBuyListener() {
            @Override
            public void onBuy(Object bean, SkuDetails skuDetails) {
                ResBuyPointSuiteBean resBuyPointSuiteBean = (ResBuyPointSuiteBean) bean;
                startBuildOrder(resBuyPointSuiteBean, skuDetails.priceValue, skuDetails.priceText, skuDetails.currency, skuDetails.productId);
            }
        });

        //刷新头部
        smartRefreshLayout.setRefreshHeader(new MaterialHeader(mContext));
        //开启刷新功能
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            // Each pull-to-refresh re-requests the full package list; handlerReqBuyPointSuiteBack
            // stops the spinner when the answer arrives.
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                reqBuyPointSuite();
            }
        });
    }

    /**
     * autoRefresh shows the header and fires the refresh listener, so the package list is first
     * loaded through the same path as a manual pull.
     */
    @Override
    protected void loadData() {
        //默认启动就开启智能刷新
        smartRefreshLayout.autoRefresh();
    }

    /**
     * 重新验证订单
     */
    private void reVerifyOrder() {
        // Resends the stored record's product id, order number, token, environment and store order
        // id, so it only helps while those were saved by onProductPurchased and not yet cleared by
        // a successful verification.
        if (currentOrderRecord != null) {
            verifyOrder(currentOrderRecord.getProductId(), currentOrderRecord.getOrderNo(), currentOrderRecord.getToken(), currentOrderRecord.getEnvironment(), currentOrderRecord.getDetailsOrderId());
        }
    }

    /***
     * 获取积分套餐
     */
    private void reqBuyPointSuite() {
        // The server answers on a background thread; the result is handed to the UI thread, and it
        // is dropped if the activity is gone or finishing.
        NetRequestContract.getInstance().reqBuyPointSuite(new Back<List<ResBuyPointSuiteBean>>() {
            @Override
            public void onBack(ResponseBean<List<ResBuyPointSuiteBean>> backBean) {
                LogUtils.d(TAG, "reqBuyPointSuite BACK = " + backBean);

                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handlerReqBuyPointSuiteBack(backBean);
                    }
                });

            }
        });
    }

    /**
     * 充值开始
     *
     * @param resBuyPointSuiteBean
     * @param priceValue
     * @param priceText
     * @param currency
     * @param productId
     */
    private void startBuildOrder(ResBuyPointSuiteBean resBuyPointSuiteBean,
                                 Double priceValue, String priceText, String currency, String productId) {
        // The loading view stays up until handlerBuildOrderBack hides it; if the activity has gone
        // by the time the answer arrives, that handler is not called.
        showLoading();
        LogUtils.d(TAG, "ResBuyPointSuiteBean = " + resBuyPointSuiteBean);
        // reqBuildOrder returns the local order record at once, before the server replies; it is
        // kept so the order number, token and status can be filled in as the flow goes on.
        currentOrderRecord = NetRequestContract.getInstance()
                .reqBuildOrder(priceValue, priceText, currency,
                        productId, Constants.OrderType.POINTS.getStatus(),
                        "", "", String.valueOf(resBuyPointSuiteBean.getId()), resBuyPointSuiteBean.getName(), new Back<ResBuildOrderBean>() {
                    @Override
                    public void onBack(ResponseBean<ResBuildOrderBean> backBean) {
                        Activity activity = getActivity();
                        if (activity == null || activity.isFinishing()) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handlerBuildOrderBack(backBean);
                            }
                        });
                    }
                });
    }

    private void handlerBuildOrderBack(ResponseBean<ResBuildOrderBean> bean) {
        hideLoading();
        // On code 0 the server order is kept, and its order number is copied into the local record
        // so a later re-verify sends the right number; any other code shows the server message and
        // no purchase starts.
        if (bean.getCode() == 0) {
            currentOrderNo = bean.getData();
            LogUtils.d(TAG, "currentOrderNo = " + currentOrderNo);
            if (currentOrderRecord != null)
                currentOrderRecord.setOrderNo(currentOrderNo.getOrderNo());
            startPaymentByOrderNo();
        } else {
            ToastUtil.show(bean.getMsg());
        }

    }

    /**
     * 发起支付
     */
    private void startPaymentByOrderNo() {
        LogUtils.d(TAG, "startPaymentByOrderNo = " + currentOrderNo);
        // The purchase uses the product id from the server order, not the one from the tapped
        // listing; nothing starts if no order is held.
        if (currentOrderNo != null) {
            billingProcessor.purchase(getActivity(), currentOrderNo.getProductId());
        }
    }

    /**
     * 支付成功验证
     *
     * @param productId
     * @param orderNo
     * @param token
     * @param environment
     * @param detailsOrderId
     */
    private void verifyOrder(String productId, String orderNo, String token, String environment, String detailsOrderId) {
        showLoading(R.string.str_verifying);
        // The verify answer is handed to the UI thread in the same way as the other server calls
        // and is dropped if the activity is finishing.
        NetRequestContract.getInstance().reqVerifyOrder(productId, orderNo, token, environment, detailsOrderId, new Back<ResVerifyOrderBean>() {
            @Override
            public void onBack(ResponseBean<ResVerifyOrderBean> backBean) {
                LogUtils.d(TAG, "verifyOrder backBean = " + backBean);

                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handlerVerifyOrderBack(backBean);
                    }
                });
            }
        });
    }

    private void handlerVerifyOrderBack(ResponseBean<ResVerifyOrderBean> bean) {
        hideLoading();
        // Without a local record there is nothing to mark as paid, so the user only sees a message
        // and no points are updated.
        if (currentOrderRecord == null) {
            ToastUtil.show("没有找到这个订单信息");
            return;
        }
        if (bean.getCode() == 0) {
            // A success resets the retry counter, so a later order gets its own three retries.
            networkExceptionsCount = 0;
            ToastUtil.show(R.string.str_purchased_successfully);
            //更新积分
            AccountManage.getInstance().updateTotalPointsAndUI(bean.data.getTotalPoints());
            // A bought plan uses up the first-charge offer, as on the server.
            AccountBean accountBean = AccountManage.getInstance().getSavedAccount();
            // Setting the first-charge flag and clearing the new-user list hides the first-charge
            // offers at once, the same rule handlerReqBuyPointSuiteBack applies on the next
            // refresh.
            if (accountBean != null) {
                accountBean.setFirstChargeFlag(true);
                AccountManage.getInstance().updateAccount(accountBean);
            }
            newUserCreditsPlanAdapter.replaceData(new ArrayList<ResBuyPointSuiteBean>());
            currentOrderNo = null;
            // The record is marked with status 0 and the granted points, and its token and store
            // order id are blanked before it is saved, so reVerifyOrder can't resend a purchase
            // that is already verified.
            currentOrderRecord.setOrderStatus(0);
            currentOrderRecord.setPoints(bean.data.getGivePoints());
            //验证成功，验证相关参数情空
            currentOrderRecord.setToken("");
            currentOrderRecord.setDetailsOrderId("");
            OrderRecordManage.getInstance().updateOrderRecordStatus(currentOrderRecord);
        } else if (bean.getCode() == -10010) {
            handleVerifyNetworkExceptions();
        } else {
            ToastUtil.show(bean.getMsg());
        }
    }

    /**
     * 处理网络异常
     */
    private void handleVerifyNetworkExceptions() {
        // The counter is checked before it is incremented: the first three -10010 answers raise it
        // to 1, 2 and 3 and each offers a retry, and the fourth shows the exit notice. Only a
        // success resets it, so every -10010 after that also shows the notice.
        if (networkExceptionsCount >= 3) {
            this.showUserOrderCheckHistory();
            return;
        }
        networkExceptionsCount++;

        LogUtils.d(TAG, "handleVerifyNetworkExceptions" + currentOrderRecord);
        // The record is saved with status -200013 before the dialog opens, so the failed
        // verification stays recorded even if the user leaves.
        currentOrderRecord.setOrderStatus(-200013);
        OrderRecordManage.getInstance().updateOrderRecordStatus(currentOrderRecord);
        new DialogGeneral.Builder()
                .setContext(mContext)
                .setMessage(R.string.str_network_abnormality_leads_failure_hint)
                .setSingle(true)
                .setConfirm(R.string.str_re_verify)
                .setClickListener(new DialogGeneral.OnDialogClickListener() {
                    @Override
                    public void onClickL(boolean sure) {
                        // The confirm button resends the stored record through reVerifyOrder; any
                        // other dialog result shows the exit notice instead.
                        if (sure) {
                            reVerifyOrder();
                        } else {
                            exitVerification();
                        }
                    }
                }).build().show();
    }

    /**
     * 网络异常验证错误 退出到历史订单核对
     */
    private void showUserOrderCheckHistory() {
        // Shows the notice only while the activity is alive; nothing else changes, so the local
        // record keeps the status written before it.
        DialogGeneral.Builder builder = (new DialogGeneral.Builder()).setContext(this.mContext).setMessage(R.string.str_exit_number_verify_hint).setSingle(true).setConfirm(R.string.str_i_know);
        Activity activity = this.getActivity();
        if (null != activity && !activity.isFinishing()) {
            builder.build().show();
        }
    }

    /**
     * 直接退出核对
     */
    private void exitVerification() {
        LogUtils.d(TAG, "exitVerification");
        // Builds the same notice as showUserOrderCheckHistory and shows it under the same activity
        // check.
        DialogGeneral.Builder builder = (new DialogGeneral.Builder()).setContext(this.mContext).setMessage(R.string.str_exit_number_verify_hint).setSingle(true).setConfirm(R.string.str_i_know);
        Activity activity = this.getActivity();
        if (null != activity && !activity.isFinishing()) {
            builder.build().show();
        }
    }


    private void handlerReqBuyPointSuiteBack(ResponseBean<List<ResBuyPointSuiteBean>> bean) {
        // The spinner is stopped for every answer; when the code is not 0, both lists keep what
        // they showed before.
        smartRefreshLayout.finishRefresh();
        if (bean.getCode() == 0) {
            List<ResBuyPointSuiteBean> data = bean.getData();
            List<ResBuyPointSuiteBean> topUpPlans = new ArrayList<ResBuyPointSuiteBean>();
            List<ResBuyPointSuiteBean> newUserPlans = new ArrayList<ResBuyPointSuiteBean>();
            if (null != creditsPlanAdapter) {
                // Packages are sorted by isFirstCharge; each one goes into exactly one of the two
                // lists.
                for (ResBuyPointSuiteBean resBuyPointSuiteBean : data) {
                    if (resBuyPointSuiteBean.isFirstCharge()) {
                        newUserPlans.add(resBuyPointSuiteBean);
                    } else {
                        topUpPlans.add(resBuyPointSuiteBean);
                    }
                }
            }
            AccountBean accountBean = AccountManage.getInstance().getSavedAccount();
            // Regular plans are always shown, but first-charge plans are replaced by an empty list
            // once the saved account's first-charge flag is set.
            creditsPlanAdapter.replaceData(topUpPlans);
            // New-user plans only show while the account's first-charge flag is false.
            newUserCreditsPlanAdapter.replaceData(accountBean.isFirstChargeFlag() ? new ArrayList<ResBuyPointSuiteBean>() : newUserPlans);

            // The ids of both groups are collected so a single listing query covers every plan
            // shown in either list.
            ArrayList<String> purchaseIds = new ArrayList<>();
            for (ResBuyPointSuiteBean resBuyPointSuiteBean : data) {
                purchaseIds.add(resBuyPointSuiteBean.getId());
                LogUtils.d(TAG, "getGooglePayCode = " + resBuyPointSuiteBean.getId());
            }

            // Listing details are only requested once billing is initialized; onBillingInitialized
            // only logs, so a refresh that runs earlier leaves the adapters without prices until
            // the next one.
            if (billingProcessor != null && billingProcessor.isInitialized()) {
                // The listing query runs on a low-priority background thread, and its result is
                // given to the adapters on the UI thread if the activity is still alive.
                ThreadExecutor.executeLow(new Runnable() {
                    @Override
                    public void run() {
                        List<SkuDetails> buys = billingProcessor.getPurchaseListingDetails(purchaseIds);
                        Activity activity = getActivity();
                        if (activity == null || activity.isFinishing()) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both adapters get the same full list of listings, one for each
                                // package id that the store returned details for.
                                creditsPlanAdapter.setSkuDetails(buys);
                                newUserCreditsPlanAdapter.setSkuDetails(buys);
                            }
                        });
                    }
                });

            }
        }
    }

    @Override
    public void onClick(View v) {
        // The only click handled here is the invite link, which opens the refer-friends screen.
        switch (v.getId()) {
            case R.id.tv_invite:
                MainActivity.referFriends(mContext);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtils.d(TAG, "onActivityResult request:" + requestCode + " result:" + resultCode + " data = " + data);

        // The billing library reads the purchase result first; only results it does not claim go
        // on to the default handling.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        LogUtils.d(TAG, "onProductPurchased  = " + productId);
        LogUtils.d(TAG, "details = " + details);
        LogUtils.d(TAG, "info = " + details.purchaseInfo);
        LogUtils.d(TAG, "currentOrderRecord = " + currentOrderRecord);

        // 消费后变成待消费状态
        if (currentOrderNo != null) {
            // Consuming the product right away lets the same points package be bought again.
            billingProcessor.consumePurchase(currentOrderNo.getProductId());
        }

        //更新数据库记录
        if (currentOrderRecord != null) {
            // The store order id and purchase token are saved to the local record before
            // verification, so reVerifyOrder can resend them if the server call fails.
            currentOrderRecord.setDetailsOrderId(details.orderId);
            currentOrderRecord.setToken(details.purchaseToken);
            LogUtils.e(TAG, "currentOrderRecord = " + currentOrderRecord);
            OrderRecordManage.getInstance().insertOrderRecord(currentOrderRecord);
        }

        // Verification needs the server order number; without a held order, the user gets a
        // not-found message and the purchase is not verified here.
        if (currentOrderNo != null) {
            verifyOrder(productId, currentOrderNo.getOrderNo(), details.purchaseToken, Constants.environment, details.orderId);
        } else {
            ToastUtil.show(R.string.str_no_trading_order_found);
        }
    }

    /**
     * Restoring purchase history is only logged; it does not change orders or records.
     */
    @Override
    public void onPurchaseHistoryRestored() {
        LogUtils.d(TAG, "onPurchaseHistoryRestored");
    }

    /**
     * Billing errors are only logged; the user sees no message here, and the local order record
     * stays as it was.
     */
    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        LogUtils.d(TAG, "onBillingError = " + errorCode);
        if (error != null) {
            LogUtils.d(TAG, "msg = " + error.getMessage());
        }
    }

    @Override
    public void onBillingInitialized() {
        LogUtils.d(TAG, "onBillingInitialized = ");

    }


    /**
     * The billing processor is released before the base class tears down, and then the EventBus
     * registration made in initialize is removed.
     */
    @Override
    public void onDestroy() {
        if (this.billingProcessor != null) {
            this.billingProcessor.release();
        }
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventAccUpdate(EventAccount event) {
    }


}
