/*
 * Keeps the signed-in account and several per-day counters in key-value storage through SPUtils,
 * each saved as a JSON string written and read with fastjson. The day-scoped records are
 * check-ins, today's points, free wheel spins, rewarded videos and ad clicks. Each stores a
 * formatted date beside its value, and its reader compares that date with today's and falls back
 * to a default when they differ. So counters start over at the first read of a new day, with no
 * scheduled job. Account writes post EventAccount over EventBus, and clickAdExtraBonus links the
 * ad-click counter to a server bonus whose new total returns through updateTotalPointsAndUI.
 */
package com.calriza.callsupad.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.calriza.callsupad.App;
import com.calriza.callsupad.R;
import com.calriza.callsupad.bean.ADClickCountBean;
import com.calriza.callsupad.bean.AccountBean;
import com.calriza.callsupad.bean.CheckInRecordBean;
import com.calriza.callsupad.bean.ResponseBean;
import com.calriza.callsupad.bean.TodayPointsBean;
import com.calriza.callsupad.bean.TodayWheelBean;
import com.calriza.callsupad.bean.res.ResAdsBean;
import com.calriza.callsupad.bean.res.ResExtraBonusBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.event.EventAccount;
import com.calriza.callsupad.event.EventUpdateCredits;
import com.calriza.callsupad.helper.Back;
import com.calriza.callsupad.utils.DateUtils;
import com.calriza.callsupad.utils.LogUtils;
import com.calriza.callsupad.utils.SPUtils;
import com.calriza.callsupad.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds no state besides the singleton reference, so every method reads or writes storage directly
 * and sees what the last call saved.
 */
public class AccountManage {

    private static final String TAG = "AccountManage";

    /**
     * Each key names one stored JSON record; changing a key leaves the old value unreachable
     * through these methods.
     */
    private static final String KEY_ACCOUNT_DATA = "key_account_data"; // 存储的用户信息
    private static final String KEY_SP_ADS = "key_sp_ads"; // 广告数据存储
    private static final String KEY_SIGN_DATA = "key_sign_data"; // 签到数据存储
    private static final String KEY_TODAY_AD_CLICK = "key_today_ad_click"; // 记录今日广告点击的次数
    private static final String KEY_TODAY_WHEEL = "key_today_wheel"; // 记录今日剩余的转盘次数，以限制免费次数
    private static final String KEY_TODAY_GG_VIDEO = "key_today_gg_video"; // 记录今日剩余已看广告的次数，以限制免费次数
    private static final String KEY_TODAY_POINTS = "key_today_points"; // 存储用户今日获取的积分

    private static AccountManage instance;
    private AccountManage() {}
    /**
     * The class lock makes concurrent first calls share a single instance.
     */
    public static AccountManage getInstance() {
        synchronized (AccountManage.class) {
            if (instance == null) {
                instance = new AccountManage();
            }
            return instance;
        }
    }

    // 更新或存储用户信息
    public void updateAccount(AccountBean accountBean) {
        if (accountBean == null) return;
        // If serialization throws, nothing is saved and no EventAccount is posted, and the caller
        // is not told.
        try {
            SPUtils.putString(KEY_ACCOUNT_DATA, JSONObject.toJSONString(accountBean));
            // 事件更新
            EventBus.getDefault().post(new EventAccount());
        } catch (Exception ignore) { }
    }

    // 获取存储的用户信息
    public AccountBean getSavedAccount() {
        String data = SPUtils.getString(KEY_ACCOUNT_DATA);
        if (TextUtils.isEmpty(data)) return null;
        try {
            // A parse failure returns null, so callers treat corrupt data exactly like a
            // logged-out user.
            return JSONObject.parseObject(data, AccountBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    // 退出帐号，清理信息
    public void cleanAccount() {
        // Stores an empty string instead of removing the key; getSavedAccount treats empty as
        // absent, so isLogin turns false.
        SPUtils.putString(KEY_ACCOUNT_DATA, "");
        EventBus.getDefault().post(new EventAccount());
    }

    // 用户是否已经登录
    public boolean isLogin() {
        AccountBean accountBean = getSavedAccount();
        // Login needs only a non-null token, so an empty token string still counts as logged in.
        if (accountBean != null && accountBean.getToken() != null) {
            return true;
        }
        return false;
    }

    // 存储服务器广告数据
    public void putAdData(ResAdsBean data) {
        if (data == null) return;
        // Replaces any earlier ad data; a null argument keeps the earlier data untouched.
        SPUtils.putString(KEY_SP_ADS, JSONObject.toJSONString(data));
    }

    // 获取存储广告数据
    public ResAdsBean getAdData() {
        String data = SPUtils.getString(KEY_SP_ADS);
        if (TextUtils.isEmpty(data)) return null;
        try {
            return JSONObject.parseObject(data, ResAdsBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取签到信息
     * 存储日期和对应日期是否已经签到
     * 日期不是今天时返回当天的新记录，使今日的签到只能签到一次
     */
    public CheckInRecordBean getCheckInData() {
        String data = SPUtils.getString(KEY_SIGN_DATA);
        String today = DateUtils.getDateFormat(System.currentTimeMillis());
        CheckInRecordBean bean = null;

        if (!TextUtils.isEmpty(data)) {
            try {
                bean = JSONObject.parseObject(data, CheckInRecordBean.class);
            } catch (Exception e) {
                LogUtils.e(TAG, "Check in data translation error :" + e.getMessage());
            }
        }

        if (bean == null) { // 可能不存在或解析失败
            bean = new CheckInRecordBean();
            bean.setDate(today);
        } else if (!bean.getDate().equals(today)) { // 如果日期是之前的，则以当天的为主
            bean = new CheckInRecordBean();
            bean.setDate(today);
        }

        return bean;
    }

    /**
     * Adds the day to today's record, skipping duplicates. Example: stored today with [3],
     * setCheckInData(4) saves [3,4] and setCheckInData(3) saves [3] again. On a new day the
     * previous list is dropped and only [day] is saved.
     */
    public void setCheckInData(int day) {
        CheckInRecordBean data = getCheckInData();
        List<Integer> checkIns = data.getCheckIns();
        if (checkIns == null) {
            checkIns = new ArrayList<>();
        }
        if (!checkIns.contains(day)) {
            checkIns.add(day);
        }
        data.setCheckIns(checkIns);
        SPUtils.putString(KEY_SIGN_DATA, JSONObject.toJSONString(data));
    }

    // 修改总积分并更新显示
    public void updateTotalPointsAndUI(int totalPoints) {
        // Saves first, then posts, so listeners that read the account already see the new total.
        updateTotalPoints(totalPoints);
        EventBus.getDefault().post(new EventUpdateCredits());
    }

    // 修改总积分
    public void updateTotalPoints(int totalPoints) {
        AccountBean accountBean = getSavedAccount();
        // With no saved account nothing is stored, though updateTotalPointsAndUI still posts its
        // refresh event.
        if (accountBean != null) {
            accountBean.setTotalPoints(totalPoints);
            updateAccount(accountBean);
        }
    }

    // 获取今日获得的积分
    public int getTodayPoints() {
        String data = SPUtils.getString(KEY_TODAY_POINTS);
        if (TextUtils.isEmpty(data)) {
            return 0;
        }

        TodayPointsBean bean = JSONObject.parseObject(data, TodayPointsBean.class);
        String today = DateUtils.getDateFormat(System.currentTimeMillis());

        // A record from another day reads as 0, which is how today's points restart daily.
        if (bean.getDate().equals(today)) {
            return bean.getTodayPoints();
        }

        return 0;
    }

    // 更新今日获得的积分
    public void addTodayPoints(int add) {
        // Example: 30 stored for today plus 20 saves 50; 30 stored for yesterday plus 20 saves 20,
        // now dated today.
        int totalPoints = getTodayPoints() + add;
        TodayPointsBean bean = new TodayPointsBean();
        bean.setTodayPoints(totalPoints);
        bean.setDate(DateUtils.getDateFormat(System.currentTimeMillis()));
        SPUtils.putString(KEY_TODAY_POINTS, JSONObject.toJSONString(bean));
    }

    // 更新免费转盘数据
    public void updateTodayWheelCount() {
        int count = getTodayWheelCount();
        // At zero nothing is written, so the count never goes below 0. Example: with a daily
        // maximum of 3 and no record yet, the first call saves 2 dated today.
        if (count <= 0) return;

        count -= 1;
        TodayWheelBean bean = new TodayWheelBean();
        bean.setCount(count);
        bean.setDate(DateUtils.getDateFormat(System.currentTimeMillis()));
        SPUtils.putString(KEY_TODAY_WHEEL, JSONObject.toJSONString(bean));
    }

    // 获取可用免费转盘数量
    public int getTodayWheelCount() {
        String data = SPUtils.getString(KEY_TODAY_WHEEL);
        if (TextUtils.isEmpty(data)) {
            // Until the first spin of the day is saved, the allowance is the saved account's daily
            // maximum.
            return getSavedAccount().getMaxDailyWheels();
        }

        TodayWheelBean bean = JSONObject.parseObject(data, TodayWheelBean.class);
        String today = DateUtils.getDateFormat(System.currentTimeMillis());

        if (bean.getDate().equals(today)) {
            return bean.getCount();
        }

        return getSavedAccount().getMaxDailyWheels();
    }

    // 更新今日可免费观看的Admob视频的次数
    public void updateTodayVideoCount() {
        int count = getTodayVideoCount();
        if (count <= 0) return;
        count -= 1;

        // Video records reuse the count-plus-date shape of TodayWheelBean under their own key, so
        // they count down separately from wheel spins.
        TodayWheelBean bean = new TodayWheelBean();
        bean.setCount(count);
        bean.setDate(DateUtils.getDateFormat(System.currentTimeMillis()));
        SPUtils.putString(KEY_TODAY_GG_VIDEO, JSONObject.toJSONString(bean));
    }

    // 获取今日可观看的Admob视频次数
    public int getTodayVideoCount() {
        String data = SPUtils.getString(KEY_TODAY_GG_VIDEO);
        if (TextUtils.isEmpty(data)) {
            // Same daily fallback as the wheel count, using the account's video maximum.
            return getSavedAccount().getMaxDailyAdmobVideos();
        }

        TodayWheelBean bean = JSONObject.parseObject(data, TodayWheelBean.class);
        String today = DateUtils.getDateFormat(System.currentTimeMillis());

        if (bean.getDate().equals(today)) {
            return bean.getCount();
        }

        return getSavedAccount().getMaxDailyAdmobVideos();
    }

    // 存储广告点击的次数，当点击5次和10次的时候通知服务器给分
    public void updateADClickCount() {
        // Example: 4 clicks stored for today saves 5; a record from an earlier day reads as 0, so
        // the new record starts at 1.
        int count = getADClickCount() + 1;
        ADClickCountBean bean = new ADClickCountBean();
        bean.setCount(count);
        bean.setDate(DateUtils.getDateFormat(System.currentTimeMillis()));
        SPUtils.putString(KEY_TODAY_AD_CLICK, JSONObject.toJSONString(bean));
    }

    // 获取记录的点击次数
    public int getADClickCount() {
        String data = SPUtils.getString(KEY_TODAY_AD_CLICK);
        if (TextUtils.isEmpty(data)) {
            return 0;
        }

        ADClickCountBean bean = JSONObject.parseObject(data, ADClickCountBean.class);
        String today = DateUtils.getDateFormat(System.currentTimeMillis());

        if (bean.getDate().equals(today)) {
            return bean.getCount();
        }

        return 0;
    }

    // 用户点击广告的任务
    public void clickAdExtraBonus() {
        updateADClickCount();
        // The counter is read back after the increment, so a bonus is requested only on exactly
        // the 5th and 10th click of a day, and clicks 6 to 9 and 11 onward request nothing.
        if (getADClickCount() == 5 || getADClickCount() == 10) {
            String type = getADClickCount() == 5 ? "click5" : "click10";
            NetRequestContract.getInstance().reqExtraBonus(type, new Back<ResExtraBonusBean>() {
                @Override
                public void onBack(ResponseBean<ResExtraBonusBean> responseBean) {
                    LogUtils.e(TAG, "clickAdExtraBonus = " + responseBean);
                    // Only code 0 changes anything: the returned total replaces the stored total
                    // rather than being added to it, and the toast appends the points awarded.
                    if (responseBean.getCode() == 0) {
                        ResExtraBonusBean bean = responseBean.getData();
                        updateTotalPointsAndUI(bean.getTotalPoints());
                        ToastUtil.show(App.getInstance().getString(R.string.str_get_extra_bonus) + bean.getPoints());
                    }
                }
            });
        }
    }

}
