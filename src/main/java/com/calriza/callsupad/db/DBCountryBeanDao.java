/*
 * Maps DBCountryBean to the DBCOUNTRY_BEAN table through greenDAO's AbstractDao, keyed by the long
 * row id. The Properties ordinals fix the column order. bindValues and readEntity must follow that
 * same order, and readEntity adds each ordinal to the cursor offset it is given. Inserts write the
 * new row id back into the bean through updateKeyAfterInsert, and getKey and hasKey read it from
 * there.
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

public class DBCountryBeanDao extends AbstractDao<DBCountryBean, Long> {
    public static final String TABLENAME = "DBCOUNTRY_BEAN";

    /**
     * Ordinal 0 is the primary key column "_id". The ordinals here match the offsets used in
     * readEntity and the argument order in bindValues, so adding or moving a column means changing
     * all three together.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Iso = new Property(1, String.class, "iso", false, "ISO");
        public static final Property Country_us = new Property(2, String.class, "country_us", false, "COUNTRY_US");
        public static final Property CountryCode = new Property(3, String.class, "countryCode", false, "COUNTRY_CODE");
        public static final Property Letters = new Property(4, String.class, "letters", false, "LETTERS");
    }

    public DBCountryBeanDao(DaoConfig config) {
        super(config);
    }

    public DBCountryBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        DbUtil.createTable(db, ifNotExists, TABLENAME, Properties.class);
    }

    public static void dropTable(Database db, boolean ifExists) {
        DbUtil.dropTable(db, ifExists, TABLENAME);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBCountryBean e) {
        // Arguments go in Properties ordinal order, id first.
        DbUtil.bind(stmt, e.getId(), e.getIso(), e.getCountry_us(), e.getCountryCode(), e.getLetters());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBCountryBean e) {
        // The platform statement is wrapped so both overloads share the one binding routine above.
        bindValues(new StandardDatabaseStatement(stmt), e);
    }

    @Override
    public Long readKey(Cursor c, int off) {
        return DbUtil.lng(c, off);
    }

    @Override
    public DBCountryBean readEntity(Cursor c, int off) {
        DBCountryBean e = new DBCountryBean();
        readEntity(c, e, off);
        return e;
    }

    @Override
    public void readEntity(Cursor c, DBCountryBean e, int off) {
        e.setId(DbUtil.lng(c, off));
        e.setIso(DbUtil.str(c, off + 1));
        e.setCountry_us(DbUtil.str(c, off + 2));
        e.setCountryCode(DbUtil.str(c, off + 3));
        e.setLetters(DbUtil.str(c, off + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(DBCountryBean e, long rowId) {
        e.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBCountryBean e) {
        return e == null ? null : e.getId();
    }

    @Override
    public boolean hasKey(DBCountryBean e) {
        // Unlike getKey, this dereferences the entity, so it needs a non-null argument.
        return e.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
