/*
 * Holds one DAO instance per entity type for a single session created by DaoMaster.newSession. The
 * constructor clones each DAO's config from the shared map, gives the clone its own identity scope
 * of the requested type, builds the DAO with this session, and registers it against its entity
 * class. Getters return those same DAO objects for the session's lifetime. clear empties every
 * DAO's identity scope without touching the database.
 */
package com.calriza.callsupad.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
    private final DBContactBeanDao dBContactBeanDao;
    private final DBCountryBeanDao dBCountryBeanDao;
    private final DBMessageBeanDao dBMessageBeanDao;
    private final DBMyNumberBeanDao dBMyNumberBeanDao;
    private final DBNumFunctionBeanDao dBNumFunctionBeanDao;
    private final DBOrderRecordBeanDao dBOrderRecordBeanDao;
    private final DBRateBeanDao dBRateBeanDao;
    private final DBRecordBeanDao dBRecordBeanDao;
    private final DBStateBeanDao dBStateBeanDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        dBContactBeanDao = new DBContactBeanDao(config(daoConfigMap, DBContactBeanDao.class, type), this);
        dBCountryBeanDao = new DBCountryBeanDao(config(daoConfigMap, DBCountryBeanDao.class, type), this);
        dBMessageBeanDao = new DBMessageBeanDao(config(daoConfigMap, DBMessageBeanDao.class, type), this);
        dBMyNumberBeanDao = new DBMyNumberBeanDao(config(daoConfigMap, DBMyNumberBeanDao.class, type), this);
        dBNumFunctionBeanDao = new DBNumFunctionBeanDao(config(daoConfigMap, DBNumFunctionBeanDao.class, type), this);
        dBOrderRecordBeanDao = new DBOrderRecordBeanDao(config(daoConfigMap, DBOrderRecordBeanDao.class, type), this);
        dBRateBeanDao = new DBRateBeanDao(config(daoConfigMap, DBRateBeanDao.class, type), this);
        dBRecordBeanDao = new DBRecordBeanDao(config(daoConfigMap, DBRecordBeanDao.class, type), this);
        dBStateBeanDao = new DBStateBeanDao(config(daoConfigMap, DBStateBeanDao.class, type), this);
        // Registering the entity class lets AbstractDaoSession route calls such as insert or
        // delete on an entity to its DAO.
        registerDao(DBContactBean.class, dBContactBeanDao);
        registerDao(DBCountryBean.class, dBCountryBeanDao);
        registerDao(DBMessageBean.class, dBMessageBeanDao);
        registerDao(DBMyNumberBean.class, dBMyNumberBeanDao);
        registerDao(DBNumFunctionBean.class, dBNumFunctionBeanDao);
        registerDao(DBOrderRecordBean.class, dBOrderRecordBeanDao);
        registerDao(DBRateBean.class, dBRateBeanDao);
        registerDao(DBRecordBean.class, dBRecordBeanDao);
        registerDao(DBStateBean.class, dBStateBeanDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloning gives this session its own config, so initIdentityScope does not share a cache
        // with other sessions built from the same map.
        DaoConfig config = map.get(daoClass).clone();
        // With IdentityScopeType.None no cache is kept; with Session, loaded entities are cached
        // per key for this session.
        config.initIdentityScope(type);
        return config;
    }

    /** Empties the identity scope of every DAO. */
    public void clear() {
        // Detaching drops cached entity references, so later loads read fresh rows from the
        // database; stored data is not changed.
        for (AbstractDao<?, ?> dao : getAllDaos()) {
            dao.detachAll();
        }
    }

    public DBContactBeanDao getDBContactBeanDao() {
        return dBContactBeanDao;
    }

    public DBCountryBeanDao getDBCountryBeanDao() {
        return dBCountryBeanDao;
    }

    public DBMessageBeanDao getDBMessageBeanDao() {
        return dBMessageBeanDao;
    }

    public DBMyNumberBeanDao getDBMyNumberBeanDao() {
        return dBMyNumberBeanDao;
    }

    public DBNumFunctionBeanDao getDBNumFunctionBeanDao() {
        return dBNumFunctionBeanDao;
    }

    public DBOrderRecordBeanDao getDBOrderRecordBeanDao() {
        return dBOrderRecordBeanDao;
    }

    public DBRateBeanDao getDBRateBeanDao() {
        return dBRateBeanDao;
    }

    public DBRecordBeanDao getDBRecordBeanDao() {
        return dBRecordBeanDao;
    }

    public DBStateBeanDao getDBStateBeanDao() {
        return dBStateBeanDao;
    }
}
