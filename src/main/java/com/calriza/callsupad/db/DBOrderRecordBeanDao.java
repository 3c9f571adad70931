/*
 * Maps order records between DBOrderRecordBean objects and the DBORDER_RECORD_BEAN table for
 * greenDAO. The nested Properties list fixes each column's position by ordinal. DbUtil.createTable
 * reads that list to build the table, bindValues hands the getters to DbUtil.bind in the same
 * order, and readEntity reads cursor columns back at off plus the same ordinal. Those three
 * sequences must stay aligned: a new column needs a Property, a getter argument and a setter line
 * at the same position. The _id key is written back into the bean after insert by
 * updateKeyAfterInsert.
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

public class DBOrderRecordBeanDao extends AbstractDao<DBOrderRecordBean, Long> {
    /**
     * Used unquoted here and wrapped in double quotes by DbUtil when it builds CREATE TABLE and
     * DROP TABLE statements.
     */
    public static final String TABLENAME = "DBORDER_RECORD_BEAN";

    /**
     * The first Property argument is the ordinal. DbUtil sorts by it, so it sets the column order
     * in CREATE TABLE, the 1-based bind index (ordinal + 1) and the read offset (off + ordinal).
     */
    public static class Properties {
        /**
         * Id is a Long so that null can mean not yet stored. Its primaryKey flag makes DbUtil emit
         * INTEGER PRIMARY KEY, which SQLite treats as the rowid.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property OrderNo = new Property(1, String.class, "orderNo", false, "ORDER_NO");
        /**
         * int.class is primitive, so DbUtil declares this column INTEGER NOT NULL; the same holds
         * for OrderStatus and Points.
         */
        public static final Property OrderType = new Property(2, int.class, "orderType", false, "ORDER_TYPE");
        public static final Property OrderStatus = new Property(3, int.class, "orderStatus", false, "ORDER_STATUS");
        public static final Property CreateTime = new Property(4, String.class, "createTime", false, "CREATE_TIME");
        public static final Property ProductId = new Property(5, String.class, "productId", false, "PRODUCT_ID");
        public static final Property PriceText = new Property(6, String.class, "priceText", false, "PRICE_TEXT");
        /**
         * Double.class makes this a nullable REAL column, so a missing price is stored as NULL
         * rather than 0.
         */
        public static final Property Price = new Property(7, Double.class, "price", false, "PRICE");
        public static final Property Currency = new Property(8, String.class, "currency", false, "CURRENCY");
        public static final Property PlanName = new Property(9, String.class, "planName", false, "PLAN_NAME");
        public static final Property Number = new Property(10, String.class, "number", false, "NUMBER");
        public static final Property Iso = new Property(11, String.class, "iso", false, "ISO");
        public static final Property UserSip = new Property(12, String.class, "userSip", false, "USER_SIP");
        public static final Property Points = new Property(13, int.class, "points", false, "POINTS");
        public static final Property Token = new Property(14, String.class, "token", false, "TOKEN");
        public static final Property DetailsOrderId = new Property(15, String.class, "detailsOrderId", false, "DETAILS_ORDER_ID");
        public static final Property Environment = new Property(16, String.class, "environment", false, "ENVIRONMENT");
    }

    public DBOrderRecordBeanDao(DaoConfig config) {
        super(config);
    }

    public DBOrderRecordBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        DbUtil.createTable(db, ifNotExists, TABLENAME, Properties.class);
    }

    public static void dropTable(Database db, boolean ifExists) {
        DbUtil.dropTable(db, ifExists, TABLENAME);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBOrderRecordBean e) {
        // Argument i lands in bind slot i + 1, for example getOrderNo in slot 2 and getEnvironment
        // in slot 17. A null id is left unbound, so SQLite assigns a fresh rowid on insert.
        DbUtil.bind(stmt, e.getId(), e.getOrderNo(), e.getOrderType(), e.getOrderStatus(), e.getCreateTime(), e.getProductId(), e.getPriceText(), e.getPrice(), e.getCurrency(), e.getPlanName(), e.getNumber(), e.getIso(), e.getUserSip(), e.getPoints(), e.getToken(), e.getDetailsOrderId(), e.getEnvironment());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBOrderRecordBean e) {
        bindValues(new StandardDatabaseStatement(stmt), e);
    }

    @Override
    public Long readKey(Cursor c, int off) {
        // The key sits in the first selected column, so it is read at off itself; NULL gives null.
        return DbUtil.lng(c, off);
    }

    @Override
    public DBOrderRecordBean readEntity(Cursor c, int off) {
        DBOrderRecordBean e = new DBOrderRecordBean();
        readEntity(c, e, off);
        return e;
    }

    @Override
    public void readEntity(Cursor c, DBOrderRecordBean e, int off) {
        e.setId(DbUtil.lng(c, off));
        e.setOrderNo(DbUtil.str(c, off + 1));
        // A plain getInt is enough here because the column is created NOT NULL.
        e.setOrderType(c.getInt(off + 2));
        e.setOrderStatus(c.getInt(off + 3));
        e.setCreateTime(DbUtil.str(c, off + 4));
        e.setProductId(DbUtil.str(c, off + 5));
        e.setPriceText(DbUtil.str(c, off + 6));
        // Read through dbl so that a NULL price comes back as null rather than 0.0.
        e.setPrice(DbUtil.dbl(c, off + 7));
        e.setCurrency(DbUtil.str(c, off + 8));
        e.setPlanName(DbUtil.str(c, off + 9));
        e.setNumber(DbUtil.str(c, off + 10));
        e.setIso(DbUtil.str(c, off + 11));
        e.setUserSip(DbUtil.str(c, off + 12));
        e.setPoints(c.getInt(off + 13));
        e.setToken(DbUtil.str(c, off + 14));
        e.setDetailsOrderId(DbUtil.str(c, off + 15));
        e.setEnvironment(DbUtil.str(c, off + 16));
    }

    @Override
    protected final Long updateKeyAfterInsert(DBOrderRecordBean e, long rowId) {
        // rowId is the SQLite rowid, which equals _id because _id is INTEGER PRIMARY KEY.
        e.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBOrderRecordBean e) {
        // A null entity yields a null key instead of failing.
        return e == null ? null : e.getId();
    }

    @Override
    public boolean hasKey(DBOrderRecordBean e) {
        return e.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO write the new key back into inserted beans and allows
        // updates.
        return true;
    }
}
