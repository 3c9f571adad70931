/*
 * Maps DBNumFunctionBean to the DBNUM_FUNCTION_BEAN table through greenDAO's AbstractDao, keyed by
 * the long row id. Properties fixes eleven columns by ordinal. bindValues writes the bean in that
 * order, and readEntity reads it back at the cursor offset plus the ordinal. Inserts copy the new
 * row id into the bean, which getKey and hasKey then read.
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

public class DBNumFunctionBeanDao extends AbstractDao<DBNumFunctionBean, Long> {
    public static final String TABLENAME = "DBNUM_FUNCTION_BEAN";

    /**
     * Ordinal 0 is the "_id" key, and ordinals 6 to 10 are the five flags, in the same order
     * bindValues and readEntity use them.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property RealNumber = new Property(1, String.class, "realNumber", false, "REAL_NUMBER");
        public static final Property DisNumber = new Property(2, String.class, "disNumber", false, "DIS_NUMBER");
        public static final Property Code = new Property(3, String.class, "code", false, "CODE");
        public static final Property Prefix = new Property(4, String.class, "prefix", false, "PREFIX");
        public static final Property UserSip = new Property(5, String.class, "userSip", false, "USER_SIP");
        public static final Property Mute = new Property(6, boolean.class, "mute", false, "MUTE");
        public static final Property Black = new Property(7, boolean.class, "black", false, "BLACK");
        public static final Property Top = new Property(8, boolean.class, "top", false, "TOP");
        public static final Property Hide = new Property(9, boolean.class, "hide", false, "HIDE");
        public static final Property Delete = new Property(10, boolean.class, "delete", false, "DELETE");
    }

    public DBNumFunctionBeanDao(DaoConfig config) {
        super(config);
    }

    public DBNumFunctionBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // Delegates to DbUtil with this table name and the column list in Properties.
        DbUtil.createTable(db, ifNotExists, TABLENAME, Properties.class);
    }

    public static void dropTable(Database db, boolean ifExists) {
        DbUtil.dropTable(db, ifExists, TABLENAME);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBNumFunctionBean e) {
        // Eleven values in ordinal order, id first and the delete flag last.
        DbUtil.bind(stmt, e.getId(), e.getRealNumber(), e.getDisNumber(), e.getCode(), e.getPrefix(), e.getUserSip(), e.getMute(), e.getBlack(), e.getTop(), e.getHide(), e.getDelete());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBNumFunctionBean e) {
        // Wraps the platform statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), e);
    }

    @Override
    public Long readKey(Cursor c, int off) {
        return DbUtil.lng(c, off);
    }

    @Override
    public DBNumFunctionBean readEntity(Cursor c, int off) {
        // Builds a fresh bean and fills it through the three-argument overload.
        DBNumFunctionBean e = new DBNumFunctionBean();
        readEntity(c, e, off);
        return e;
    }

    @Override
    public void readEntity(Cursor c, DBNumFunctionBean e, int off) {
        // With off 0, realNumber comes from column 1, userSip from column 5 and the delete flag
        // from column 10.
        e.setId(DbUtil.lng(c, off));
        e.setRealNumber(DbUtil.str(c, off + 1));
        e.setDisNumber(DbUtil.str(c, off + 2));
        e.setCode(DbUtil.str(c, off + 3));
        e.setPrefix(DbUtil.str(c, off + 4));
        e.setUserSip(DbUtil.str(c, off + 5));
        e.setMute(DbUtil.bool(c, off + 6));
        e.setBlack(DbUtil.bool(c, off + 7));
        e.setTop(DbUtil.bool(c, off + 8));
        e.setHide(DbUtil.bool(c, off + 9));
        e.setDelete(DbUtil.bool(c, off + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(DBNumFunctionBean e, long rowId) {
        // Copies the generated row id into the bean and returns it as the key.
        e.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBNumFunctionBean e) {
        return e == null ? null : e.getId();
    }

    @Override
    public boolean hasKey(DBNumFunctionBean e) {
        // Dereferences the entity, so it needs a non-null argument, unlike getKey.
        return e.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
