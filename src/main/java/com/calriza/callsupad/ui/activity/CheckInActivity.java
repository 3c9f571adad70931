/*
 * Runs a check-in board of six time slots, each worth 80 points, shown in a two-column grid. The
 * adapter gets the current hour and the saved check-in state from AccountManage. It reports taps
 * on slots, and only available ones are sent to the server by their index. On success the totals
 * and the slot are saved and a reward dialog appears. Closing the dialog plays a coin sound,
 * refreshes the total and the grid, posts an EventAccount, and shows a native ad loaded at start
 * if it has arrived. The ad's close button finishes the activity.
 */
package com.calriza.callsupad.ui.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseTitleActivity;
import com.calriza.callsupad.bean.AccountBean;
import com.calriza.callsupad.bean.CheckInDataBean;
import com.calriza.callsupad.bean.ResponseBean;
import com.calriza.callsupad.bean.res.ResPointsBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.contract.OnNativeAdViewListener;
import com.calriza.callsupad.custom.DialogCreditsReward;
import com.calriza.callsupad.custom.NumRunTextView;
import com.calriza.callsupad.event.EventAccount;
import com.calriza.callsupad.helper.Back;
import com.calriza.callsupad.helper.MyNativeAdHelper;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.manager.SoundPoolManage;
import com.calriza.callsupad.ui.adapter.CheckInAdapter;
import com.calriza.callsupad.utils.LogUtils;
import com.calriza.callsupad.utils.ToastUtil;
import com.calriza.easeandroid.custom.XTitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CheckInActivity extends BaseTitleActivity implements View.OnClickListener {
    public static final int RES_UPDATE_CREDITS = 18;
    private static final String TAG = CheckInActivity.class.getSimpleName();
    private ImageView ivBack;
    private NumRunTextView tvTotalCredits;
    private RecyclerView rvCheckIn;
    private CheckInAdapter checkInAdapter;
    /**
     * Created with the activity, and its hour is read once in initialize. Slot availability
     * therefore reflects the hour the screen opened, even if it stays open for longer.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private FrameLayout mContainer;
    /**
     * Null until the ad helper delivers a view. While it is null, showCheckInAd does nothing.
     */
    private View adView;

    @Override
    protected void setTitleBar(XTitleBar titleBar) {
        titleBar.setTitle(R.string.str_check_in);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_check_in;
    }

    @Override
    public void initialize() {
        ivBack = findViewById(R.id.iv_back);
        tvTotalCredits = findViewById(R.id.tv_total_credits);
        rvCheckIn = findViewById(R.id.rv_check_in);
        mContainer = findViewById(R.id.ad_container);

        ivBack.setOnClickListener(this);
        // Two columns hold the six slots in three rows.
        rvCheckIn.setLayoutManager(new GridLayoutManager(this, 2));
        checkInAdapter = new CheckInAdapter(R.layout.item_sign_in);
        rvCheckIn.setAdapter(checkInAdapter);
        checkInAdapter.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
        checkInAdapter.replaceData(buildCheckInData());
        // Runs after replaceData so the saved check-in state is laid over the freshly built slots.
        updateCheckInData();
        checkInAdapter.setCheckInListener(new CheckInAdapter.OnCheckInListener() {
            @Override
            public void onCheck(int position, boolean available) {
                if (available) {
                    reqSignInPoints(position);
                }
            }
        });
        setTotalCredits();
        // The ad is only loaded and stored here. It is shown later, after a reward dialog is
        // dismissed.
        new MyNativeAdHelper.Builder()
                .setContext(mContext)
                .setAdsBean(AccountManage.getInstance().getAdData().getCloseCheckInPoints())
                .setType(MyNativeAdHelper.TYPE_FULL)
                .setShowQzAd(false)
                .setAdViewListener(new OnNativeAdViewListener() {
                    @Override
                    public void onInsertAdView(View adView) {
                        CheckInActivity.this.adView = adView;
                    }
                })
                .build()
                .startLoading();
    }

    /**
     * 打卡获取积分
     *
     * @param position 打卡第几个
     */
    private void reqSignInPoints(int position) {
        showLoading();
        NetRequestContract.getInstance().reqCheckInPoints(position, new Back<ResPointsBean>() {
            @Override
            public void onBack(ResponseBean<ResPointsBean> backBean) {
                LogUtils.e(TAG, "backBean = " + backBean);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tapped position is carried along so the handler can mark that same
                        // slot as done.
                        handlerCheckInBack(backBean, position);
                    }
                });
            }
        });
    }

    private void handlerCheckInBack(ResponseBean<ResPointsBean> backBean, int position) {
        hideLoading();
        if (backBean.getCode() == 0) {
            ResPointsBean data = backBean.getData();
            // Saves the new total, adds the earned points to today's count, then marks the slot.
            // The dialog is then built with the earned and total points.
            AccountManage.getInstance().updateTotalPointsAndUI(data.getTotalPoints());
            AccountManage.getInstance().addTodayPoints(data.getPoints());
            AccountManage.getInstance().setCheckInData(position);
            DialogCreditsReward rewardDialog = new DialogCreditsReward(mContext, data.getPoints(), data.getTotalPoints());
            rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SoundPoolManage.getInstance().playGoldCoin();
                    setTotalCredits();
                    EventBus.getDefault().post(new EventAccount());
                    updateCheckInData();
                    showCheckInAd();
                }
            });
            // When the activity is finishing, the dialog is not shown. Its dismiss listener never
            // runs, so the sound, the refresh and the ad are skipped.
            if (!isFinishing()) {
                rewardDialog.show();
            }
        } else {
            ToastUtil.show(backBean.getMsg());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    private void setTotalCredits() {
        AccountBean accountBean = AccountManage.getInstance().getSavedAccount();
        // The total is read from the saved account, so it reflects updateTotalPointsAndUI above.
        tvTotalCredits.setContent(String.valueOf(accountBean.getTotalPoints()));
    }

    /**
     * 更新打卡数据
     */
    private void updateCheckInData() {
        if (checkInAdapter != null) {
            checkInAdapter.setCheckInData(AccountManage.getInstance().getCheckInData());
        }
    }

    /**
     * 构建打卡数据->1天6打卡，第一次打卡时间为0点
     */
    private List<CheckInDataBean> buildCheckInData() {
        // startTime is raised before each multiply, so the end is always (i+1)*4. Trace: i=0 gives
        // 0 to 4 and i=5 gives 20 to 24, for six 4-hour slots covering the day at 80 points each.
        int startTime = 0;
        int points = 80;
        List<CheckInDataBean> checkInDataBeans = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            CheckInDataBean checkInDataBean = new CheckInDataBean();
            checkInDataBean.setStartTime(i * 4);
            checkInDataBean.setEndTime(++startTime * 4);
            checkInDataBean.setPoints(points);
            checkInDataBeans.add(checkInDataBean);
        }
        return checkInDataBeans;
    }

    private void showCheckInAd() {
        if (adView != null) {
            mContainer.setVisibility(View.VISIBLE);
            // Clearing first detaches the ad view if it is already inside, so a second reward does
            // not add it twice or fail on a view that already has a parent.
            mContainer.removeAllViews();
            mContainer.addView(adView);
            // The ad layout must contain tv_native_ad_close. Its click closes the whole screen,
            // not just the ad.
            TextView tvNativeAd = adView.findViewById(R.id.tv_native_ad_close);
            tvNativeAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

}
