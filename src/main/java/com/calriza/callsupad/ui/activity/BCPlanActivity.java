/*
 * Lets the user pick a subscription plan for a chosen phone number, pay for it through Google Play
 * billing, and have the server verify the purchase. On a normal launch it shows the number, loads
 * the plans for its country, fetches SKU prices from the billing library and starts a 15-minute
 * countdown that closes the screen. Tapping a plan asks the server to build an order, then starts
 * the Google subscription flow. The purchase callback stores a local order record and sends it for
 * verification; the result either refreshes the user's numbers and opens the number details,
 * offers a retry, or sends the user to pick another number. When launched with a saved order
 * record it skips plan loading and re-verifies that record directly, while currentOrderRecord and
 * currentOrderNo carry the order across these asynchronous steps.
 */
package com.calriza.callsupad.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.calriza.callsupad.ActivityStack;
import com.calriza.callsupad.Constants;
import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseBuyAdapter;
import com.calriza.callsupad.base.BaseTitleActivity;
import com.calriza.callsupad.bean.ResponseBean;
import com.calriza.callsupad.bean.res.ResBCNumberBean;
import com.calriza.callsupad.bean.res.ResBCPlanBean;
import com.calriza.callsupad.bean.res.ResBuildOrderBean;
import com.calriza.callsupad.bean.res.ResVerifyOrderBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.custom.DialogGeneral;
import com.calriza.callsupad.db.DBMyNumberBean;
import com.calriza.callsupad.db.DBOrderRecordBean;
import com.calriza.callsupad.event.EventReqNum;
import com.calriza.callsupad.helper.Back;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.manager.AlternateNumberManager;
import com.calriza.callsupad.manager.OrderRecordManage;
import com.calriza.callsupad.ui.adapter.BCPlanAdapter;
import com.calriza.callsupad.utils.DataUtils;
import com.calriza.callsupad.utils.DateUtils;
import com.calriza.callsupad.utils.GlideUtils;
import com.calriza.callsupad.utils.LogUtils;
import com.calriza.callsupad.utils.ToastUtil;
import com.calriza.easeandroid.custom.XTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择套餐
 */
public class BCPlanActivity extends BaseTitleActivity implements BillingProcessor.IBillingHandler {

    private static final String TAG = "BCPlanActivity";

    private static final int WHAT_ALI_PAY_RESULT = 10036;

    private ImageView ivCountry;
    private TextView tvNumber;
    private TextView tvTimeOut;
    private RecyclerView rvPlan;
    private TextView tvCountry;

    /**
     * Number being bought, read from the intent; null leaves the header empty and skips loading
     * plans.
     */
    private ResBCNumberBean bcNumberBean;
    private BCPlanAdapter bcPlanAdapter;
    /**
     * Created in initialize with this activity as its handler, so the purchase, error and
     * initialization callbacks below all arrive here; released in onDestroy.
     */
    private BillingProcessor billingProcessor;

    /**
     * 当前订单
     */
    private DBOrderRecordBean currentOrderRecord;
    /**
     * 当前购买的订单号
     */
    private ResBuildOrderBean currentOrderNo;

    /**
     * 如果本界面是由订单记录点击进来：则重新验证
     */
    private boolean isReselectNumber = false;

    @Override
    protected void setTitleBar(XTitleBar titleBar) {
        titleBar.setTitle(R.string.str_choose_plan);
    }

    @Override
    public void initialize() {
        // Views must be bound before setNumberDataToView and the countdown ticks write to them.
        ivCountry = findViewById(R.id.iv_country);
        tvNumber = findViewById(R.id.tv_number);
        tvTimeOut = findViewById(R.id.tv_time_out);
        rvPlan = findViewById(R.id.rv_plan);
        tvCountry = findViewById(R.id.tv_country);

        bcPlanAdapter = new BCPlanAdapter(R.layout.item_bc_plan);
        rvPlan.setLayoutManager(new LinearLayoutManager(mContext));
        rvPlan.setAdapter(bcPlanAdapter);

        bcPlanAdapter.setBuyListener(new BaseBuyAdapter.OnBuyListener() {
            @Override
            public void onBuy(Object o, SkuDetails skuDetails) {
                // The adapter hands back the tapped item as Object together with the SkuDetails it
                // matched; the cast relies on the adapter holding only ResBCPlanBean items, which
                // is all handlerReqPlanBack ever gives it.
                ResBCPlanBean bcPlanBean = (ResBCPlanBean) o;
                startBuildOrder(bcPlanBean, skuDetails.priceValue, skuDetails.priceText
                        , skuDetails.currency, skuDetails.productId);
            }
        });

        billingProcessor = new BillingProcessor(this
                , "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);

        // Both extras are optional; which one is present picks the branch below.
        bcNumberBean = (ResBCNumberBean) getIntent().getSerializableExtra("key_intent_bc_number");
        LogUtils.d(TAG, "bcNumberBean = " + bcNumberBean);
        currentOrderRecord = (DBOrderRecordBean) getIntent().getSerializableExtra("key_intent_order_record");
        // A passed-in order record means a purchase already happened, so no plans are loaded and
        // the countdown is never started on that path.
        isReselectNumber = currentOrderRecord != null;
        if (isReselectNumber) {
            //从订单记录点击进来的
            reVerifyOrder();
        } else {
            setNumberDataToView();
            loadingData();
        }
    }

    /**
     * 如果本界面是由【订单记录】点击进来：则进行重新验证订单操作
     */
    private void reVerifyOrder() {
        // Resends the Google token, environment and order ids kept on the record, so it works for
        // a record from the intent as well as one filled in by onProductPurchased.
        if (currentOrderRecord != null) {
            verifyOrder(currentOrderRecord.getProductId(), currentOrderRecord.getOrderNo()
                    , currentOrderRecord.getToken(), currentOrderRecord.getEnvironment()
                    , currentOrderRecord.getDetailsOrderId());
        }
    }

    //region 请求生成订单

    /**
     * 开始请求生成订单
     */
    private void startBuildOrder(ResBCPlanBean o, Double priceValue, String priceText
            , String currency, String productId) {
        showLoading();
        // The returned record replaces any earlier currentOrderRecord right away, before the
        // server replies. bcNumberBean is dereferenced without a check; plans reach the adapter
        // only through loadingData, which returns early when it is null.
        currentOrderRecord = NetRequestContract.getInstance().reqBuildOrder(priceValue, priceText, currency
                , productId, Constants.OrderType.NUMBER.getStatus(), bcNumberBean.getNumber()
                , bcNumberBean.getIso(), String.valueOf(o.getId()), o.getSuiteName(), new Back<ResBuildOrderBean>() {
                    @Override
                    public void onBack(final ResponseBean<ResBuildOrderBean> backBean) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handlerBuildOrderBack(backBean);
                            }
                        });
                    }
                });
    }

    private void handlerBuildOrderBack(ResponseBean<ResBuildOrderBean> backBean) {
        hideLoading();
        // A non-zero code shows the server message and stops here, so no payment flow starts.
        if (backBean.getCode() == 0) {
            currentOrderNo = backBean.getData();
            LogUtils.e("currentOrderNo = " + currentOrderNo);
            if (currentOrderRecord != null) {
                // Copies the server order number onto the pending record so that the copy inserted
                // after purchase can be re-verified later.
                currentOrderRecord.setOrderNo(currentOrderNo.getOrderNo());
            }
            startPaymentByOrderNo();
        } else {
            ToastUtil.show(backBean.getMsg());
        }
    }
    //endregion

    //region 发起支付

    /**
     * 発起Google 支付
     */
    private void startPaymentByOrderNo() {
        LogUtils.d(TAG, "startPaymentByOrderNo = " + currentOrderNo);
        if (currentOrderNo != null) {
            // Subscribes to the product id the server put on the built order, not the SKU tapped;
            // the outcome comes back through onActivityResult and onProductPurchased.
            billingProcessor.subscribe(this, currentOrderNo.getProductId());
        }
    }
    //endregion

    //region 请求BC套餐列表

    private void loadingData() {
        if (bcNumberBean == null) {
            //当前号码为空，不请求bc套餐。
            return;
        }
        // Loading stays visible until handlerReqPlanBack runs on the UI thread.
        showLoading();
        NetRequestContract.getInstance().reqPlan(bcNumberBean.getIso(), new Back<List<ResBCPlanBean>>() {
            @Override
            public void onBack(final ResponseBean<List<ResBCPlanBean>> backBean) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handlerReqPlanBack(backBean);
                    }
                });

            }
        });
    }

    private void handlerReqPlanBack(ResponseBean<List<ResBCPlanBean>> backBean) {
        hideLoading();
        // The countdown starts whatever the result code is, so even a failed plan request closes
        // the screen after 15 minutes.
        planCountDownTimer.start();
        if (backBean.getCode() == 0) {
            List<ResBCPlanBean> planBeans = backBean.getData();
            LogUtils.d(TAG, "planBeans = " + planBeans);
            if (bcPlanAdapter == null) {
                return;
            }
            // A null list becomes empty so the adapter is cleared and the loop below does nothing.
            if (planBeans == null) {
                planBeans = new ArrayList<>();
            }
            //加载套餐列表
            bcPlanAdapter.replaceData(planBeans);
            // 由套餐Id 获取商品详情
            final ArrayList<String> purchaseIds = new ArrayList<>();
            for (ResBCPlanBean bcPlan : planBeans
            ) {
                // Each plan's Google Pay code is used as the subscription SKU id for the listing
                // lookup.
                String code = bcPlan.getGooglePayCode();
                purchaseIds.add(code);
                LogUtils.d(TAG, "getGooglePayCode = " + bcPlan.getGooglePayCode());
            }
            // SKU details are fetched here if billing is already initialized when the plan list
            // arrives; otherwise onBillingInitialized fetches them.
            if (billingProcessor != null && billingProcessor.isInitialized()) {
                // The listing lookup runs off the UI thread, and its result is posted back with
                // runOnUiThread because the adapter feeds the RecyclerView.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final List<SkuDetails> skuDetails = billingProcessor.getSubscriptionListingDetails(purchaseIds);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bcPlanAdapter.setSkuDetails(skuDetails);
                            }
                        });
                    }
                }).start();
            }
        } else {
            ToastUtil.show(backBean.getMsg());
        }
    }

    //endregion

    //region 验证订单

    /**
     * 验证购买订单
     */
    private void verifyOrder(String gpProductId, String purchasedOrderNo, String ggPurchaseToken, String ggEnvironment
            , String ggDetailsOrderId) {
        // Shared by the post-purchase path and reVerifyOrder; the loading dialog stays until
        // handlerVerifyOrderBack hides it.
        showLoading(R.string.str_verifying);
        NetRequestContract.getInstance().reqVerifyOrder(gpProductId
                , purchasedOrderNo, ggPurchaseToken, ggEnvironment, ggDetailsOrderId, new Back<ResVerifyOrderBean>() {
                    @Override
                    public void onBack(final ResponseBean<ResVerifyOrderBean> backBean) {
                        LogUtils.d(TAG, "verifyOrder backBean = " + backBean);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handlerVerifyOrderBack(backBean);
                            }
                        });
                    }
                });
    }

    private void handlerVerifyOrderBack(ResponseBean<ResVerifyOrderBean> backBean) {
        hideLoading();
        // Result codes are routed as follows: 0 completes the purchase, -200013 or -200009 go to
        // handlerNumberRobbed, -10010, 200008 or 100001 go to handleVerifyNetworkExceptions, and
        // anything else only shows a toast.
        if (backBean.getCode() == 0) {
            //1、更新首页里的UI界面  2、通知我的数字列表刷新
            AccountManage.getInstance().updateTotalPointsAndUI(backBean.data.getTotalPoints());
            EventBus.getDefault().post(new EventReqNum());
            if (currentOrderRecord != null) {
                // Status 0 and blank token and Google order id are written before the update, so
                // this record has nothing left to resend through reVerifyOrder.
                currentOrderRecord.setOrderStatus(0);
                currentOrderRecord.setPoints(backBean.data.getGivePoints());
                currentOrderRecord.setToken("");
                currentOrderRecord.setDetailsOrderId("");
                OrderRecordManage.getInstance().updateOrderRecordStatus(currentOrderRecord);
                // Closes the earlier selection screens before moving on, and the loading dialog
                // shown next stays up until the number request returns.
                ActivityStack.getInstance().finishActivity(BCNumberActivity.class);
                ActivityStack.getInstance().finishActivity(ChooseStateActivity.class);
                ActivityStack.getInstance().finishActivity(BCCountryActivity.class);
                showLoading(R.string.str_getting_number_information);
                //购买成功之后需要更新我的数字列表，并跳转到数字详情界面
                reqNewNumberData(currentOrderRecord.getNumber());
            }
        } else if (backBean.getCode() == -200013
                || backBean.getCode() == -200009) {
            //号码已经被购买
            handlerNumberRobbed();
        } else if (backBean.getCode() == -10010
                || backBean.getCode() == 200008
                || backBean.getCode() == 100001) {
            //网络异常导致验证失败，需要重新验证
            handleVerifyNetworkExceptions();
        } else {
            // Any other code leaves the local record in its current state.
            ToastUtil.show(backBean.getMsg());
        }

    }

    /**
     * 网络波动问题导致的订单验证失败，需要重新验证订单
     */
    private void handleVerifyNetworkExceptions() {
        LogUtils.d(TAG, "handleVerifyNetworkExceptions" + currentOrderRecord);
        // Stores the same status as the number-taken path and saves it before the dialog, so the
        // record persists even if the user leaves here. currentOrderRecord is dereferenced without
        // a check.
        currentOrderRecord.setOrderStatus(-200013);
        OrderRecordManage.getInstance().updateOrderRecordStatus(currentOrderRecord);
        new DialogGeneral.Builder()
                .setContext(mContext)
                .setMessage(R.string.str_network_abnormality_leads_failure_hint)
                .setSingle(true)
                .setConfirm(R.string.str_re_verify)
                .setClickListener(new DialogGeneral.OnDialogClickListener() {
                    @Override
                    public void onClickL(boolean isConfirm) {
                        if (isConfirm) {
                            // Retrying runs verifyOrder again with the values already on
                            // currentOrderRecord, so the loop can repeat as long as the network
                            // keeps failing.
                            reVerifyOrder();
                        } else {
                            exitVerification();
                        }
                    }
                }).build().show();
    }

    private void exitVerification() {
        LogUtils.d(TAG, "exitVerification");
        DialogGeneral.Builder builder = new DialogGeneral.Builder()
                .setContext(mContext)
                .setMessage(R.string.str_exit_number_verify_hint)
                .setSingle(true)
                .setConfirm(R.string.str_i_know);
        // Showing a dialog on an activity that is finishing cannot attach a window, so the dialog
        // is only shown while the screen is live.
        if (!isFinishing()) {
            builder.build().show();
        }
    }

    private void handlerNumberRobbed() {
        //更新本地订单记录状态
        currentOrderRecord.setOrderStatus(-200013);
        // The record is saved before the dialog so the status survives even if the screen closes.
        OrderRecordManage.getInstance().updateOrderRecordStatus(currentOrderRecord);
        //订单重复：数字已经购买
        DialogGeneral dialogGeneral = new DialogGeneral.Builder()
                .setContext(mContext)
                .setMessage(R.string.str_number_been_purchased_hint)
                .setSingle(true)
                .setConfirm(R.string.str_confirm).build();
        // Navigation waits for dismissal so the user reads the message first.
        dialogGeneral.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //带着订单记录重新选择号码
                Intent intentResult = new Intent(mContext, BCCountryActivity.class);
                // A plan screen later started with this same extra takes the re-verify branch in
                // initialize.
                intentResult.putExtra("key_intent_order_record", currentOrderRecord);
                startActivity(intentResult);

            }
        });
        dialogGeneral.show();
    }
    //endregion

    //region 重新获取在我的数字列表里面的相关数据

    /**
     * 重新获取在我的数字列表里面的相关数据
     *
     * @param number 购买的号码
     */
    private void reqNewNumberData(String number) {
        // Asks the server for the freshly bought number's entry in the user's list.
        NetRequestContract.getInstance().reqMyNumber(number, new Back<List<DBMyNumberBean>>() {
            @Override
            public void onBack(final ResponseBean<List<DBMyNumberBean>> backBean) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handlerReqNewNumberBack(backBean);
                    }
                });

            }
        });
    }

    private void handlerReqNewNumberBack(ResponseBean<List<DBMyNumberBean>> backBean) {
        hideLoading();
        List<DBMyNumberBean> numberBeans = backBean.getData();
        // Requires both a success code and a non-empty list; otherwise the purchase still counts
        // as done, and a dialog tells the user before the screen closes.
        if (backBean.getCode() == 0 && !DataUtils.isEmpty(numberBeans)) {
            // The list is copied into an array because insertNumber takes an array.
            DBMyNumberBean[] array = new DBMyNumberBean[numberBeans.size()];
            numberBeans.toArray(array);
            AlternateNumberManager.INSTANCE.insertNumber(array);
            Intent intent = new Intent(mContext, NumberDetailsActivity.class);
            // Only the first returned number is opened in the details screen.
            intent.putExtra("key_intent_my_number", numberBeans.get(0));
            startActivity(intent);
            // Also closes the plan screen of a number taken before this replacement was picked.
            ActivityStack.getInstance().finishActivity(BCPlanActivity.class);
        } else {
            DialogGeneral dialogGeneral = new DialogGeneral.Builder()
                    .setContext(mContext)
                    .setMessage(R.string.str_purchase_success_hint)
                    .setSingle(true)
                    .setConfirm(R.string.str_confirm).build();
            dialogGeneral.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Closing on dismissal means the user always leaves this screen after the
                    // notice.
                    finish();
                }
            });
            dialogGeneral.show();
        }

    }
    //endregion

    private void setNumberDataToView() {
        if (bcNumberBean != null) {
            // Flag resource is picked from the country ISO code and drawn with rounded corners of
            // 4.
            int resIdByIso = DataUtils.getResIdByIso(bcNumberBean.getIso(), mContext);
            GlideUtils.glideRoundLoader(ivCountry, resIdByIso, 4, 0);
            // The stored number has no plus sign, so one is added for display.
            tvNumber.setText("+"+bcNumberBean.getNumber());
            // Before the timer starts the label shows the full duration, formatted from
            // planTimeOut.
            String minLeft = String.format(getResources().getString(R.string.min_left), DateUtils.getMSTime(planTimeOut));
            tvTimeOut.setText(minLeft);
            tvCountry.setText(bcNumberBean.getCountry());
        }
    }

    //region 套餐倒计时
    private static long interval = 1000;

    /**
     * 15 × 60 × 1000 = 900,000 ms; static, so the timer field initializer below can read it when
     * each instance is built.
     */
    private static long planTimeOut = 15 * 60 * 1000;
    /**
     * Ticks about once per second (interval 1000 ms), rewriting the remaining-time label each
     * time.
     */
    private CountDownTimer planCountDownTimer = new CountDownTimer(planTimeOut, interval) {
        @Override
        public void onTick(long millisUntilFinished) {
            String minLeft = String.format(getResources().getString(R.string.min_left), DateUtils.getMSTime(millisUntilFinished));
            tvTimeOut.setText(minLeft);
        }

        @Override
        public void onFinish() {
            // On expiry the screen closes, dropping any plan not yet bought.
            finish();
        }
    };
    //endregion


    //region Google内购回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library gets the result first; only results it does not claim reach the
        // default handling.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("onActivityResult request:" + requestCode + " result:" + resultCode + " data = " + data);
    }


    @Override
    public void onProductPurchased(final String s, TransactionDetails transactionDetails) {
        LogUtils.d(TAG, "onProductPurchased  = " + s);
        LogUtils.d(TAG, "details = " + transactionDetails);
        LogUtils.d(TAG, "info = " + transactionDetails.purchaseInfo);

        // Closes the number-selection screens once payment succeeds, before verification even
        // starts.
        ActivityStack.getInstance().finishActivity(CountryChoiceActivity.class);
        ActivityStack.getInstance().finishActivity(ChooseStateActivity.class);
        ActivityStack.getInstance().finishActivity(BCNumberActivity.class);
        if (currentOrderRecord != null) {
            // The record takes the Google order id and token and is inserted now, before
            // verification, so a failed or interrupted verify can be retried from the stored
            // record.
            currentOrderRecord.setDetailsOrderId(transactionDetails.orderId);
            currentOrderRecord.setToken(transactionDetails.purchaseToken);
            OrderRecordManage.getInstance().insertOrderRecord(currentOrderRecord);
        }
        // Verification needs the server order number from the build step; without it only a toast
        // is shown and nothing is verified, although the record above was already stored.
        if (currentOrderNo != null) {
            verifyOrder(s, currentOrderNo.getOrderNo(), transactionDetails.purchaseToken
                    , Constants.environment, transactionDetails.orderId);
        } else {
            ToastUtil.show(R.string.str_no_trading_order_found);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        LogUtils.d(TAG, "onPurchaseHistoryRestored");
    }

    @Override
    public void onBillingError(int i, Throwable throwable) {
        LogUtils.d(TAG, "onBillingError = " + i);
        // Billing errors are only logged, so the user gets no message and the screen stays as it
        // was.
        if (throwable != null) {
            LogUtils.d(TAG, "msg = " + throwable.getMessage());
        }
    }

    @Override
    public void onBillingInitialized() {
        LogUtils.d(TAG, "onBillingInitialized ");
        // Plans that arrived before billing was ready get their SKU details now.
        final ArrayList<String> purchaseIds = new ArrayList<>();
        // Both SKU fetch paths run on the UI thread, so exactly one of them sees a non-empty plan
        // list: if plans arrived first this loop finds them, and if billing was ready first this
        // list is empty and handlerReqPlanBack does the fetch.
        for (ResBCPlanBean bcPlan : bcPlanAdapter.getData()) {
            purchaseIds.add(bcPlan.getGooglePayCode());
        }
        if (!purchaseIds.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<SkuDetails> skuDetails = billingProcessor.getSubscriptionListingDetails(purchaseIds);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bcPlanAdapter.setSkuDetails(skuDetails);
                        }
                    });
                }
            }).start();
        }
    }

    //endregion

    @Override
    public void onDestroy() {
        // The 15-minute countdown would otherwise go on and finish this screen later.
        planCountDownTimer.cancel();
        if (billingProcessor != null) {
            // Releasing unbinds the billing service connection opened when the processor was
            // created.
            billingProcessor.release();
        }
        super.onDestroy();
    }


    @Override
    public int getLayout() {
        // Layout must contain the views looked up in initialize.
        return R.layout.activity_bcplan;
    }
}
