/*
 * Maps DBRecordBean call records to and from the DBRECORD_BEAN table for greenDAO. The Properties
 * ordinals set the column order used by DbUtil.createTable, the bind slots in bindValues and the
 * cursor offsets in readEntity, so all three must be edited together. The long, int and boolean
 * fields become NOT NULL INTEGER columns, while the strings and the id stay nullable.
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

public class DBRecordBeanDao extends AbstractDao<DBRecordBean, Long> {
    public static final String TABLENAME = "DBRECORD_BEAN";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Number = new Property(1, String.class, "number", false, "NUMBER");
        public static final Property DisplayNumber = new Property(2, String.class, "displayNumber", false, "DISPLAY_NUMBER");
        public static final Property MyNumber = new Property(3, String.class, "myNumber", false, "MY_NUMBER");
        public static final Property CallDate = new Property(4, String.class, "callDate", false, "CALL_DATE");
        /**
         * long.class is primitive, so the column is INTEGER NOT NULL; EndTiming and CallStatus are
         * built the same way.
         */
        public static final Property CallTiming = new Property(5, long.class, "callTiming", false, "CALL_TIMING");
        public static final Property EndTiming = new Property(6, long.class, "endTiming", false, "END_TIMING");
        public static final Property CallStatus = new Property(7, int.class, "callStatus", false, "CALL_STATUS");
        /**
         * boolean.class is neither String nor Double, so DbUtil makes it INTEGER, and NOT NULL
         * because it is primitive.
         */
        public static final Property Connect = new Property(8, boolean.class, "connect", false, "CONNECT");
        public static final Property RoomId = new Property(9, String.class, "roomId", false, "ROOM_ID");
    }

    public DBRecordBeanDao(DaoConfig config) {
        super(config);
    }

    public DBRecordBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        DbUtil.createTable(db, ifNotExists, TABLENAME, Properties.class);
    }

    public static void dropTable(Database db, boolean ifExists) {
        DbUtil.dropTable(db, ifExists, TABLENAME);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBRecordBean e) {
        // e.getConnect() autoboxes to Boolean, which DbUtil.bind writes as 1 or 0. The long and
        // int timings box to Long and Integer and are bound through bindLong.
        DbUtil.bind(stmt, e.getId(), e.getNumber(), e.getDisplayNumber(), e.getMyNumber(), e.getCallDate(), e.getCallTiming(), e.getEndTiming(), e.getCallStatus(), e.getConnect(), e.getRoomId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBRecordBean e) {
        bindValues(new StandardDatabaseStatement(stmt), e);
    }

    @Override
    public Long readKey(Cursor c, int off) {
        return DbUtil.lng(c, off);
    }

    @Override
    public DBRecordBean readEntity(Cursor c, int off) {
        DBRecordBean e = new DBRecordBean();
        readEntity(c, e, off);
        return e;
    }

    @Override
    public void readEntity(Cursor c, DBRecordBean e, int off) {
        e.setId(DbUtil.lng(c, off));
        e.setNumber(DbUtil.str(c, off + 1));
        e.setDisplayNumber(DbUtil.str(c, off + 2));
        e.setMyNumber(DbUtil.str(c, off + 3));
        e.setCallDate(DbUtil.str(c, off + 4));
        // getLong is used directly because CALL_TIMING and END_TIMING are NOT NULL columns.
        e.setCallTiming(c.getLong(off + 5));
        e.setEndTiming(c.getLong(off + 6));
        e.setCallStatus(c.getInt(off + 7));
        // DbUtil.bool turns NULL into false and any non-zero value into true, matching the 1/0
        // written by bind.
        e.setConnect(DbUtil.bool(c, off + 8));
        e.setRoomId(DbUtil.str(c, off + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(DBRecordBean e, long rowId) {
        // Copies the SQLite rowid into the bean; _id is that rowid because it is INTEGER PRIMARY
        // KEY.
        e.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBRecordBean e) {
        return e == null ? null : e.getId();
    }

    @Override
    public boolean hasKey(DBRecordBean e) {
        return e.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
