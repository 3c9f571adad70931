package com.calriza.callsupad.manager;

import android.text.TextUtils;

import com.calriza.callsupad.App;
import com.calriza.callsupad.db.DBRecordBean;
import com.calriza.callsupad.db.DBRecordBeanDao;
import com.calriza.callsupad.utils.DateUtils;

/**
 * Call records (DBRECORD_BEAN), which the call limits of RiskDefenseManage count. NUMBER is the
 * national number, CALL_DATE the day of the call as DateUtils.getDateFormat gives it.
 */
public class RecordManage {
    private static RecordManage instance;

    public static synchronized RecordManage getInstance() {
        if (instance == null) instance = new RecordManage();
        return instance;
    }

    private RecordManage() {
    }

    public void insertRecord(DBRecordBean bean) {
        if (bean == null) return;
        if (TextUtils.isEmpty(bean.getCallDate())) {
            long time = bean.getCallTiming() > 0 ? bean.getCallTiming() : System.currentTimeMillis();
            bean.setCallDate(DateUtils.getDateFormat(time));
        }
        App.getDaoSession().getDBRecordBeanDao().insertOrReplace(bean);
    }

    public boolean hasRoom(String roomId) {
        return App.getDaoSession().getDBRecordBeanDao().queryBuilder()
                .where(DBRecordBeanDao.Properties.RoomId.eq(roomId)).count() > 0;
    }
}
