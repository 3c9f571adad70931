/*
 * Maps DBStateBean objects to and from the DBSTATE_BEAN table for greenDAO. Properties gives each
 * column an ordinal. DbUtil.createTable orders the table by it, bindValues binds the getters at
 * slot ordinal + 1, and readEntity reads at off + ordinal. All four data columns are nullable
 * TEXT, and the _id key is copied back into the bean after insert.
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

public class DBStateBeanDao extends AbstractDao<DBStateBean, Long> {
    public static final String TABLENAME = "DBSTATE_BEAN";

    public static class Properties {
        /**
         * Marked primary key, so DbUtil declares _id as INTEGER PRIMARY KEY, the SQLite rowid.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Iso = new Property(1, String.class, "iso", false, "ISO");
        public static final Property Code = new Property(2, String.class, "code", false, "CODE");
        public static final Property Initial = new Property(3, String.class, "initial", false, "INITIAL");
        public static final Property Name = new Property(4, String.class, "name", false, "NAME");
    }

    public DBStateBeanDao(DaoConfig config) {
        super(config);
    }

    public DBStateBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        DbUtil.createTable(db, ifNotExists, TABLENAME, Properties.class);
    }

    public static void dropTable(Database db, boolean ifExists) {
        DbUtil.dropTable(db, ifExists, TABLENAME);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBStateBean e) {
        // For example, a bean built with the four-argument constructor binds nothing in slot 1 and
        // its strings in slots 2 to 5, so the insert gets a fresh _id.
        DbUtil.bind(stmt, e.getId(), e.getIso(), e.getCode(), e.getInitial(), e.getName());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBStateBean e) {
        bindValues(new StandardDatabaseStatement(stmt), e);
    }

    @Override
    public Long readKey(Cursor c, int off) {
        return DbUtil.lng(c, off);
    }

    @Override
    public DBStateBean readEntity(Cursor c, int off) {
        DBStateBean e = new DBStateBean();
        readEntity(c, e, off);
        return e;
    }

    @Override
    public void readEntity(Cursor c, DBStateBean e, int off) {
        // Offsets follow the ordinals, so this works whether the cursor's columns start at 0 or
        // further right.
        e.setId(DbUtil.lng(c, off));
        e.setIso(DbUtil.str(c, off + 1));
        e.setCode(DbUtil.str(c, off + 2));
        e.setInitial(DbUtil.str(c, off + 3));
        e.setName(DbUtil.str(c, off + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(DBStateBean e, long rowId) {
        // The rowid from the insert becomes the bean's id, which hasKey and getKey then report.
        e.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBStateBean e) {
        return e == null ? null : e.getId();
    }

    @Override
    public boolean hasKey(DBStateBean e) {
        return e.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
