/*
 * Maps DBRateBean objects to and from the DBRATE_BEAN table for greenDAO. The Properties ordinals
 * fix the column order that DbUtil.createTable emits. bindValues passes the getters in that order
 * to DbUtil.bind, and readEntity reads at off plus the same ordinals, so the three must change
 * together. All non-key columns are nullable TEXT read through DbUtil.str, so a NULL value
 * round-trips as null.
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

public class DBRateBeanDao extends AbstractDao<DBRateBean, Long> {
    public static final String TABLENAME = "DBRATE_BEAN";

    public static class Properties {
        /**
         * Declared as INTEGER PRIMARY KEY, which makes _id the SQLite rowid that
         * updateKeyAfterInsert copies back into the bean.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property GroupId = new Property(1, String.class, "groupId", false, "GROUP_ID");
        public static final Property Iso = new Property(2, String.class, "iso", false, "ISO");
        public static final Property Prefix = new Property(3, String.class, "prefix", false, "PREFIX");
        public static final Property Point = new Property(4, String.class, "point", false, "POINT");
        /**
         * The field keeps its underscore form in the bean's getter and setter names, and
         * DbUtil.bind and readEntity use them at position 5.
         */
        public static final Property Named_route_name = new Property(5, String.class, "named_route_name", false, "NAMED_ROUTE_NAME");
    }

    public DBRateBeanDao(DaoConfig config) {
        super(config);
    }

    public DBRateBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        DbUtil.createTable(db, ifNotExists, TABLENAME, Properties.class);
    }

    public static void dropTable(Database db, boolean ifExists) {
        DbUtil.dropTable(db, ifExists, TABLENAME);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBRateBean e) {
        // Slots 1 to 6 follow the ordinals. A null id stays unbound, so an insert gets a new
        // rowid.
        DbUtil.bind(stmt, e.getId(), e.getGroupId(), e.getIso(), e.getPrefix(), e.getPoint(), e.getNamed_route_name());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBRateBean e) {
        bindValues(new StandardDatabaseStatement(stmt), e);
    }

    @Override
    public Long readKey(Cursor c, int off) {
        return DbUtil.lng(c, off);
    }

    @Override
    public DBRateBean readEntity(Cursor c, int off) {
        DBRateBean e = new DBRateBean();
        readEntity(c, e, off);
        return e;
    }

    @Override
    public void readEntity(Cursor c, DBRateBean e, int off) {
        // The key is read first at off, and each later column at off plus its ordinal.
        e.setId(DbUtil.lng(c, off));
        e.setGroupId(DbUtil.str(c, off + 1));
        e.setIso(DbUtil.str(c, off + 2));
        e.setPrefix(DbUtil.str(c, off + 3));
        e.setPoint(DbUtil.str(c, off + 4));
        e.setNamed_route_name(DbUtil.str(c, off + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(DBRateBean e, long rowId) {
        // Stores the assigned rowid in the bean so later updates and deletes can find the row.
        e.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBRateBean e) {
        // Returns null both for a null entity and for one not yet inserted.
        return e == null ? null : e.getId();
    }

    @Override
    public boolean hasKey(DBRateBean e) {
        return e.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
