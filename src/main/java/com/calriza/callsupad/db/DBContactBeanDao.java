/*
 * Maps DBContactBean to the DBCONTACT_BEAN table, using one column order for table creation,
 * binding and reading. bindValues writes the fields in Properties order, and readEntity reads them
 * back from off through off + 9. The key is the _id column: updateKeyAfterInsert copies the row id
 * returned by an insert into the bean. Table creation, binding and cursor reads all go through
 * DbUtil helpers.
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

public class DBContactBeanDao extends AbstractDao<DBContactBean, Long> {
    public static final String TABLENAME = "DBCONTACT_BEAN";

    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal, and it must match the argument
         * order in bindValues and the offset in readEntity, e.g. Letters is 7 and is read at off +
         * 7.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property ContactId = new Property(1, String.class, "contactId", false, "CONTACT_ID");
        public static final Property Name = new Property(2, String.class, "name", false, "NAME");
        public static final Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public static final Property Number = new Property(4, String.class, "number", false, "NUMBER");
        public static final Property DisplayNumber = new Property(5, String.class, "displayNumber", false, "DISPLAY_NUMBER");
        public static final Property Code = new Property(6, String.class, "code", false, "CODE");
        public static final Property Letters = new Property(7, String.class, "letters", false, "LETTERS");
        public static final Property Favorite = new Property(8, boolean.class, "favorite", false, "FAVORITE");
        public static final Property WeContact = new Property(9, boolean.class, "weContact", false, "WE_CONTACT");
    }

    public DBContactBeanDao(DaoConfig config) {
        super(config);
    }

    public DBContactBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        DbUtil.createTable(db, ifNotExists, TABLENAME, Properties.class);
    }

    public static void dropTable(Database db, boolean ifExists) {
        DbUtil.dropTable(db, ifExists, TABLENAME);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBContactBean e) {
        // Argument order must follow the Properties ordinals 0 to 9; swapping two would store each
        // field in the other's column.
        DbUtil.bind(stmt, e.getId(), e.getContactId(), e.getName(), e.getAvatar(), e.getNumber(), e.getDisplayNumber(), e.getCode(), e.getLetters(), e.getFavorite(), e.getWeContact());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBContactBean e) {
        // Wraps the platform statement so both bind paths share one column order.
        bindValues(new StandardDatabaseStatement(stmt), e);
    }

    @Override
    public Long readKey(Cursor c, int off) {
        // The key is the row's first column, at off itself.
        return DbUtil.lng(c, off);
    }

    @Override
    public DBContactBean readEntity(Cursor c, int off) {
        DBContactBean e = new DBContactBean();
        readEntity(c, e, off);
        return e;
    }

    @Override
    public void readEntity(Cursor c, DBContactBean e, int off) {
        e.setId(DbUtil.lng(c, off));
        e.setContactId(DbUtil.str(c, off + 1));
        e.setName(DbUtil.str(c, off + 2));
        e.setAvatar(DbUtil.str(c, off + 3));
        e.setNumber(DbUtil.str(c, off + 4));
        e.setDisplayNumber(DbUtil.str(c, off + 5));
        e.setCode(DbUtil.str(c, off + 6));
        e.setLetters(DbUtil.str(c, off + 7));
        e.setFavorite(DbUtil.bool(c, off + 8));
        e.setWeContact(DbUtil.bool(c, off + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(DBContactBean e, long rowId) {
        // Writes the row id into the bean so later updates and equals use it.
        e.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBContactBean e) {
        return e == null ? null : e.getId();
    }

    @Override
    public boolean hasKey(DBContactBean e) {
        return e.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows by key, not only insert them.
        return true;
    }
}
