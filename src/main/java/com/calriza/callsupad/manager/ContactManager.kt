/*
 * Converts raw names and phone numbers into DBContactBean records, stores them through DBHelper
 * and reads them back with greenDAO queries on App.daoSession. Every write method (import, insert,
 * delete, name update) first changes the database and then posts an EventContact on the default
 * EventBus, so subscribers only hear about a change after it is stored. The status codes sent are
 * 5 for a bulk import, 1 for a delete, 2 for a name update, and the caller's value (default 0) for
 * an insert. Query methods return empty or null results when no DAO session exists.
 */
package com.calriza.callsupad.manager

import android.text.TextUtils
import com.calriza.callsupad.App
import com.calriza.callsupad.db.DBContactBean
import com.calriza.callsupad.db.DBContactBeanDao
import com.calriza.callsupad.db.DBHelper
import com.calriza.callsupad.event.EventContact
import com.calriza.callsupad.utils.ContactsUtils
import com.calriza.callsupad.utils.DataUtils
import com.calriza.callsupad.utils.LogUtils
import com.calriza.callsupad.utils.PhoneNumUtils
import com.calriza.callsupad.utils.PinyinUtils
import com.calriza.callsupad.utils.xDebug
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.Locale

object ContactManager {
    private val TAG: String = ContactManager::class.java.simpleName

    /**
     * 根据name,number,id生成联系人bean
     * @param name 联系人名称
     * @param number 输入的号码值
     * @param contactId 联系人ID(本地获取时有值)
     * @return DBContactBean
     */
    fun buildContact(name: String, number: String = "", avatar:String, contactId: String = System.currentTimeMillis().toString(), weContact: Boolean = false, favorite: Boolean=false): DBContactBean {
        // Two ids are set: id comes from DataUtils, while contactId defaults to the current epoch
        // millis as text when the caller has no local contact id.
        val id = DataUtils.generateAnId()
        // 添加 : 清除空格-
        var handleNumber = number.replace("[ |-]".toRegex(), "")
        // 去除前后空格
        handleNumber = handleNumber.trim().xDebug("handleNumber")
        var displayNumber = handleNumber // 用于展示UI的号码
        var code = ""//电话号码表达国家码
        var tempNum = handleNumber // 去除了国家代码后的号码
        // Without a parsed structure, the number, display number and stored number all stay the
        // cleaned input and code stays empty.
        if (PhoneNumUtils.readyInputCode(handleNumber)) {
            // 获取电话号码整体结构信息
            val numberFabric = PhoneNumUtils.extractNumFabric(handleNumber)
            LogUtils.d(TAG, "NumberFabric = $numberFabric")
            val nCode = numberFabric.code
            if (nCode.isNullOrEmpty()) {// 没有携带国家代码
                code = ""
            } else {// 不为空时
                val prefix = numberFabric.prefix
                // A country code with no prefix is dropped and the whole cleaned number is kept as
                // number.
                if (prefix.isNullOrEmpty()) {
                    code = ""
                } else {
                    // For code "86" and number "1380000", prefix "00" gives "00 86 1380000" and
                    // "+" gives "+86 1380000". Any other prefix keeps the cleaned input as
                    // displayNumber, yet code and number are still split.
                    when (prefix) {
                        "00" -> {
                            displayNumber = numberFabric.prefix + " " + numberFabric.code + " " + numberFabric.number
                        }
                        "+" -> {
                            displayNumber = numberFabric.prefix + numberFabric.code + " " + numberFabric.number
                        }
                    }
                    displayNumber = displayNumber.xDebug("displayNumber")
                    code = numberFabric.code
                    tempNum = numberFabric.number
                }
            }
        }
        return DBContactBean().apply {
            this.id = id
            this.name = name
            this.contactId = contactId
            this.displayNumber = displayNumber
            this.number = tempNum
            this.code = code
            this.weContact = weContact
            this.favorite = favorite
            // Letters come from the name just assigned. They drive the alphabetical ordering used
            // by inquireContact.
            this.letters = getInitials(this.name)
            this.avatar = avatar
        }
    }


    /**
     * Returns a single uppercase A-Z letter for indexing, or "#" for a null, empty or
     * all-whitespace name, or when the first pinyin character is not A-Z.
     */
    fun getInitials(name:String?):String{
        if (!TextUtils.isEmpty(name)) {
            // 去除首尾空白字符(<= ' ')
            var start = 0
            var end = name!!.length - 1
            var leadingWhitespaceDone = false
            // Trims every character <= ' ' from both ends. For "  ab ", start moves to 2, end
            // stops at 3, and the result is "ab". An all-blank name leaves an empty range.
            while (start <= end) {
                val charValue = name[if (leadingWhitespaceDone) end else start]
                val isWhitespace = charValue <= ' '
                if (!leadingWhitespaceDone) {
                    if (!isWhitespace) leadingWhitespaceDone = true else start++
                } else {
                    if (!isWhitespace) break else end--
                }
            }
            val targetName = name.subSequence(start, end + 1).toString()
            if (!TextUtils.isEmpty(targetName)) {
                // This takes the first letter of the pinyin of the trimmed name, uppercased so
                // the A-Z check below can match.
                val en = PinyinUtils.getPingYin(targetName).substring(0, 1).uppercase(Locale.ROOT)
                if (Regex("[A-Z]").matches(en)) {
                    return en.uppercase(Locale.ROOT)
                }
            }
        }
        return "#"
    }

    /**
     * 导入联系人
     */
    fun importContact() { // 写入数据到 数据库
        val list = ContactsUtils.getContacts()
        // With no device contacts, nothing is written and no event is posted.
        if (DataUtils.isEmpty(list)) {
            return
        }
        val dbContactBeanList = ArrayList<DBContactBean>()
        for (contactBean in list) {
            val name = contactBean.name
            val number = contactBean.number
            val id = contactBean.id
            // An empty avatar is passed and the device contact id is kept as contactId.
            dbContactBeanList.add(buildContact(name, number, "", id))
        }
        // All contacts are inserted as one list, then a single status 5 event is posted.
        DBHelper.insertContact(dbContactBeanList) // 通知主页刷新UI
        EventBus.getDefault().post(EventContact(5))
    }

    /**
     * 新建联系人(需要外部构建)
     * @param contactBean DBContactBean
     */
    fun insertContact(contactBean: DBContactBean?, status: Int = 0) {
        DBHelper.insertContact(contactBean) // 通知主页刷新UI
        EventBus.getDefault().post(EventContact(status, contactBean))
    }

    /**
     * 删除联系人 by id
     * @param id Long
     */
    fun deleteContact(id: Long) {
        // The bean carries only the id, so the posted delete event has no name or number for
        // listeners.
        deleteContact(DBContactBean().apply { this.id = id })
    }


    /**
     * 删除联系人 by DBContactBean
     * @param bean DBContactBean
     */
    fun deleteContact(bean: DBContactBean?) {
        DBHelper.deleteContact(bean) // 通知主页刷新UI
        EventBus.getDefault().post(EventContact(1, bean))
    }

    /**
     * 更新联系人昵称
     * @param bean DBContactBean
     */
    fun updateContactName(bean: DBContactBean?) {
        DBHelper.updateContact(bean)// 通知主页刷新UI
        EventBus.getDefault().post(EventContact(2, bean))
    }

    /**
     * 查询通讯录(模糊查询)
     * @param numOrName String
     * @return List<DBContactBean> 通讯录信息
     */
    fun inquireContact(numOrName: String): List<DBContactBean> {
        val daoSession = App.daoSession
        return if (daoSession != null) {
            // Matches the search text anywhere in the formatted display number or in the name.
            // Favorites come first, then contacts sort by initial letter, with "#" entries among
            // them.
            daoSession.dbContactBeanDao.queryBuilder()
                .whereOr(
                    DBContactBeanDao.Properties.DisplayNumber.like("%$numOrName%"),
                    DBContactBeanDao.Properties.Name.like("%$numOrName%")
                )
                .orderDesc(DBContactBeanDao.Properties.Favorite)
                .orderAsc(DBContactBeanDao.Properties.Letters)
                .build().list()
        } else emptyList()
    }

    /***
     * 查询是否有通讯录
     * @return boolean true 有通讯录，false没有通讯录
     */
    fun hasContact(): Boolean {
        val daoSession = App.daoSession
        return daoSession != null && daoSession.dbContactBeanDao.queryBuilder().count() > 0
    }

    /**
     * 按收藏状态查询联系人
     * @param favorite Boolean
     * @return List<DBContactBean>?
     */
    fun inquireContactByFavorite(favorite: Boolean): List<DBContactBean>? {
        // Unlike inquireContact, this returns null rather than an empty list when no session
        // exists.
        return App.daoSession?.dbContactBeanDao?.queryBuilder()
            ?.where(DBContactBeanDao.Properties.Favorite.eq(favorite))
            ?.build()?.list()
    }

    /**
     * 查询哇联系人
     * @param numOrName String
     * @return List<DBContactBean>
     */
    fun inquireWeContact(numOrName: String): List<DBContactBean>? {
        // greenDAO joins these conditions with AND, giving WeContact = true AND (Number LIKE OR
        // Name LIKE). Number is the stored number without a parsed country code, not the display
        // form.
        return App.daoSession?.dbContactBeanDao?.queryBuilder()
            ?.where(DBContactBeanDao.Properties.WeContact.eq(true))
            ?.whereOr(
                DBContactBeanDao.Properties.Number.like("%$numOrName%"),
                DBContactBeanDao.Properties.Name.like("%$numOrName%")
            )
            ?.build()?.list()
    }

    /**
     * 根据number查询联系人
     * @param number String  号码
     * @return DBContactBean?
     */
    fun inquireContactByNumber(number: String?): DBContactBean? {
        // This is an exact match on the stored number. A number saved as "+86 1380000" is found by
        // "1380000", not by "+861380000". Only the first match is returned.
        val contactList = App.daoSession?.dbContactBeanDao?.queryBuilder()
            ?.where(DBContactBeanDao.Properties.Number.eq(number))
            ?.build()?.list()
        return if (DataUtils.isEmpty(contactList)) null else contactList?.get(0)
    }
}
