/*
 * Builds raw SQL strings over the app's record, message, contact, rate, voicemail and
 * number-setting tables, for callers to execute. Values are placed inside quoted literals. The
 * search texts used in LIKE patterns have % and _ escaped with a backslash, and their quotes are
 * rewritten. Other values pass through quote.
 */
package com.calriza.callsupad.utils;

public class SqlUtils {

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String quote(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * One row per number, call date and own number, newest first, capped at 1000 rows. Each row
     * carries its contact, its call count in c.count and its number settings from d. A mode of 1
     * keeps only records with CALL_STATUS = 1.
     */
    public static String inquireRecordSql(String key, int mode) {
        if (key == null) {
            key = "";
        }
        // With ESCAPE '\' in the query, "50%" matches a literal percent sign instead of acting as
        // a wildcard.
        key = key.replace("%", "\\%");
        key = key.replace("_", "\\_");
        //处理单引号
        key = key.replace("'", "'||'''");

        // The quote rewrite closes the literal and concatenates a quote. For key a'b, the pattern
        // becomes '%a'||'''b%', which SQLite reads as %a'b%.
        String sql = "SELECT " +
                "     b._id bid, " +
                "        b.name, " +
                "        b.AVATAR, " +
                "        a.* , " +
                "        c.count, " +
                "        d._id did, " +
                "        d.MUTE, " +
                "        d.BLACK, " +
                "        d.TOP, " +
                "        d.HIDE " +
                "  FROM " +
                " ( SELECT * FROM DBRECORD_BEAN WHERE " + (mode == 1 ? " CALL_STATUS = 1 AND " : "") + " NUMBER LIKE '%%' GROUP BY NUMBER, CALL_DATE, MY_NUMBER ORDER BY CALL_TIMING DESC ) a " +
                "  LEFT JOIN DBCONTACT_BEAN b ON a.NUMBER = b.NUMBER " +
                "  LEFT JOIN " +
                " ( SELECT NUMBER, CALL_DATE, MY_NUMBER, COUNT( 1 ) count FROM DBRECORD_BEAN GROUP BY NUMBER, CALL_DATE, MY_NUMBER ) c " +
                "  ON a.NUMBER = c.NUMBER AND a.CALL_DATE IS c.CALL_DATE AND a.MY_NUMBER IS c.MY_NUMBER " +
                "   LEFT JOIN DBNUM_FUNCTION_BEAN d ON a.NUMBER = d.REAL_NUMBER " +
                " WHERE " +
                " a.DISPLAY_NUMBER LIKE '%" + key + "%' ESCAPE '\\' " +
                "  OR b.NAME LIKE '%" + key + "%' ESCAPE '\\' " +
                "  GROUP BY " +
                " a.NUMBER, " +
                " a.CALL_DATE, " +
                " a.MY_NUMBER " +
                "  ORDER BY " +
                " a.CALL_TIMING DESC " +
                "  LIMIT 1000";

        LogUtils.d("RecordManage", "sql = " + sql);
        return sql;
    }

    /**
     * For the given ISO, keeps one rate row per POINT and NAMED_ROUTE_NAME pair, namely the row
     * with the highest _id.
     */
    public static String inquireRateByIsoSql(String iso) {
        String sql = "SELECT " +
                " a._id, " +
                " a.GROUP_ID, " +
                " a.ISO, " +
                " a.PREFIX, " +
                " a.POINT, " +
                " a.NAMED_ROUTE_NAME " +
                " FROM " +
                " DBRATE_BEAN a " +
                " WHERE " +
                " _id IN ( " +
                " SELECT " +
                " max( _id ) id " +
                " FROM " +
                " DBRATE_BEAN " +
                " WHERE " +
                " ISO = '" + quote(iso) + "' GROUP BY " +
                " POINT, " +
                " NAMED_ROUTE_NAME)";
        return sql;
    }

    /**
     * Gives one row per conversation (H_NUM) for userSip, with c.count holding its unread messages.
     * The CASE puts TOP = '1' rows first by DATE, since all other rows sort as 1, then orders
     * everything by DATE.
     */
    public static String inquireSmsByNameOrNumSql(String nameOrNum, String userSip, boolean hide) {
        if (nameOrNum == null) {
            nameOrNum = "";
        }
        // The same escaping as in inquireRecordSql, so "_" or "'" in a name matches literally.
        nameOrNum = nameOrNum.replace("%", "\\%");
        nameOrNum = nameOrNum.replace("_", "\\_");
        //处理单引号
        nameOrNum = nameOrNum.replace("'", "'||'''");
        LogUtils.e("nameOrNum = " + nameOrNum);
        String sql = "SELECT " +
                " b._id bid, " +
                " b.name, " +
                " b.AVATAR, " +
                " a.* , " +
                " c.count, " +
                " d._id did, " +
                " d.MUTE, " +
                " d.BLACK, " +
                " d.TOP, " +
                " d.HIDE " +
                " FROM " +
                " ( SELECT * FROM DBMESSAGE_BEAN WHERE USER_SIP = '" + quote(userSip) + "' AND H_NUM LIKE '%%' GROUP BY H_NUM ORDER BY DATE DESC ) a " +
                " LEFT JOIN DBCONTACT_BEAN b ON a.H_NUM = b.NUMBER " +
                " LEFT JOIN " +
                " ( SELECT H_NUM, COUNT( 1 ) count FROM DBMESSAGE_BEAN WHERE read = 0 GROUP BY H_NUM ) c ON a.H_NUM = c.H_NUM " +
                " LEFT JOIN DBNUM_FUNCTION_BEAN d ON a.H_NUM = d.REAL_NUMBER " +
                " AND d.USER_SIP = '" + quote(userSip) + "' " +
                " WHERE " + (hide ? "( d.HIDE <> 1 " +
                "  OR d.HIDE IS NULL ) " +
                " AND " : "") +
                " ( a.H_DIS_NUM LIKE '%" + nameOrNum + "%' ESCAPE '\\' " +
                " OR b.NAME LIKE '%" + nameOrNum + "%' ESCAPE '\\' ) " +
                " GROUP BY " +
                " a.H_NUM " +
                " ORDER BY " +
                " CASE " +
                " WHEN TOP = '1' THEN " +
                " DATE ELSE 1 " +
                " END DESC, " +
                " DATE DESC";
        return sql;
    }

    /**
     * Marks only the unread messages of one conversation of userSip as read.
     */
    public static String setSmsReadByNumSql(String hNum, String userSip) {
        String sql = "UPDATE DBMESSAGE_BEAN " +
                "  SET READ = '1' " +
                "  WHERE " +
                " H_NUM = '" + quote(hNum) + "' AND READ = '0' AND USER_SIP = '" + quote(userSip) + "'";
        return sql;
    }

    /**
     * Deletes every message in the conversation hNum for this user, read or not.
     */
    public static String deleteMessageByHNumSql(String hNum, String userSip) {
        String sql = "DELETE FROM DBMESSAGE_BEAN WHERE H_NUM = '" + quote(hNum) + "' AND USER_SIP = '" + quote(userSip) + "'";
        return sql;
    }

    /**
     * One row per REAL_NUMBER for this SIP, matched by a substring of PHONE_NUMBER or of the
     * contact name.
     */
    public static String inquireVoiceMail(String phoneNumber, String userSip) {
        String sql = "SELECT " +
                " b._id bid, " +
                " b.name, " +
                " b.AVATAR, " +
                " a.* " +
                "FROM ( SELECT * FROM DBVOICE_MAIL_BEAN WHERE SIP = '" + quote(userSip) + "' AND REAL_NUMBER LIKE '%%' GROUP BY REAL_NUMBER ) a " +
                "LEFT JOIN DBCONTACT_BEAN b ON a.REAL_NUMBER = b.NUMBER " +
                "WHERE a.PHONE_NUMBER LIKE '%" + quote(phoneNumber) + "%' " +
                " OR b.NAME LIKE '%" + quote(phoneNumber) + "%'";
        return sql;
    }

    /**
     * Clears BLACK for every number of this user. resetMuteSql does the same for MUTE.
     */
    public static String resetBlockSql(String userSip) {
        String sql = "UPDATE DBNUM_FUNCTION_BEAN SET BLACK = '0' WHERE USER_SIP = '" + quote(userSip) + "'";
        return sql;
    }

    public static String resetMuteSql(String userSip) {
        String sql = "UPDATE DBNUM_FUNCTION_BEAN SET MUTE = '0' WHERE USER_SIP = '" + quote(userSip) + "'";
        return sql;
    }

    /**
     * Counts today's records whose END_TIMING minus CALL_TIMING is below duration, in the units
     * those columns hold.
     */
    public static String reqTodayLowFrequencyCount(int duration, String today){
        String sql = "SELECT COUNT(*)  FROM DBRECORD_BEAN  WHERE (END_TIMING-CALL_TIMING)<" + duration + " AND CALL_DATE = '" + quote(today) + "'";
        return sql;
    }

    /**
     * Among the newest limit records for this number today, it counts those with CONNECT = 0.
     */
    public static String reqSameNumberCount(String number, int limit, String today){
        String sql = "SELECT " +
                " COUNT( * )  " +
                "  FROM " +
                " ( SELECT * FROM DBRECORD_BEAN " +
                "WHERE NUMBER = '" + quote(number) + "' AND CALL_DATE='" + quote(today) + "' " +
                "ORDER BY CALL_TIMING DESC LIMIT '" + limit + "' ) a  " +
                "  WHERE " +
                " CONNECT = 0";
        return sql;
    }
}
