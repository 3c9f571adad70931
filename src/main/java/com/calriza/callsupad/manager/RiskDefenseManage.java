/*
 * Downloads call limit rules, stores them through SPUtils, and checks them on demand against
 * today's call records with raw SQL from SqlUtils. The stored rule is read again on every check,
 * so a newer download takes effect at once. With no stored rule, both checks allow every call.
 */
package com.calriza.callsupad.manager;

import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.calriza.callsupad.App;
import com.calriza.callsupad.bean.ResponseBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.helper.Back;
import com.calriza.callsupad.utils.DateUtils;
import com.calriza.callsupad.utils.LogUtils;
import com.calriza.callsupad.utils.SPUtils;
import com.calriza.callsupad.utils.SqlUtils;

/**
 * Call limits from the server's rule (call/callLimitRule/), checked against today's call records:
 * lowDuration/lowCount: no more calls once lowCount calls today lasted under lowDuration seconds;
 * sameNumberCount: no call to a number whose last sameNumberCount calls today all went unanswered.
 * A limit of 0 or an unknown rule allows the call.
 */
public class RiskDefenseManage {
    private static final String TAG = "RiskDefenseManage";
    private static final String KEY_CALL_LIMIT_RULE = "key_call_limit_rule";

    public static void reqCallLimitRule() {
        NetRequestContract.getInstance().reqCallLimitRule(new Back<JSONObject>() {
            @Override
            public void onBack(ResponseBean<JSONObject> backBean) {
                LogUtils.d(TAG, "reqCallLimitRule back = " + backBean);
                // Only a successful reply with data replaces the stored rule; on failure the
                // previous rule stays in force.
                if (backBean.getCode() == 0 && backBean.getData() != null) {
                    SPUtils.putString(KEY_CALL_LIMIT_RULE, backBean.getData().toJSONString());
                }
            }
        });
    }

    public static boolean isLowLimitRule() {
        JSONObject rule = rule();
        // getIntValue gives 0 for a missing key, which turns the limit off.
        int limit = rule.getIntValue("lowCount");
        if (limit <= 0) return false;
        // lowDuration is in seconds and is sent as milliseconds, so 10 becomes 10000. With
        // lowCount 3, a call is refused once three calls today have lasted under that.
        String sql = SqlUtils.reqTodayLowFrequencyCount(rule.getIntValue("lowDuration") * 1000, today());
        return count(sql) >= limit;
    }

    public static boolean isSameLimitRule(String number) {
        int limit = rule().getIntValue("sameNumberCount");
        if (limit <= 0 || TextUtils.isEmpty(number)) return false;
        // The limit goes into the query as well as into the comparison; with limit 2, the call is
        // refused when the query counts 2 or more.
        return count(SqlUtils.reqSameNumberCount(number, limit, today())) >= limit;
    }

    private static JSONObject rule() {
        String data = SPUtils.getString(KEY_CALL_LIMIT_RULE);
        try {
            // Missing or unparsable text becomes an empty object, so every limit reads 0 and
            // nothing is blocked.
            JSONObject rule = TextUtils.isEmpty(data) ? null : JSONObject.parseObject(data);
            return rule == null ? new JSONObject() : rule;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static String today() {
        // Uses the same formatter as the records' CALL_DATE, so the SQL can match today's rows by
        // their string value.
        return DateUtils.getDateFormat(System.currentTimeMillis());
    }

    private static long count(String sql) {
        try (Cursor cursor = App.getDaoSession().getDatabase().rawQuery(sql, null)) {
            // An empty result counts as 0.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }
}
