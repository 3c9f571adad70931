/*
 * Shows one of the user's phone numbers, lets the user edit its nickname, mute and airplane-mode
 * switches, and sells outbound calling plans for it through Google Play billing. The number
 * arrives as an intent extra and is copied into a pending-edit request; the switches and rename
 * dialog change only that copy, and pressing back compares it with the original and sends an
 * update before finishing. A purchase runs in order: build a server order, launch the Play
 * purchase, consume it and save a local order record, ask the server to verify, then reload the
 * number. Failed verification offers a retry dialog a limited number of times before telling the
 * user to check the order history.
 */
package com.calriza.callsupad.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.calriza.callsupad.Constants;
import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseBuyAdapter;
import com.calriza.callsupad.base.BaseTitleActivity;
import com.calriza.callsupad.bean.MyOutboundSuiteBean;
import com.calriza.callsupad.bean.ResponseBean;
import com.calriza.callsupad.bean.req.ReqUpdateNumBean;
import com.calriza.callsupad.bean.res.ResBuildOrderBean;
import com.calriza.callsupad.bean.res.ResOutboundSuiteBean;
import com.calriza.callsupad.bean.res.ResVerifyOrderBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.custom.DialogGeneral;
import com.calriza.callsupad.custom.SwitchButton;
import com.calriza.callsupad.db.DBMyNumberBean;
import com.calriza.callsupad.db.DBOrderRecordBean;
import com.calriza.callsupad.event.EventReqNum;
import com.calriza.callsupad.helper.Back;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.manager.AlternateNumberManager;
import com.calriza.callsupad.manager.OrderRecordManage;
import com.calriza.callsupad.ui.adapter.MyOutboundPlanAdapter;
import com.calriza.callsupad.ui.adapter.OutboundPlanAdapter;
import com.calriza.callsupad.utils.DataUtils;
import com.calriza.callsupad.utils.GlideUtils;
import com.calriza.callsupad.utils.LogUtils;
import com.calriza.callsupad.utils.ToastUtil;
import com.calriza.easeandroid.custom.XTitleBar;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Also acts as the billing handler, so the billing processor reports purchases back to this
 * activity.
 */
public class NumberDetailsActivity extends BaseTitleActivity implements View.OnClickListener,
        BillingProcessor.IBillingHandler {

    private static final String TAG = "NumberDetailsActivity";

    private static final int WHAT_ALI_PAY_RESULT = 10036;

    private ImageView ivCountry;
    private TextView tvNumName;
    private TextView tvNumber;
    private View vEdit;
    private TextView tvRenewalDate;
    private SwitchButton sbMute;
    private SwitchButton sbAirplaneMode;
    private RecyclerView rvOutboundPlan;
    private RecyclerView rvMyOutboundPlan;
    private RefreshLayout smartRefreshLayout;

    /**
     * The number as saved, with boolean flags; replaced by the server copy after a verified
     * purchase.
     */
    private DBMyNumberBean myNumberBean;
    private BillingProcessor billingProcessor;
    private OutboundPlanAdapter outboundPlanAdapter;
    private MyOutboundPlanAdapter myOutboundPlanAdapter;

    private ResBuildOrderBean currentOrderNo;
    /**
     * Pending edits for the number, with the flags held as 1 or 0; compared against myNumberBean
     * when leaving the screen.
     */
    private ReqUpdateNumBean currentNumberBean;
    /**
     * Local record of the purchase in progress, returned when the order is built and filled in
     * step by step with the order number, purchase token and final status.
     */
    private DBOrderRecordBean currentOrderRecord;
    /**
     * Counts failed verifications in this activity instance; once it reaches 3, failures show the
     * order-history hint instead of a retry dialog.
     */
    private int networkExceptionsCount = 0;

    @Override
    public int getLayout() {
        return R.layout.activity_number_details;
    }

    @Override
    protected void setTitleBar(XTitleBar titleBar) {
        titleBar.setTitle(R.string.str_number);
        titleBar.getTvTools().setBackgroundResource(R.drawable.ic_share);
        titleBar.getTvTools().setText(R.string.scr_share);
        titleBar.getTvTools().setOnClickListener(this);
    }

    @Override
    public void initialize() {
        ivCountry = findViewById(R.id.iv_country);
        tvNumName = findViewById(R.id.tv_num_name);
        tvNumber = findViewById(R.id.tv_number);
        vEdit = findViewById(R.id.v_edit);
        tvRenewalDate = findViewById(R.id.tv_renewal_date);
        sbMute = findViewById(R.id.sb_mute);
        sbAirplaneMode = findViewById(R.id.sb_underline);
        rvOutboundPlan = findViewById(R.id.rv_packages);
        rvMyOutboundPlan = findViewById(R.id.rv_my_outbound_plan);
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);

        vEdit.setOnClickListener(this);
        findViewById(R.id.ll_forwarding).setOnClickListener(this);
        findViewById(R.id.ll_voice_mail).setOnClickListener(this);

        outboundPlanAdapter = new OutboundPlanAdapter(R.layout.item_outbound_plan);
        rvOutboundPlan.setLayoutManager(new LinearLayoutManager(mContext));
        rvOutboundPlan.setAdapter(outboundPlanAdapter);

        myOutboundPlanAdapter = new MyOutboundPlanAdapter(R.layout.item_my_outbound_plan);
        rvMyOutboundPlan.setLayoutManager(new LinearLayoutManager(mContext));
        rvMyOutboundPlan.setAdapter(myOutboundPlanAdapter);

        // The adapter hands back the plan and its Play SKU details, whose price, currency and
        // product id go into the server order.
        outboundPlanAdapter.setBuyListener(new BaseBuyAdapter.OnBuyListener() {
            @Override
            public void onBuy(Object bean, SkuDetails skuDetails) {
                ResOutboundSuiteBean.OutboundSuiteBean suiteBean = (ResOutboundSuiteBean.OutboundSuiteBean) bean;
                startBuildOrder(suiteBean, skuDetails.priceValue, skuDetails.priceText, skuDetails.currency, skuDetails.productId);
            }
        });

        // Only the pending copy changes here; nothing is sent until back is pressed.
        sbMute.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (currentNumberBean != null) {
                    currentNumberBean.setMuteFlag(isChecked ? 1 : 0);

                    LogUtils.d(TAG, "old = " + myNumberBean);
                    LogUtils.d(TAG, "new = " + currentNumberBean);
                }
             }
        });

        sbAirplaneMode.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (currentNumberBean != null) {
                    currentNumberBean.setAriplaneModeFlag(isChecked ? 1 : 0);

                    LogUtils.d(TAG, "old = " + myNumberBean);
                    LogUtils.d(TAG, "new = " + currentNumberBean);
                }
            }
        });

        smartRefreshLayout.setRefreshHeader(new MaterialHeader(this));
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                reqOutboundSuite();
            }
        });

        final String base64EncodedPublicKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

        billingProcessor = new BillingProcessor(this, base64EncodedPublicKey, this);

        // The intent must carry the number under this key, since the lines below read it without a
        // null check.
        Intent intent = getIntent();
        myNumberBean = (DBMyNumberBean) intent.getSerializableExtra("key_intent_my_number");
        // Pending edits start equal to the saved values, so needChange stays false until the user
        // changes something.
        currentNumberBean = new ReqUpdateNumBean();
        currentNumberBean.setPhoneNumberId(myNumberBean.getId());
        currentNumberBean.setAriplaneModeFlag(myNumberBean.getAriplaneModeFlag() ? 1 : 0);
        currentNumberBean.setMuteFlag(myNumberBean.getMuteFlag() ? 1 : 0);
        currentNumberBean.setNickname(myNumberBean.getNickname());

        setNumberDataToView();

        // Starting the refresh runs the refresh listener, which loads the plan list.
        smartRefreshLayout.autoRefresh();
    }

    /**
     * Asks the server to create an order for the chosen plan; the plan id becomes the item id and
     * its name the seller id. The order record returned here is kept right away, while the order
     * number only arrives in the callback.
     */
    private void startBuildOrder(ResOutboundSuiteBean.OutboundSuiteBean suiteBean,
                                 Double priceValue, String price, String currency, String productId) {
        if (myNumberBean == null) {
            ToastUtil.show(R.string.str_did_not_find_number);
            finish();
            return;
        }

        showLoading();

        String itemId = String.valueOf(suiteBean.getId());
        String sellerId = suiteBean.getSuiteName();

        currentOrderRecord = NetRequestContract.getInstance().reqBuildOrder(priceValue, price, currency, productId,
                Constants.OrderType.CALL_OUT.getStatus(), myNumberBean.getPhoneNumber(),
                myNumberBean.getIso(), itemId, sellerId,
                new Back<ResBuildOrderBean>() {
            @Override
            public void onBack(ResponseBean<ResBuildOrderBean> bean) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handlerBuildOrderBack(bean);
                    }
                });
            }
        });
    }

    /**
     * On success stores the order and copies its order number into the local record, then opens
     * the Play purchase; on failure only the server message is shown.
     */
    private void handlerBuildOrderBack(ResponseBean<ResBuildOrderBean> bean) {
        hideLoading();

        if (bean.getCode() == 0) {
            currentOrderNo = bean.getData();
            LogUtils.d(TAG, "currentOrderNo = " + currentOrderNo);
            if (currentOrderRecord != null) {
                currentOrderRecord.setOrderNo(currentOrderNo.getOrderNo());
            }

            startPaymentByOrderNo();
        } else {
            ToastUtil.show(bean.getMsg());
        }
    }

    /**
     * Buys the product id returned by the server order; with no current order nothing is launched.
     */
    private void startPaymentByOrderNo() {

        LogUtils.d(TAG, "startPaymentByOrderNo = " + currentOrderNo);
        if (currentOrderNo != null) {
            billingProcessor.purchase(this, currentOrderNo.getProductId());
        }
    }

    /**
     * Sends the Play purchase details to the server for verification and handles the answer on the
     * UI thread, because the callback thread is not assumed to be the main one.
     */
    private void verifyOrder(String googlePayCode, String googlePayOrderId, String orderToken,
                             String payEnvironment, String googlePayPackageName) {

        showLoading(R.string.str_verifying);

        NetRequestContract.getInstance().reqVerifyOrder(googlePayCode, googlePayOrderId,
                orderToken, payEnvironment, googlePayPackageName, new Back<ResVerifyOrderBean>() {
            @Override
            public void onBack(ResponseBean<ResVerifyOrderBean> bean) {
                LogUtils.d(TAG, "verifyOrder backBean = " + bean);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handlerVerifyOrderBack(bean);
                    }
                });
            }
        });
    }

    /**
     * On success clears the current order, updates the point total, posts an event asking for the
     * number list, and marks the record finished with status 0 and the granted points, blanking
     * its token and Play order id before saving it. The number is reloaded only when a record
     * exists.
     */
    private void handlerVerifyOrderBack(ResponseBean<ResVerifyOrderBean> bean) {
        hideLoading();

        if (bean.getCode() == 0) {
            this.currentOrderNo = null;
            AccountManage.getInstance().updateTotalPointsAndUI(bean.data.getTotalPoints());
            EventBus.getDefault().post(new EventReqNum());
            if (currentOrderRecord != null) {
                currentOrderRecord.setOrderStatus(0);
                currentOrderRecord.setPoints(bean.data.getGivePoints());
                currentOrderRecord.setToken("");
                currentOrderRecord.setDetailsOrderId("");
                OrderRecordManage.getInstance().updateOrderRecordStatus(currentOrderRecord);

                reqUpdateThisNumber();
            }
        } else {
            // Runs before the toast, so the toast shows even when the retry or history dialog
            // appears.
            handleVerifyNetworkExceptions();
            ToastUtil.show(bean.getMsg());
        }
    }

    /**
     * Fetches this number from the server again so the screen shows the plan just bought.
     */
    private void reqUpdateThisNumber() {

        if (myNumberBean == null) {
            return;
        }

        showLoading(R.string.str_updating);

        NetRequestContract.getInstance().reqMyNumber(myNumberBean.getPhoneNumber(), new Back<List<DBMyNumberBean>>() {
            @Override
            public void onBack(ResponseBean<List<DBMyNumberBean>> bean) {
                LogUtils.d(TAG, "reqUpdateThisNumber back = " + bean);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handlerReqMyNumberBack(bean);
                    }
                });
            }
        });
    }

    /**
     * Uses the first number in the answer; an empty list shows an error hint and leaves the screen
     * as it was.
     */
    private void handlerReqMyNumberBack(ResponseBean<List<DBMyNumberBean>> bean) {
        hideLoading();

        if (currentNumberBean == null) {
            return;
        }

        if (bean.getCode() == 0) {
            List<DBMyNumberBean> data = bean.getData();
            if (DataUtils.isEmpty(data)) {
                ToastUtil.show(R.string.str_update_num_error_hint);
                return;
            }
            myNumberBean = data.get(0);
            setNumberDataToView();
            ToastUtil.show(R.string.str_outbound_updated);
        } else {
            ToastUtil.show(bean.getMsg());
        }
    }

    /** 核销异常需要做的处理 */
    private void handleVerifyNetworkExceptions() {

        // Trace: failures one, two and three each raise the count to 1, 2 and 3 and show the retry
        // dialog; the fourth failure finds 3 and only shows the history hint.
        if (networkExceptionsCount >= 3) {
            showUserOrderCheckHistory();
            return;
        }

        // 先保存订单信息
        networkExceptionsCount++;
        LogUtils.d(TAG, "handleVerifyNetworkExceptions" + currentOrderRecord);
        // Saves the record with this status before the dialog so the purchase survives if the user
        // leaves.
        currentOrderRecord.setOrderStatus(-200013);
        OrderRecordManage.getInstance().updateOrderRecordStatus(currentOrderRecord);

        new DialogGeneral.Builder().setContext(mContext)
                .setMessage(R.string.str_network_abnormality_leads_failure_hint)
                .setSingle(true)
                .setConfirm(R.string.str_re_verify)
                .setClickListener(new DialogGeneral.OnDialogClickListener() {
                    @Override
                    public void onClickL(boolean view) {
                        // True means the confirm button was pressed; any other close ends the
                        // verification with a hint.
                        if (view) {
                            reVerifyOrder();
                        } else {
                            exitVerification();
                        }
                    }
                }).build().show();
    }

    /** 提示用户去具体查看订单流程 */
    private void showUserOrderCheckHistory() {
        DialogGeneral.Builder builder = new DialogGeneral.Builder().setContext(mContext)
                .setMessage(R.string.str_exit_number_verify_hint)
                .setSingle(true)
                .setConfirm(R.string.str_i_know);

        if (!isFinishing()) {
            builder.build().show();
        }
    }

    /** 由于网络异常核销失败，点击会再次请求核销 */
    private void reVerifyOrder() {
        // Retries from the saved record rather than from currentOrderNo, which still holds the
        // order because success has not cleared it.
        if (currentOrderRecord != null) {
            verifyOrder(currentOrderRecord.getProductId(), currentOrderRecord.getOrderNo(), currentOrderRecord.getToken(),
                    currentOrderRecord.getEnvironment(), currentOrderRecord.getDetailsOrderId());
        }
    }

    /** 退出核销 */
    private void exitVerification() {
        LogUtils.d(TAG, "exitVerification");

        DialogGeneral.Builder builder = new DialogGeneral.Builder().setContext(mContext)
                .setMessage(R.string.str_exit_number_verify_hint)
                .setSingle(true)
                .setConfirm(R.string.str_i_know);
        if (!isFinishing()) {
            builder.build().show();
        }
    }

    /**
     * Lists the plans on sale for this number; runs on every pull-to-refresh.
     */
    private void reqOutboundSuite() {

        NetRequestContract.getInstance().reqOutboundSuite(myNumberBean.getNumberId(), new Back<ResOutboundSuiteBean>() {
            @Override
            public void onBack(ResponseBean<ResOutboundSuiteBean> bean) {
                LogUtils.e("reqOutboundSuite back = " + bean);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handlerReqOutboundSuiteBack(bean);
                    }
                });
            }
        });
    }

    /**
     * The spinner is stopped first so it ends on errors too.
     */
    private void handlerReqOutboundSuiteBack(ResponseBean<ResOutboundSuiteBean> bean) {
        smartRefreshLayout.finishRefresh();

        if (outboundPlanAdapter == null) {
            return;
        }

        if (bean.getCode() == 0) {
            List<ResOutboundSuiteBean.OutboundSuiteBean> outboundSuiteList = bean.getData().getOutboundSuiteList();
            // A missing list becomes empty so the adapter is cleared rather than keeping old
            // plans.
            if (outboundSuiteList == null) {
                outboundSuiteList = new ArrayList<>();
            }

            outboundPlanAdapter.replaceData(outboundSuiteList);

            // Collects each plan's Play product id to look up localized prices.
            ArrayList<String> purchaseIds = new ArrayList<>();
            for (ResOutboundSuiteBean.OutboundSuiteBean outboundSuiteBean : outboundSuiteList) {
                purchaseIds.add(outboundSuiteBean.getGooglePayCode());
                LogUtils.d(TAG, "getGooglePayCode = " + outboundSuiteBean.getGooglePayCode());
            }

            // Prices are fetched on a separate thread and applied on the UI thread; if billing is
            // not ready yet, nothing is fetched here and the plans show without SKU details until
            // a later refresh.
            if (billingProcessor != null && billingProcessor.isInitialized()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final List<SkuDetails> subs = billingProcessor.getPurchaseListingDetails(purchaseIds);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                outboundPlanAdapter.setSkuDetails(subs);
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /** 更新UI数据 */
    private void setNumberDataToView() {
        // Builds the view from both objects: flag, number, renewal date and owned plans from the
        // saved number.
        if (myNumberBean != null) {
            int resIdByIso = DataUtils.getResIdByIso(myNumberBean.getIso(), mContext);
            GlideUtils.glideRoundLoader(ivCountry, resIdByIso, 4, 0);

            // The nickname and switches come from the pending edits so they show before they are
            // saved.
            String nickname = currentNumberBean.getNickname();
            if (TextUtils.isEmpty(nickname)) {
                nickname = getString(R.string.str_set_alias);
            }
            tvNumName.setText(nickname);
            // The stored number has no plus sign, so one is added for display.
            tvNumber.setText("+" + myNumberBean.getPhoneNumber());

            tvRenewalDate.setText(myNumberBean.getValidDate());
            sbMute.setChecked(currentNumberBean.getMuteFlag() == 1);
            sbAirplaneMode.setChecked(currentNumberBean.getAriplaneModeFlag() == 1);

            // The owned plans come as a JSON array string; an empty or unparseable-to-empty list
            // leaves the adapter's previous entries in place.
            String outboundSuiteList = myNumberBean.getOutboundSuiteList();
            if (!TextUtils.isEmpty(outboundSuiteList)) {
                List<MyOutboundSuiteBean> outboundSuiteListData = JSONArray.parseArray(outboundSuiteList, MyOutboundSuiteBean.class);
                if (!DataUtils.isEmpty(outboundSuiteListData)) {
                    myOutboundPlanAdapter.replaceData(outboundSuiteListData);
                }
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets the result first; only results it does not handle reach the
        // default handling.
        LogUtils.d(TAG, "onActivityResult request:" + requestCode + " result:" + resultCode + " data = " + data);
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_tool:
                shareTheNumber();
                break;
            case R.id.v_edit:
                // 改名称
                changeName();
                break;
            case R.id.ll_forwarding:
                // 呼入转接设置
                setCallForwarding();
                break;
            case R.id.ll_voice_mail:
                // 语音信箱
                setVoiceMail();
                break;
        }
    }

    /** 设置呼入转接 */
    private void setCallForwarding() {
        Intent intent = new Intent(mContext, CallForwardingActivity.class);
        intent.putExtra("key_intent_my_number", myNumberBean);
        startActivity(intent);
    }

    /** 设置语音信箱 */
    private void setVoiceMail() {
        Intent intent = new Intent(mContext, VoiceMailActivity.class);
        // The saved row holds what an earlier visit to the voicemail screen set.
        DBMyNumberBean saved = AlternateNumberManager.INSTANCE.findDBMyNumberByPhoneNumberOrNull(myNumberBean.getPhoneNumber());
        intent.putExtra("key_intent_my_number", saved != null ? saved : myNumberBean);
        startActivity(intent);
    }

    /**
     * Shares the bare phone number as plain text through the system chooser, using the same
     * localized string as subject and chooser title.
     */
    private void shareTheNumber() {
        String title = getString(R.string.str_share_phone_number);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String shareMsg = myNumberBean.getPhoneNumber();
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent shareIntent = Intent.createChooser(sendIntent, title);
        startActivity(shareIntent);
    }

    /** 改名称 */
    private void changeName() {
        DialogGeneral.Builder builder = new DialogGeneral.Builder().setContext(mContext)
                .setMessage(R.string.str_set_number_alias_hint)
                .setConfirm(R.string.str_confirm)
                .setEnterClickListener(new DialogGeneral.OnDialogEnterClickListener() {
                    @Override
                    public void onClick(boolean confirm, String content) {
                        if (confirm) {
                            if (currentNumberBean != null) {
                                currentNumberBean.setNickname(content);
                            }
                        }
                        setNumberDataToView();
                    }
                });

        if (!isFinishing()) {
            builder.build().show();
        }
    }

    /**
     * Sends the pending edits only if they differ from the saved number; either way the activity
     * finishes, immediately or after the answer.
     */
    private void updateNumberData() {

        if (needChange()) {
            showLoading(R.string.str_updating);

            NetRequestContract.getInstance().reqUpdateNumData(currentNumberBean.getPhoneNumberId(),
                    currentNumberBean.getNickname(), currentNumberBean.getMuteFlag(),
                    currentNumberBean.getAriplaneModeFlag(), new Back<String>() {
                @Override
                public void onBack(ResponseBean<String> bean) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handlerUpdateNumberDataBack(bean);
                        }
                    });
                }
            });
        } else {
            finish();
        }
    }

    /**
     * On success copies the edits into the saved number, turning the 1 or 0 flags back into
     * booleans, and stores it locally. The activity finishes whether or not the update worked.
     */
    private void handlerUpdateNumberDataBack(ResponseBean<String> bean) {
        LogUtils.d(TAG, "UpdateNumberbACK = " + bean);
        hideLoading();

        if (bean.getCode() == 0) {

            myNumberBean.setNickname(currentNumberBean.getNickname());
            myNumberBean.setAriplaneModeFlag(currentNumberBean.getAriplaneModeFlag() == 1);
            myNumberBean.setMuteFlag(currentNumberBean.getMuteFlag() == 1);
            AlternateNumberManager.INSTANCE.updateNumber(myNumberBean);

            ToastUtil.show(R.string.str_successfully_update);
        } else {
            ToastUtil.show(bean.getMsg());
        }

        finish();
    }

    /**
     * An id mismatch between the two objects counts as no change, so nothing is sent for a
     * different number.
     */
    private boolean needChange() {
        if (myNumberBean == null || currentNumberBean == null) {
            return false;
        }

        if (myNumberBean.getId() != currentNumberBean.getPhoneNumberId()) {
            return false;
        }

        LogUtils.d(TAG, "old = " + myNumberBean);
        LogUtils.d(TAG, "new = " + currentNumberBean);
        return needChangeName(myNumberBean.getNickname(), currentNumberBean.getNickname()) ||
                myNumberBean.getMuteFlag() != (currentNumberBean.getMuteFlag() == 1) ||
                myNumberBean.getAriplaneModeFlag() != (currentNumberBean.getAriplaneModeFlag() == 1);
    }

    /**
     * Empty and null names are treated alike. Examples: null and "" give false; "Work" and "Home"
     * give true; "Work" and "" give true.
     */
    private boolean needChangeName(String oldNickname, String currentName) {
        if (TextUtils.isEmpty(oldNickname) && TextUtils.isEmpty(currentName)) {
            return false;
        }

        if (!TextUtils.isEmpty(oldNickname) && !TextUtils.isEmpty(currentName)) {
            return !oldNickname.equals(currentName);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        updateNumberData();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

    }

    /**
     * Consumes the purchase so the same plan can be bought again, then saves the record with the
     * Play order id and token before verifying, so a retry has them.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        billingProcessor.consumePurchase(productId); // 核销商品
        if (currentOrderRecord != null) {
            currentOrderRecord.setDetailsOrderId(details.orderId);
            currentOrderRecord.setToken(details.purchaseToken);
            LogUtils.e(TAG, "onProductPurchased = " + currentOrderRecord);
            OrderRecordManage.getInstance().insertOrderRecord(currentOrderRecord);
        }

        if (currentOrderNo != null) {
            // The environment comes from Constants, and the Play order id is passed in the last
            // parameter.
            verifyOrder(productId, currentOrderNo.getOrderNo(), details.purchaseToken,
                    Constants.environment, details.orderId);
        } else {
            ToastUtil.show(R.string.str_no_trading_order_found);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }
}
