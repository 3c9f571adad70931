/*
 * Maps DBMyNumberBean to the DBMY_NUMBER_BEAN table through greenDAO's AbstractDao. The entity's
 * id is an Integer while the DAO's key type is Long, so getKey widens it and updateKeyAfterInsert
 * narrows the row id back to int. Properties ordinals fix the twelve-column order that bindValues
 * writes and readEntity reads at off plus the ordinal.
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

public class DBMyNumberBeanDao extends AbstractDao<DBMyNumberBean, Long> {
    public static final String TABLENAME = "DBMY_NUMBER_BEAN";

    public static class Properties {
        /**
         * Declared as Integer to match the bean's id field, although the DAO's key type is Long.
         */
        public static final Property Id = new Property(0, Integer.class, "id", true, "_id");
        public static final Property NumberId = new Property(1, String.class, "numberId", false, "NUMBER_ID");
        public static final Property PhoneNumber = new Property(2, String.class, "phoneNumber", false, "PHONE_NUMBER");
        public static final Property Nickname = new Property(3, String.class, "nickname", false, "NICKNAME");
        public static final Property Iso = new Property(4, String.class, "iso", false, "ISO");
        public static final Property ValidDate = new Property(5, String.class, "validDate", false, "VALID_DATE");
        public static final Property OutboundSuiteList = new Property(6, String.class, "outboundSuiteList", false, "OUTBOUND_SUITE_LIST");
        public static final Property MuteFlag = new Property(7, boolean.class, "muteFlag", false, "MUTE_FLAG");
        public static final Property AriplaneModeFlag = new Property(8, boolean.class, "ariplaneModeFlag", false, "ARIPLANE_MODE_FLAG");
        public static final Property OpenVoiceMail = new Property(9, boolean.class, "openVoiceMail", false, "OPEN_VOICE_MAIL");
        public static final Property DefaultVoiceMail = new Property(10, boolean.class, "defaultVoiceMail", false, "DEFAULT_VOICE_MAIL");
        public static final Property VoiceMailGreet = new Property(11, String.class, "voiceMailGreet", false, "VOICE_MAIL_GREET");
    }

    public DBMyNumberBeanDao(DaoConfig config) {
        super(config);
    }

    public DBMyNumberBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        DbUtil.createTable(db, ifNotExists, TABLENAME, Properties.class);
    }

    public static void dropTable(Database db, boolean ifExists) {
        DbUtil.dropTable(db, ifExists, TABLENAME);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBMyNumberBean e) {
        // Twelve values in ordinal order; the id goes in as an Integer and the four flags as
        // booleans.
        DbUtil.bind(stmt, e.getId(), e.getNumberId(), e.getPhoneNumber(), e.getNickname(), e.getIso(), e.getValidDate(), e.getOutboundSuiteList(), e.getMuteFlag(), e.getAriplaneModeFlag(), e.getOpenVoiceMail(), e.getDefaultVoiceMail(), e.getVoiceMailGreet());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBMyNumberBean e) {
        // Wraps the platform statement so both overloads share the binding routine above.
        bindValues(new StandardDatabaseStatement(stmt), e);
    }

    @Override
    public Long readKey(Cursor c, int off) {
        // The key is read as a long even though the bean stores an int.
        return DbUtil.lng(c, off);
    }

    @Override
    public DBMyNumberBean readEntity(Cursor c, int off) {
        // Builds a new bean and fills it through the three-argument overload.
        DBMyNumberBean e = new DBMyNumberBean();
        readEntity(c, e, off);
        return e;
    }

    @Override
    public void readEntity(Cursor c, DBMyNumberBean e, int off) {
        // Reads the id through the Integer path so it fits the bean's field; the other columns
        // follow at off + 1 through off + 11.
        e.setId(DbUtil.integer(c, off));
        e.setNumberId(DbUtil.str(c, off + 1));
        e.setPhoneNumber(DbUtil.str(c, off + 2));
        e.setNickname(DbUtil.str(c, off + 3));
        e.setIso(DbUtil.str(c, off + 4));
        e.setValidDate(DbUtil.str(c, off + 5));
        e.setOutboundSuiteList(DbUtil.str(c, off + 6));
        e.setMuteFlag(DbUtil.bool(c, off + 7));
        e.setAriplaneModeFlag(DbUtil.bool(c, off + 8));
        e.setOpenVoiceMail(DbUtil.bool(c, off + 9));
        e.setDefaultVoiceMail(DbUtil.bool(c, off + 10));
        e.setVoiceMailGreet(DbUtil.str(c, off + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(DBMyNumberBean e, long rowId) {
        // The cast keeps only the low 32 bits. Row id 5 stays 5, but 2147483648 would be stored as
        // -2147483648 while the returned key keeps the full long.
        e.setId((int) rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBMyNumberBean e) {
        // A bean with no id yields null rather than failing on unboxing; otherwise id 42 becomes
        // key 42L.
        return e == null || e.getId() == null ? null : e.getId().longValue();
    }

    @Override
    public boolean hasKey(DBMyNumberBean e) {
        // Needs a non-null entity, unlike getKey.
        return e.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
