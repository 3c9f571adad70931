/*
 * Maps DBMessageBean to the DBMESSAGE_BEAN table via greenDAO's AbstractDao, with the long row id
 * as key. Properties fixes fifteen columns by ordinal. bindValues sends bean values in that order
 * and readEntity reads them back at the cursor offset plus the ordinal, so the three must change
 * together. Table creation and removal and the value conversions go through DbUtil.
 */
package com.calriza.callsupad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

public class DBMessageBeanDao extends AbstractDao<DBMessageBean, Long> {
    public static final String TABLENAME = "DBMESSAGE_BEAN";

    /**
     * Ordinal 0 is the "_id" primary key. Date is declared with java.util.Date, and the booleans
     * and ints with primitive types, matching the bean's getters.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property MNum = new Property(1, String.class, "mNum", false, "M_NUM");
        public static final Property HCode = new Property(2, String.class, "hCode", false, "H_CODE");
        public static final Property HNum = new Property(3, String.class, "hNum", false, "H_NUM");
        public static final Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public static final Property NetPath = new Property(5, String.class, "netPath", false, "NET_PATH");
        public static final Property Status = new Property(6, int.class, "status", false, "STATUS");
        public static final Property Read = new Property(7, boolean.class, "read", false, "READ");
        public static final Property Mine = new Property(8, boolean.class, "mine", false, "MINE");
        public static final Property MsgType = new Property(9, int.class, "msgType", false, "MSG_TYPE");
        public static final Property LocalPath = new Property(10, String.class, "localPath", false, "LOCAL_PATH");
        public static final Property Attach = new Property(11, String.class, "attach", false, "ATTACH");
        public static final Property Date = new Property(12, Date.class, "date", false, "DATE");
        public static final Property UserSip = new Property(13, String.class, "userSip", false, "USER_SIP");
        public static final Property HDisNum = new Property(14, String.class, "hDisNum", false, "H_DIS_NUM");
    }

    public DBMessageBeanDao(DaoConfig config) {
        super(config);
    }

    public DBMessageBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists lets this run against a database that already has the table.
        DbUtil.createTable(db, ifNotExists, TABLENAME, Properties.class);
    }

    public static void dropTable(Database db, boolean ifExists) {
        DbUtil.dropTable(db, ifExists, TABLENAME);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBMessageBean e) {
        // Fifteen values in ordinal order; status and msgType are passed as ints, and read and
        // mine as booleans.
        DbUtil.bind(stmt, e.getId(), e.getMNum(), e.getHCode(), e.getHNum(), e.getContent(), e.getNetPath(), e.getStatus(), e.getRead(), e.getMine(), e.getMsgType(), e.getLocalPath(), e.getAttach(), e.getDate(), e.getUserSip(), e.getHDisNum());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBMessageBean e) {
        bindValues(new StandardDatabaseStatement(stmt), e);
    }

    @Override
    public Long readKey(Cursor c, int off) {
        // The key is the long in the first column of the row's slice, at off.
        return DbUtil.lng(c, off);
    }

    @Override
    public DBMessageBean readEntity(Cursor c, int off) {
        DBMessageBean e = new DBMessageBean();
        readEntity(c, e, off);
        return e;
    }

    @Override
    public void readEntity(Cursor c, DBMessageBean e, int off) {
        // With off 0, the id is column 0, the content column 4, the date column 12 and hDisNum
        // column 14.
        e.setId(DbUtil.lng(c, off));
        e.setMNum(DbUtil.str(c, off + 1));
        e.setHCode(DbUtil.str(c, off + 2));
        e.setHNum(DbUtil.str(c, off + 3));
        e.setContent(DbUtil.str(c, off + 4));
        e.setNetPath(DbUtil.str(c, off + 5));
        // The two int columns are read with Cursor.getInt directly rather than through DbUtil.
        e.setStatus(c.getInt(off + 6));
        e.setRead(DbUtil.bool(c, off + 7));
        e.setMine(DbUtil.bool(c, off + 8));
        e.setMsgType(c.getInt(off + 9));
        e.setLocalPath(DbUtil.str(c, off + 10));
        e.setAttach(DbUtil.str(c, off + 11));
        e.setDate(DbUtil.date(c, off + 12));
        e.setUserSip(DbUtil.str(c, off + 13));
        e.setHDisNum(DbUtil.str(c, off + 14));
    }

    @Override
    protected final Long updateKeyAfterInsert(DBMessageBean e, long rowId) {
        // Keeps the bean's id in step with the row just inserted and returns it as the key.
        e.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBMessageBean e) {
        return e == null ? null : e.getId();
    }

    @Override
    public boolean hasKey(DBMessageBean e) {
        // Needs a non-null entity, unlike getKey, which returns null for a null one.
        return e.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
