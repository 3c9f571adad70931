/*
 * Lazily created singleton that saves order records through the greenDAO session; null beans are
 * ignored.
 */
package com.calriza.callsupad.manager;

import com.calriza.callsupad.App;
import com.calriza.callsupad.db.DBOrderRecordBean;

/**
 * Local records of purchases (DBORDER_RECORD_BEAN), kept from order creation to verification.
 */
public class OrderRecordManage {
    private static OrderRecordManage instance;

    public static synchronized OrderRecordManage getInstance() {
        if (instance == null) instance = new OrderRecordManage();
        return instance;
    }

    private OrderRecordManage() {
    }

    public void insertOrderRecord(DBOrderRecordBean bean) {
        if (bean != null) App.getDaoSession().getDBOrderRecordBeanDao().insertOrReplace(bean);
    }

    /**
     * Uses the same insert-or-replace as insertOrderRecord: a bean with an existing key overwrites
     * the whole stored row, not just its status.
     */
    public void updateOrderRecordStatus(DBOrderRecordBean bean) {
        if (bean != null) App.getDaoSession().getDBOrderRecordBeanDao().insertOrReplace(bean);
    }
}
