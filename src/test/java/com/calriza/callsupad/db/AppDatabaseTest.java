/*
 * Robolectric tests that check the app database through App's DAO session, DBHelper and the raw
 * SQL strings SqlUtils builds. Each test writes fixture rows, either through DBHelper or through
 * the helpers message, record and hide, which insert straight into the message, call record and
 * number-function DAOs. It then reads the rows back with greenDAO loads or raw cursors. count
 * reduces a query to one number and rows to a space-joined list of H_NUM values.
 */
package com.calriza.callsupad.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.calriza.callsupad.App;
import com.calriza.callsupad.utils.SqlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** App.onCreate opens calls_up_ad.db, creates every table and seeds the countries; the rules SqlUtils and the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    /**
     * Reads column 0 of the first row, so the SQL must yield at least one row; a COUNT(*) always
     * does. The try block closes the cursor even when an assertion fails.
     */
    private static long count(String sql) {
        try (Cursor c = App.getDaoSession().getDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void appStartsWithEveryTableAndTheCountriesSeeded() {
        assertNotNull(App.getInstance());
        String[] tables = {"DBCONTACT_BEAN", "DBCOUNTRY_BEAN", "DBMESSAGE_BEAN", "DBMY_NUMBER_BEAN", "DBNUM_FUNCTION_BEAN",
                "DBORDER_RECORD_BEAN", "DBRATE_BEAN", "DBRECORD_BEAN", "DBSTATE_BEAN"};
        for (String t : tables) {
            // Each table name is spliced into the query and reused as the assertion message, so a
            // failure names the missing table.
            assertEquals(t, 1, count("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='" + t + "'"));
        }
        long countries = App.getDaoSession().getDBCountryBeanDao().count();
        // More than 200 rows shows the seed ran; the exact number is not pinned.
        assertTrue(countries > 200);
        DBHelper.initializationCodeData(App.getInstance());
        // Running the seeding again must leave the count as it was, so repeated app starts do not
        // duplicate countries.
        assertEquals("seeding twice adds nothing", countries, App.getDaoSession().getDBCountryBeanDao().count());
        // A lower-case "gb" finds the row whose ISO reads back as "GB" two lines down.
        DBCountryBean gb = DBHelper.inquireCountryByIso("gb");
        assertEquals("44", gb.getCountryCode());
        assertEquals("GB", DBHelper.inquireCountryByName(gb.getCountry_us()).getIso());
        assertEquals("US", DBHelper.inquireCountryByCode("1").getIso());
        assertFalse(DBHelper.hasCountryCode("999"));
    }

    @Test
    public void contactsAreInsertedReplacedUpdatedAndDeleted() {
        DBContactBean c = new DBContactBean();
        c.setName("Ann");
        c.setNumber("15550001");
        DBHelper.insertContact(c);
        assertNotNull(c.getId());
        c.setName("Anna");
        // The bean now carries the id from the first insert, so the second insert replaces the row
        // instead of adding one, leaving a count of 1.
        DBHelper.insertContact(c);
        assertEquals(1, App.getDaoSession().getDBContactBeanDao().count());
        c.setFavorite(true);
        DBHelper.updateContact(c);
        // Clearing the session drops its cached entities, so the load below reads from the
        // database rather than handing back c itself; without it the checks would prove nothing
        // about what was stored.
        App.getDaoSession().clear();
        DBContactBean read = App.getDaoSession().getDBContactBeanDao().load(c.getId());
        assertEquals("Anna", read.getName());
        assertTrue(read.getFavorite());
        DBHelper.deleteContact(read);
        assertNull(App.getDaoSession().getDBContactBeanDao().load(c.getId()));
    }

    @Test
    public void conversationQueryGivesOneRowPerCounterpartWithUnreadCountAndContactName() {
        DBContactBean c = new DBContactBean();
        c.setName("Bob");
        c.setNumber("15550002");
        DBHelper.insertContact(c);
        // Fixture: two unread messages with Bob's number, one read message with 15550003, and one
        // message owned by another user that must never show for "me".
        message("me", "15550002", false, 1);
        message("me", "15550002", false, 2);
        message("me", "15550003", true, 3);
        message("other", "15550009", false, 4);
        // Empty search for user "me" gives one row per counterpart, so the two Bob messages
        // collapse to one row. 15550003 (date 3) comes before Bob (newest date 2).
        try (Cursor cur = App.getDaoSession().getDatabase().rawQuery(SqlUtils.inquireSmsByNameOrNumSql("", "me", true), null)) {
            assertEquals(2, cur.getCount());
            cur.moveToFirst();
            assertEquals("15550003", cur.getString(cur.getColumnIndex("H_NUM")));
            cur.moveToNext();
            assertEquals("Bob", cur.getString(cur.getColumnIndex("NAME")));
            // The count column holds unread messages: both of Bob's.
            assertEquals(2, cur.getInt(cur.getColumnIndex("count")));
        }
        // Hidden: Bob's conversation, whatever matches; shown ones only where the search matches.
        hide("15550002", true);
        hide("15550003", false);
        assertEquals("15550003", rows(SqlUtils.inquireSmsByNameOrNumSql("", "me", true)));
        assertEquals("", rows(SqlUtils.inquireSmsByNameOrNumSql("Bob", "me", true)));
        assertEquals("", rows(SqlUtils.inquireSmsByNameOrNumSql("999", "me", true)));
        // With the last argument false, the search for Bob returns his hidden conversation and
        // leaves out 15550003, which does not match.
        assertEquals("15550002", rows(SqlUtils.inquireSmsByNameOrNumSql("Bob", "me", false)));
        App.getDaoSession().getDatabase().execSQL(SqlUtils.setSmsReadByNumSql("15550002", "me"));
        // The statement marks every message with Bob's number for "me" as read.
        assertEquals(0, count("SELECT COUNT(*) FROM DBMESSAGE_BEAN WHERE READ = 0 AND H_NUM = '15550002'"));
        App.getDaoSession().getDatabase().execSQL(SqlUtils.deleteMessageByHNumSql("15550002", "me"));
        // Deleting Bob's two messages leaves 15550003's and the other user's.
        assertEquals(2, App.getDaoSession().getDBMessageBeanDao().count());
    }

    private static void hide(String number, boolean hide) {
        DBNumFunctionBean f = new DBNumFunctionBean();
        f.setRealNumber(number);
        f.setUserSip("me");
        f.setHide(hide);
        App.getDaoSession().getDBNumFunctionBeanDao().insert(f);
    }

    /**
     * Joins H_NUM values in cursor order with single spaces; no rows gives "".
     */
    private static String rows(String sql) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = App.getDaoSession().getDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) sb.append(sb.length() == 0 ? "" : " ").append(c.getString(c.getColumnIndex("H_NUM")));
        }
        return sb.toString();
    }

    /**
     * The display number copies hNum, and the content includes the date so each row differs. The
     * date argument becomes epoch milliseconds, so 1 to 4 set the order.
     */
    private static void message(String sip, String hNum, boolean read, long date) {
        DBMessageBean m = new DBMessageBean();
        m.setUserSip(sip);
        m.setHNum(hNum);
        m.setHDisNum(hNum);
        m.setContent("hi " + date);
        m.setRead(read);
        m.setDate(new Date(date));
        App.getDaoSession().getDBMessageBeanDao().insert(m);
    }

    @Test
    public void callRulesCountTodaysShortCallsAndUnansweredNewestCalls_historyCountsPerDay() {
        // Durations are 5, 90, 1 and 2; only the second call connected, and the last is on the
        // previous day.
        record("100", 0, 5, false, "2026-01-01");
        record("100", 10, 100, true, "2026-01-01");
        record("100", 200, 201, false, "2026-01-01");
        record("100", 300, 302, false, "2025-12-31");
        // Of today's calls, the two latest start at 200 (not connected) and 10 (connected), giving
        // 1. With three, the call at 0 is added, giving 2.
        assertEquals("newest two today: one not connected", 1, count(SqlUtils.reqSameNumberCount("100", 2, "2026-01-01")));
        assertEquals(2, count(SqlUtils.reqSameNumberCount("100", 3, "2026-01-01")));
        // Today's durations 5, 90 and 1 give two calls under the limit of 10; the previous day's
        // call is ignored.
        assertEquals("today's calls under 10 ms", 2, count(SqlUtils.reqTodayLowFrequencyCount(10, "2026-01-01")));
        try (Cursor c = App.getDaoSession().getDatabase().rawQuery(SqlUtils.inquireRecordSql("", 0), null)) {
            StringBuilder days = new StringBuilder();
            while (c.moveToNext()) days.append(c.getString(c.getColumnIndex("CALL_DATE"))).append("=").append(c.getInt(c.getColumnIndex("count"))).append(" ");
            // Records are grouped per CALL_DATE with a count, oldest day first; the builder leaves
            // a trailing space.
            assertEquals("2025-12-31=1 2026-01-01=3 ", days.toString());
        }
    }

    private static void record(String number, long start, long end, boolean connect, String date) {
        DBRecordBean r = new DBRecordBean();
        r.setNumber(number);
        r.setDisplayNumber(number);
        r.setCallTiming(start);
        r.setEndTiming(end);
        r.setConnect(connect);
        r.setCallDate(date);
        App.getDaoSession().getDBRecordBeanDao().insert(r);
    }
}
