/*
 * Looks up countries in the local database and splits dialed numbers into a prefix, a country code
 * and the rest. The single lookups delegate to DBHelper, and the wrappers pull one field out of
 * the result or return null on a miss. inquireCountryCode runs a greenDAO fuzzy search.
 * saveCurrentCountry and getCurrentCountry keep the chosen country as JSON in SPUtils, with
 * fallbacks when nothing is stored. extractNumFabric asks DBHelper.hasCountryCode to find the
 * longest known code at the start of a number.
 */
package com.calriza.callsupad.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.calriza.callsupad.App;
import com.calriza.callsupad.bean.NumberFabric;
import com.calriza.callsupad.db.DBCountryBean;
import com.calriza.callsupad.db.DBCountryBeanDao;
import com.calriza.callsupad.db.DBHelper;
import com.calriza.callsupad.db.DaoSession;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

public class PhoneNumUtils {
    private static final String TAG = PhoneNumUtils.class.getSimpleName();
    private static final String KEY_SAVE_CURRENT_COUNTRY = "key_save_current_country";

    public static DBCountryBean getCountryByName(String name) {
        return DBHelper.inquireCountryByName(name);
    }

    public static DBCountryBean getCountryByCode(String code) {
        return DBHelper.inquireCountryByCode(code);
    }

    public static DBCountryBean getCountryByIso(String iso) {
        return DBHelper.inquireCountryByIso(iso);
    }

    /**
     * This getter and the three below return null when no row matches the given ISO or code.
     */
    public static String getCountryNameByIso(String iso) {
        DBCountryBean countryBean = getCountryByIso(iso);
        if (countryBean != null) {
            return countryBean.getCountry_us();
        }
        return null;
    }

    public static String getCountryCodeByIso(String iso) {
        DBCountryBean countryBean = getCountryByIso(iso);
        if (countryBean != null) {
            return countryBean.getCountryCode();
        }
        return null;
    }

    public static String getCountryIsoByCode(String code) {
        DBCountryBean countryBean = getCountryByCode(code);
        if (countryBean != null) {
            return countryBean.getIso();
        }
        return null;
    }

    public static String getCountryNameByCode(String code) {
        DBCountryBean countryBean = getCountryByCode(code);
        if (countryBean != null) {
            return countryBean.getCountry_us();
        }
        return null;
    }

    /**
     * Matches the text anywhere in the English name or in the calling code, and sorts the rows by
     * Letters, so "1" matches every code that contains a 1. Returns null if the app has no
     * DaoSession yet.
     */
    public static List<DBCountryBean> inquireCountryCode(String codeName) {
        DaoSession daoSession = App.getDaoSession();
        if (daoSession == null) {
            return null;
        }
        DBCountryBeanDao dbCountryBeanDao  = daoSession.getDBCountryBeanDao();

        WhereCondition nameCond = DBCountryBeanDao.Properties.Country_us.like("%" + codeName + "%");
        WhereCondition codeCond = DBCountryBeanDao.Properties.CountryCode.like("%" + codeName + "%");
        QueryBuilder<DBCountryBean> queryBuilder = dbCountryBeanDao.queryBuilder().whereOr(nameCond,codeCond)
                .orderAsc(DBCountryBeanDao.Properties.Letters);
        return queryBuilder.build().list();
    }

    /**
     * Stored as JSON under one key, so getCurrentCountry reads back the last saved country. A null
     * argument is ignored, so the previous choice stays.
     */
    public static void saveCurrentCountry(DBCountryBean countryBean) {
        if (countryBean == null) {
            return;
        }
        SPUtils.putString(KEY_SAVE_CURRENT_COUNTRY, JSONObject.toJSONString(countryBean));
    }

    /**
     * Falls back in order: the saved JSON, then the country for the device ISO, then the row for
     * code "91". If parsing throws, the catch picks code "91", and the return in the finally block
     * gives that value. On success the parsed bean is returned.
     */
    public static DBCountryBean getCurrentCountry() {
        String countryBeanStr = SPUtils.getString(KEY_SAVE_CURRENT_COUNTRY);
        LogUtils.d(TAG, "getCurrentCountry countryStr = " + countryBeanStr);
        if (TextUtils.isEmpty(countryBeanStr)) {
            DBCountryBean countryBean = getCountryByIso(DeviceUtils.getCountryIso(App.getInstance()));
            LogUtils.d(TAG, "getCurrentCountry countryBean111 = " + countryBean);
            if (countryBean  == null){
                countryBean  = getCountryByCode("91");
            }
            return countryBean;
        }
        DBCountryBean countryBean = null;
        try{
            countryBean = JSONObject.parseObject(countryBeanStr, DBCountryBean.class);
        }catch (Exception e){
            countryBean = getCountryByCode("91");
            return countryBean;
        }finally {
            return countryBean;
        }
    }

    /**
     * True only for numbers typed in international form, starting with "+" or "00".
     */
    public static boolean readyInputCode(String num){
        if (TextUtils.isEmpty(num)){
            return false;
        }
        return num.startsWith("+") || num.startsWith("00");
    }

    /**
     * Tries leading digit runs from 4 down to 1 and keeps the first that DBHelper knows as a code.
     * For example, "+44 20-7946" becomes "44207946". "4420" and "442" are tried first, and if "44"
     * is the first known code, code becomes "44" and number becomes "207946". disNumber keeps the
     * input as typed.
     */
    public static NumberFabric extractNumFabric(String num){
        NumberFabric numberFabric = new NumberFabric();
        if (TextUtils.isEmpty(num)){
            return numberFabric;
        }
        numberFabric.setDisNumber(num);
        LogUtils.d(TAG, "num = " + num);
        // Local numbers keep their spaces and dashes and get no prefix or code.
        if (!num.startsWith("+") && !num.startsWith("00")){
            numberFabric.setNumber(num);
            return numberFabric;
        }
        String justNum = num.replace(" ", "").replace("-", "").trim();
        numberFabric.setPrefix("+");
        if (justNum.startsWith("00")){
            numberFabric.setPrefix("00");
            justNum = justNum.substring(2, justNum.length());
            LogUtils.d(TAG, "justNum = " + justNum);
        }
        // Drops the leading "+" and any other plus sign left among the digits.
        justNum = justNum.replace("+", "");
        int maxCodeLength = 4;
        // Caps the tried length at the digit count, so "+12" tries only "12" and then "1".
        if (justNum.length() < 4){
            maxCodeLength = justNum.length();
        }
        numberFabric.setNumber(justNum);
        for (int i = maxCodeLength; i >=1; i--){
            String code = justNum.substring(0, i);
            LogUtils.d(TAG, "code = " + code);
            if (DBHelper.hasCountryCode(code)){
                numberFabric.setCode(code);
                numberFabric.setNumber(justNum.substring(i, justNum.length()));
                return numberFabric;
            }
        }
        // When no code is known, code stays unset and number holds all the digits.
        return numberFabric;
    }
}
