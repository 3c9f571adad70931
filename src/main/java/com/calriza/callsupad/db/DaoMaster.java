/*
 * Sets up the database schema for all registered entity DAOs and hands out DaoSession objects. The
 * constructor registers every class in DAO_CLASSES with the superclass, which keeps one DaoConfig
 * per DAO in daoConfigMap. Each newSession call passes that map into a new DaoSession. The static
 * helpers create or drop every table by calling each DAO's static createTable or dropTable.
 * OpenHelper creates the tables on first open, and DevOpenHelper wipes and rebuilds them whenever
 * the stored version differs.
 */
package com.calriza.callsupad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and the open helpers. Raising it makes DevOpenHelper drop every
     * table on the next open, losing all stored rows.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Each class listed here gets a DaoConfig. DaoSession looks up a config for each of the nine
     * DAOs it builds, so a DAO added there must be added here too.
     */
    @SuppressWarnings("unchecked")
    private static final Class<? extends AbstractDao<?, ?>>[] DAO_CLASSES = new Class[]{
            DBContactBeanDao.class, DBCountryBeanDao.class, DBMessageBeanDao.class, DBMyNumberBeanDao.class,
            DBNumFunctionBeanDao.class, DBOrderRecordBeanDao.class, DBRateBeanDao.class, DBRecordBeanDao.class,
            DBStateBeanDao.class};

    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, tables that already exist are left untouched; with false, an
        // existing table makes execSQL fail.
        DBContactBeanDao.createTable(db, ifNotExists);
        DBCountryBeanDao.createTable(db, ifNotExists);
        DBMessageBeanDao.createTable(db, ifNotExists);
        DBMyNumberBeanDao.createTable(db, ifNotExists);
        DBNumFunctionBeanDao.createTable(db, ifNotExists);
        DBOrderRecordBeanDao.createTable(db, ifNotExists);
        DBRateBeanDao.createTable(db, ifNotExists);
        DBRecordBeanDao.createTable(db, ifNotExists);
        DBStateBeanDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        DBContactBeanDao.dropTable(db, ifExists);
        DBCountryBeanDao.dropTable(db, ifExists);
        DBMessageBeanDao.dropTable(db, ifExists);
        DBMyNumberBeanDao.dropTable(db, ifExists);
        DBNumFunctionBeanDao.dropTable(db, ifExists);
        DBOrderRecordBeanDao.dropTable(db, ifExists);
        DBRateBeanDao.dropTable(db, ifExists);
        DBRecordBeanDao.dropTable(db, ifExists);
        DBStateBeanDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database in greenDAO's Database interface and delegates to the
        // other constructor.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        for (Class<? extends AbstractDao<?, ?>> daoClass : DAO_CLASSES) {
            registerDaoClass(daoClass);
        }
    }

    @Override
    public DaoSession newSession() {
        // Defaults to a session-wide identity scope, so repeated loads of the same key in one
        // session return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates all tables when the database is first made. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Passes false because onCreate runs only on a database that has no tables yet.
            createAllTables(db, false);
        }
    }

    /** Drops and recreates all tables on a schema upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Ignores both version numbers: every table is dropped with IF EXISTS, then recreated
            // empty through onCreate.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
