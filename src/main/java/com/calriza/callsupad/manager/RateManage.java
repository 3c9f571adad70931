/*
 * Stores the downloaded call rate table in the local database and its version as JSON through
 * SPUtils, so callers can check whether data exists and which version it is. Lookups either list a
 * country's rates through raw SQL from SqlUtils or find the rate for a dialed number by longest
 * matching prefix.
 */
package com.calriza.callsupad.manager;

import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.calriza.callsupad.App;
import com.calriza.callsupad.bean.res.ResRateVersionBean;
import com.calriza.callsupad.db.DBCountryBean;
import com.calriza.callsupad.db.DBRateBean;
import com.calriza.callsupad.db.DBRateBeanDao;
import com.calriza.callsupad.utils.SPUtils;
import com.calriza.callsupad.utils.SqlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The call rate table (DBRATE_BEAN) and the version it was downloaded for.
 */
public class RateManage {
    private static final String KEY_CALL_RATE_VERSION = "key_call_rate_version";
    private static RateManage instance;

    public static synchronized RateManage getInstance() {
        if (instance == null) instance = new RateManage();
        return instance;
    }

    private RateManage() {
    }

    private DBRateBeanDao dao() {
        return App.getDaoSession().getDBRateBeanDao();
    }

    public ResRateVersionBean getCallRateVersion() {
        String data = SPUtils.getString(KEY_CALL_RATE_VERSION);
        // An empty value, which setCallRateVersion writes for null, reads back as null, and so
        // does text that fails to parse.
        if (TextUtils.isEmpty(data)) return null;
        try {
            return JSONObject.parseObject(data, ResRateVersionBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void setCallRateVersion(ResRateVersionBean version) {
        SPUtils.putString(KEY_CALL_RATE_VERSION, version == null ? "" : JSONObject.toJSONString(version));
    }

    public boolean hasCallRateData() {
        // True when the table holds any row at all, whatever version it came from.
        return dao().count() > 0;
    }

    public void deleteAll() {
        dao().deleteAll();
    }

    public void insertCallRateData(List<DBRateBean> rates) {
        // Null or empty lists are skipped. Otherwise all rows are written in one transaction,
        // replacing rows that have the same key.
        if (rates != null && !rates.isEmpty()) dao().insertOrReplaceInTx(rates);
    }

    /**
     * One row per distinct (point, route) of the country.
     */
    public List<DBRateBean> queryCallRatesByIso(String iso) {
        List<DBRateBean> rates = new ArrayList<>();
        // The query's first column is taken as a row id, and each id is then loaded through the
        // DAO, one lookup per row; try-with-resources closes the cursor.
        try (Cursor cursor = App.getDaoSession().getDatabase().rawQuery(SqlUtils.inquireRateByIsoSql(iso), null)) {
            while (cursor.moveToNext()) {
                DBRateBean rate = dao().load(cursor.getLong(0));
                if (rate != null) rates.add(rate);
            }
        }
        return rates;
    }

    /**
     * The rate whose prefix is the longest leading part of the number (country code + national
     * number); the country's own code when nothing longer matches.
     */
    public DBRateBean queryCycleRateByNumber(String number, DBCountryBean country) {
        // Every non-digit is dropped first, so "+1 (416) 555" becomes "1416555". Prefixes are then
        // tried from all seven digits down to "1", and the first hit wins, so the most specific
        // rate is chosen.
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        for (int end = digits.length(); end > 0; end--) {
            DBRateBean rate = ratePrefixed(digits.substring(0, end));
            if (rate != null) return rate;
        }
        // A null or digit-free number skips the loop and comes straight to this fallback; with no
        // country there is no rate.
        return country == null ? null : ratePrefixed(country.getCountryCode());
    }

    private DBRateBean ratePrefixed(String prefix) {
        // An empty prefix matches nothing, which also covers a country without a code.
        if (TextUtils.isEmpty(prefix)) return null;
        // When several rows share a prefix, whichever the database returns first is used.
        List<DBRateBean> list = dao().queryRaw("WHERE PREFIX = ? LIMIT 1", prefix);
        return list.isEmpty() ? null : list.get(0);
    }
}
