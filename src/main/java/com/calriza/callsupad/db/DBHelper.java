/*
 * Static entry points over the DAO session that App hands out. They cover a one-time seed of the
 * country table from a bundled JSON resource, writes for contacts and numbers, and single-row
 * country lookups by name, dialing code or ISO. Each write or lookup returns early on null or
 * empty input before touching the session. The lookups read the rows that initializationCodeData
 * inserts, so they find nothing until it has run.
 */
package com.calriza.callsupad.db;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calriza.callsupad.App;
import com.calriza.callsupad.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DBHelper {

    /** Seeds the country table from res/raw/countries.json when the table is empty. */
    public static void initializationCodeData(Context context) {
        DBCountryBeanDao dao = App.getDaoSession().getDBCountryBeanDao();
        // Any existing row skips the whole seed, so the resource is read at most once per empty
        // table.
        if (dao.count() > 0) return;
        JSONArray array;
        try (InputStream in = context.getResources().openRawResource(R.raw.countries)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads the raw resource fully in 8192-byte chunks before decoding, so a multi-byte
            // UTF-8 character split across two chunks is still decoded intact.
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            array = JSON.parseArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A read failure surfaces as an unchecked exception, and the table stays empty.
            throw new IllegalStateException("countries.json unreadable", e);
        }
        List<DBCountryBean> countries = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JSONObject o = array.getJSONObject(i);
            DBCountryBean bean = new DBCountryBean();
            bean.setIso(o.getString("iso"));
            bean.setCountry_us(o.getString("name"));
            bean.setCountryCode(o.getString("code"));
            // Every entry needs a non-empty "name"; a missing or empty one throws here. Nothing is
            // inserted until after the loop, so in that case no country is stored at all.
            bean.setLetters(bean.getCountry_us().substring(0, 1).toUpperCase(Locale.ROOT));
            countries.add(bean);
        }
        // All countries go in one transaction.
        dao.insertInTx(countries);
    }

    public static void insertContact(List<DBContactBean> contacts) {
        if (contacts == null || contacts.isEmpty()) return;
        // Insert-or-replace overwrites any row that already has the same key.
        App.getDaoSession().getDBContactBeanDao().insertOrReplaceInTx(contacts);
    }

    public static void insertContact(DBContactBean contact) {
        if (contact == null) return;
        App.getDaoSession().getDBContactBeanDao().insertOrReplace(contact);
    }

    public static void updateContact(DBContactBean contact) {
        // Beans without a key were never stored, so there is nothing to update.
        if (contact == null || contact.getId() == null) return;
        App.getDaoSession().getDBContactBeanDao().update(contact);
    }

    public static void deleteContact(DBContactBean contact) {
        if (contact == null || contact.getId() == null) return;
        App.getDaoSession().getDBContactBeanDao().deleteByKey(contact.getId());
    }

    public static void insertNumber(DBMyNumberBean... numbers) {
        if (numbers == null || numbers.length == 0) return;
        App.getDaoSession().getDBMyNumberBeanDao().insertOrReplaceInTx(numbers);
    }

    public static void deleteNumber(DBMyNumberBean number) {
        if (number == null || number.getId() == null) return;
        // The bean's key is an Integer while the number DAO is keyed by Long, hence the widening.
        App.getDaoSession().getDBMyNumberBeanDao().deleteByKey(number.getId().longValue());
    }

    public static DBCountryBean inquireCountryByName(String name) {
        if (TextUtils.isEmpty(name)) return null;
        // Exact match on the stored English name; limit(1) with unique returns the first match or
        // null.
        return App.getDaoSession().getDBCountryBeanDao().queryBuilder()
                .where(DBCountryBeanDao.Properties.Country_us.eq(name)).limit(1).unique();
    }

    /** Codes shared by several countries (1, 7) give the one with the highest ISO: US, RU. */
    public static DBCountryBean inquireCountryByCode(String code) {
        if (TextUtils.isEmpty(code)) return null;
        return App.getDaoSession().getDBCountryBeanDao().queryBuilder()
                .where(DBCountryBeanDao.Properties.CountryCode.eq(code))
                .orderDesc(DBCountryBeanDao.Properties.Iso).limit(1).unique();
    }

    public static DBCountryBean inquireCountryByIso(String iso) {
        if (TextUtils.isEmpty(iso)) return null;
        // Input is upper-cased with Locale.ROOT, so "us" finds a row stored as "US"; rows stored
        // in lower case would never match.
        return App.getDaoSession().getDBCountryBeanDao().queryBuilder()
                .where(DBCountryBeanDao.Properties.Iso.eq(iso.toUpperCase(Locale.ROOT))).limit(1).unique();
    }

    public static boolean hasCountryCode(String code) {
        if (TextUtils.isEmpty(code)) return false;
        // Counts the rows with the code rather than loading one.
        return App.getDaoSession().getDBCountryBeanDao().queryBuilder()
                .where(DBCountryBeanDao.Properties.CountryCode.eq(code)).count() > 0;
    }
}
