/*
 * Keeps a per-day count of SMS captcha sends in preferences as JSON, and manages the user's
 * numbers in the greenDAO tables. Every insert or delete of a number posts an EventNumber on
 * EventBus so listeners can refresh. It also stores a default number in preferences and searches
 * state rows.
 */
package com.calriza.callsupad.manager

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.calriza.callsupad.App
import com.calriza.callsupad.bean.SendCaptchaCountBean
import com.calriza.callsupad.db.DBHelper
import com.calriza.callsupad.db.DBMyNumberBean
import com.calriza.callsupad.db.DBMyNumberBeanDao
import com.calriza.callsupad.db.DBStateBean
import com.calriza.callsupad.db.DBStateBeanDao
import com.calriza.callsupad.domain.utils.runOrNull
import com.calriza.callsupad.event.EventNumber
import com.calriza.callsupad.utils.DataUtils
import com.calriza.callsupad.utils.DateUtils
import com.calriza.callsupad.utils.SPUtils
import org.greenrobot.eventbus.EventBus

object AlternateNumberManager {
    private const val KEY_SMS_CAPTCHA_COUNT = "key_sms_captcha_count"
    private const val KEY_DEF_NUMBER_DATE = "key_def_number_date"

    @JvmStatic
    fun addSmsCaptchaCount() {
        // A count stored for today goes up by one. A count from an earlier day, or a value that
        // fails to parse, restarts at 1. For example, {date: today, count: 3} becomes 4.
        val string = SPUtils.getString(KEY_SMS_CAPTCHA_COUNT)
        val today = DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd")
        var captchaCountBean: SendCaptchaCountBean
        if (TextUtils.isEmpty(string)) {
            captchaCountBean = SendCaptchaCountBean()
            captchaCountBean.date = today
            captchaCountBean.count = 1
        } else {
            val parse = JSONObject.parseObject(string, SendCaptchaCountBean::class.java)
            captchaCountBean = parse?.apply {
                if (date == today) {
                    count++
                } else {
                    date = today
                    count = 1
                }
            } ?: SendCaptchaCountBean().apply {
                date = today
                count = 1
            }
        }
        SPUtils.putString(KEY_SMS_CAPTCHA_COUNT, captchaCountBean.toString())
    }

    @JvmStatic
    fun todayExceedFiveSms(): Boolean {
        val string = SPUtils.getString(KEY_SMS_CAPTCHA_COUNT)
        val today = DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd")
        if (!TextUtils.isEmpty(string)) {
            val captchaCountBean = JSONObject.parseObject(string, SendCaptchaCountBean::class.java)
            // True only when the stored date is today and count > 5, so the sixth send of the day
            // is the first to make this true. A count left from yesterday gives false.
            return captchaCountBean?.date == today && captchaCountBean.count > 5
        }
        return false
    }

    fun insertNumber(vararg numberBeans: DBMyNumberBean) {
        DBHelper.insertNumber(*numberBeans)
        // One event is posted per call, however many beans were inserted.
        EventBus.getDefault().post(EventNumber())
    }

    fun deleteNumber(id: Int) {
        // Builds a bean that carries only the id and passes it to the bean-based delete.
        deleteNumber(DBMyNumberBean().apply {
            this.id = id
        })
    }

    fun deleteNumber(numberBean: DBMyNumberBean) {
        DBHelper.deleteNumber(numberBean)
        EventBus.getDefault().post(EventNumber())
    }

    fun updateNumber(numberBean: DBMyNumberBean) {
        // Updating goes through insert, so it posts the same single EventNumber.
        insertNumber(numberBean)
    }

    /**
     * 更新号码, 先删掉没有包含在numberBeans中的号码, 再插入numberBeans中的全部号码
     */
    @JvmStatic
    fun updateNumberData(numberBeans: List<DBMyNumberBean>) {
        val localNumber = findAll()
        if (!DataUtils.isEmpty(localNumber)) {
            for (number in localNumber) {
                // Membership is checked with DBMyNumberBean.equals. Every deletion posts its own
                // event. For local rows A, B, C and incoming B, D, this deletes A and C (two
                // events) and then inserts B and D (one event).
                if (!numberBeans.contains(number)) {
                    deleteNumber(number)
                }
            }
        }
        insertNumber(*numberBeans.toTypedArray())
    }

    fun findAll(): MutableList<DBMyNumberBean> =
        App.daoSession.dbMyNumberBeanDao.queryBuilder().build().list()

    fun findDBMyNumberByPhoneNumberOrNull(phoneNumber: String?): DBMyNumberBean? {
        if (phoneNumber.isNullOrEmpty()) return null
        val list = App.daoSession.dbMyNumberBeanDao.queryBuilder()
            .where(DBMyNumberBeanDao.Properties.PhoneNumber.eq(phoneNumber)).build().list()
        // If several rows share the phone number, only the first one returned is used.
        return if (!DataUtils.isEmpty(list)) list[0] else null
    }

    fun getDefaultAlternateNumber(): DBMyNumberBean? {
        // An empty stored value returns null with no database fallback. A stored value that fails
        // to parse, or parses to null, falls back to the first number row.
        val string = SPUtils.getString(KEY_DEF_NUMBER_DATE)
        if (!string.isNullOrEmpty())
            return runOrNull { JSONObject.parseObject(string, DBMyNumberBean::class.java) }
                ?: findAll().firstOrNull()
        return null
    }

    fun setDefaultAlternateNumber(number: DBMyNumberBean?) {
        // Kotlin turns a null number into the text "null", so the stored value is not empty when
        // it is read back.
        SPUtils.putString(KEY_DEF_NUMBER_DATE, number.toString())
    }

    fun insertOrReplaceStates(states: List<DBStateBean>) {
        App.daoSession.dbStateBeanDao.insertOrReplaceInTx(states)
    }

    /**
     * Matches rows whose Iso equals iso and whose Name or Code contains nameOrCode as a substring.
     */
    fun findDBStateByIsoOrNameOrCode(iso: String?, nameOrCode: String): MutableList<DBStateBean> =
        App.daoSession.dbStateBeanDao.queryBuilder()
            .where(DBStateBeanDao.Properties.Iso.eq(iso))
            .whereOr(
                DBStateBeanDao.Properties.Name.like("%${nameOrCode}%"),
                DBStateBeanDao.Properties.Code.like("%${nameOrCode}%")
            ).build().list()
}
