/*
 * Stores and queries message records for the logged-in account in a greenDAO database, with each
 * row tagged by the saved account's sip. Incoming voicemails, SMS and calls become DBMessageBean
 * rows through saveReceiveSms, and outgoing ones through saveSendSms; both end in the private
 * insertOrReplaceMessage, which stamps the current date and writes the row. After saving, the
 * handlers post an EventSms RECEIVE event on EventBus, and the voicemail and SMS handlers also
 * report the server ids back through NetRequestContract. The query, read-marking and delete
 * methods filter by the account sip, return empty, 0 or null or do nothing when not logged in, and
 * the read and delete methods post READING or DELETE events so listeners reload.
 */
package com.calriza.callsupad.manager

import com.calriza.callsupad.App
import com.calriza.callsupad.R
import com.calriza.callsupad.bean.DisMessageBean
import com.calriza.callsupad.bean.res.ResSmsBean
import com.calriza.callsupad.bean.res.ResVoiceMailBean
import com.calriza.callsupad.contract.NetRequestContract
import com.calriza.callsupad.db.DBMessageBean
import com.calriza.callsupad.db.DBMessageBeanDao
import com.calriza.callsupad.event.EventSms
import com.calriza.callsupad.event.SMSEvent
import com.calriza.callsupad.utils.DataUtils
import com.calriza.callsupad.utils.PhoneNumUtils
import com.calriza.callsupad.utils.SqlUtils
import com.calriza.callsupad.utils.xDebug
import com.calriza.callsupad.utils.xError

import java.util.ArrayList
import java.util.Date

import org.greenrobot.eventbus.EventBus

object MessageManager {
    /**
     * msgType value for text messages, used for incoming SMS and for the customer-service
     * greeting.
     */
    const val MESSAGE_TYPE = 0

    /*电话消息*/
    const val PHONE_TYPE = 1

    /*语音留言*/
    const val VOICE_TYPE = 2

    /**
     * hNum value that keys the customer-service conversation; createCustomerService looks rows up
     * by it together with the account sip.
     */
    const val CUSTOMER_SERVICE_NUMBER = "cs01"

    /**
     * Seeds the customer-service conversation with a greeting for the saved account, reading the
     * display name and greeting text from string resources.
     */
    fun createCustomerService() {
        this.xDebug
        val daoSession = App.daoSession
        val accountBean = AccountManage.getInstance().getSavedAccount()

        val csMsg = daoSession.dbMessageBeanDao.queryBuilder()
            .where(DBMessageBeanDao.Properties.HNum.eq(CUSTOMER_SERVICE_NUMBER), DBMessageBeanDao.Properties.UserSip.eq(accountBean.sip))
            .list()

        val serviceName = App.instance.getString(R.string.str_service)
        val firstMessage = App.instance.getString(R.string.str_cs_fast_msg)
        // Inserts only when no cs01 row exists for this sip, so repeated calls do not add more
        // greetings.
        if (DataUtils.isEmpty(csMsg)) {
            // The account sip is both mNum and userSip, cs01 is hNum, the service name is hDisNum
            // and hCode is empty; the row is unread and not mine, so it adds to
            // inquireUnreadCount.
            val csMsgBean = insertOrReplaceMessage(
                accountBean.sip,
                CUSTOMER_SERVICE_NUMBER,
                serviceName,
                "",
                firstMessage,
                0,
                false,
                false,
                MESSAGE_TYPE,
                null,
                null,
                accountBean.sip,
                null
            )

            daoSession.dbMessageBeanDao.insertOrReplace(csMsgBean)
        }
    }

    /**
     * Saves a batch of voicemails as VOICE_TYPE rows, then reports their ids to the server and
     * posts one RECEIVE event carrying all saved rows.
     */
    fun handlerReceiveVoice(voiceMailBeans: List<ResVoiceMailBean?>) {
        // Leaves early when DataUtils.isEmpty reports the list empty, so no server request or
        // event is sent.
        if (DataUtils.isEmpty(voiceMailBeans)) {
            return
        }

        val ids = ArrayList<String>()
        val messageBeans = ArrayList<DBMessageBean>()
        voiceMailBeans.forEach {
            // A null element throws here; rows saved for earlier elements stay in the database,
            // and neither the server request nor the event is sent.
            ids.add(it!!.id.toString())

            // The callee is split into a code and a number; the split number becomes hNum, while
            // the raw callee is stored as hDisNum and the duration as the attach text.
            val extractNumFabric = PhoneNumUtils.extractNumFabric(it.callee)
            val messageBean = saveReceiveSms(
                it.phoneNumber,
                it.callee,
                extractNumFabric.code,
                extractNumFabric.number,
                VOICE_TYPE,
                null,
                it.path,
                null,
                it.duration.toString()
            )
            messageBeans.add(messageBean)
        }


        // Runs once after the loop, passing every id joined with a comma separator in a single
        // request.
        NetRequestContract.getInstance()
            .reqSetVoiceMailRead(DataUtils.arrayToString(ids, ","), null)
        EventBus.getDefault().post(
            EventSms(
                messageBeans,
                SMSEvent.RECEIVE.type
            )
        )
    }

    /**
     * Saves received SMS as MESSAGE_TYPE rows, reports their ids to the server in one request and
     * posts one RECEIVE event with every saved row.
     */
    fun handlerReceiveMessage(vararg beans: ResSmsBean) {
        // An empty vararg returns before any request, so the server never receives an empty id
        // list.
        if (beans.isEmpty()) {
            return
        }

        val ids = ArrayList<String>()
        val messageBeans = ArrayList<DBMessageBean>()
        beans.forEach {
            ids.add(it.id.toString())

            // A plus sign is prefixed before splitting, so a formNumber of 4412345 is stored as
            // hDisNum +4412345 and passed to extractNumFabric in that form.
            val friendNumber = "+${it.formNumber}"
            val extractNumFabric = PhoneNumUtils.extractNumFabric(friendNumber)
            // toNumber is saved as mNum and the message text as content; there are no paths or
            // attach.
            val messageBean = saveReceiveSms(
                it.toNumber,
                friendNumber,
                extractNumFabric.code,
                extractNumFabric.number,
                MESSAGE_TYPE,
                it.content,
                null,
                null,
                null
            )
            messageBeans.add(messageBean)
        }

        //如果收到的短信不为空，则将其设置为已读
        NetRequestContract.getInstance().reqUpdateRead(DataUtils.arrayToString(ids, ","), null)

        EventBus.getDefault().post(
            EventSms(
                messageBeans,
                SMSEvent.RECEIVE.type
            )
        )
    }

    /**
     * 接收到来电请求
     */
    fun handlerReceiveCall(caller: String?, callee: String?, attach: String?): DBMessageBean {
        // Unlike the voicemail and SMS handlers, no server request is made; the caller is split
        // for code and number, the callee becomes mNum, and the caller's attach text is kept.
        val extractNumFabric = PhoneNumUtils.extractNumFabric(caller)
        val messageBean = saveReceiveSms(
            callee,
            caller,
            extractNumFabric.code,
            extractNumFabric.number,
            PHONE_TYPE,
            null,
            null,
            null,
            attach
        )
        val receivePhones = ArrayList<DBMessageBean>()
        receivePhones.add(messageBean)
        EventBus.getDefault()
            .post(EventSms(receivePhones, SMSEvent.RECEIVE.type))
        // Returns the saved row so the caller can use it after the event is posted.
        return messageBean
    }

    /**
     * Saves a message the user sent, marked read and mine so it never counts as unread, then posts
     * a RECEIVE event so listeners handle sent and received rows through the same path.
     */
    fun saveSendSms(
        mNum: String?,
        hDisNum: String?,
        hCode: String?,
        hNum: String?,
        msgType: Int,
        content: String?,
        attach: String?
    ): DBMessageBean {
        val accountBean = AccountManage.getInstance().getSavedAccount()
        // The parameters are passed by name, because insertOrReplaceMessage takes hNum before
        // hDisNum and hCode while this method takes it last.
        val messageBean = insertOrReplaceMessage(
            mNum,
            hNum,
            hDisNum,
            hCode,
            content,
            0,
            true,
            true,
            msgType,
            null,
            null,
            accountBean.sip,
            attach
        )

        val sendPhones = ArrayList<DBMessageBean>()
        sendPhones.add(messageBean)
        EventBus.getDefault()
            .post(EventSms(sendPhones, SMSEvent.RECEIVE.type))

        return messageBean
    }

    /**
     * Saves an incoming row marked unread and not mine under the saved account's sip; it posts no
     * event, leaving that to the callers that batch rows.
     */
    fun saveReceiveSms(
        mNum: String?,
        hDisNum: String?,
        hCode: String?,
        hNum: String?,
        msgType: Int,
        content: String?,
        netPath: String?,
        localPath: String?,
        attach: String?
    ): DBMessageBean {
        val accountBean = AccountManage.getInstance().getSavedAccount()
        return insertOrReplaceMessage(
            mNum,
            hNum,
            hDisNum,
            hCode,
            content,
            0,
            false,
            false,
            msgType,
            netPath,
            localPath,
            accountBean.sip,
            attach
        )
    }

    /**
     * Writes back a changed bean; insertOrReplace replaces the row with the same key, and no event
     * is posted.
     */
    fun updateMessage(message: DBMessageBean) {
        App.daoSession.dbMessageBeanDao.insertOrReplace(message)
    }

    /**
     * Runs the raw SQL built by SqlUtils and maps each row by column name; if a column is missing,
     * getColumnIndexOrThrow throws, the catch logs it and the rows read so far are returned.
     */
    fun inquireSmsByNameOrNum(nameOrNum: String, hide: Boolean): List<DisMessageBean> {
        nameOrNum.xDebug("nameOrNum=")
        val daoSession = App.daoSession
        val messageBeans = ArrayList<DisMessageBean>()

        if (!AccountManage.getInstance().isLogin()) {
            return messageBeans
        }
        val accountBean = AccountManage.getInstance().getSavedAccount()
        val sql = SqlUtils.inquireSmsByNameOrNumSql(nameOrNum, accountBean.sip, hide)

        val cursor = daoSession.database.rawQuery(sql, null)

        // A null cursor leaves the list empty.
        cursor?.let {
            try {
                while (it.moveToNext()) {
                    val bid = it.getLong(it.getColumnIndexOrThrow("bid"))
                    // Null text here and in H_DIS_NUM, H_NUM, CONTENT and NET_PATH becomes an
                    // empty string; NAME, H_CODE, LOCAL_PATH, ATTACH and AVATAR stay null.
                    val mNum = it.getString(it.getColumnIndexOrThrow("M_NUM")) ?: ""
                    val hDisNum = it.getString(it.getColumnIndexOrThrow("H_DIS_NUM")) ?: ""
                    val messageId = it.getLong(it.getColumnIndexOrThrow("_id"))
                    val name = it.getString(it.getColumnIndexOrThrow("NAME"))
                    val hCode = it.getString(it.getColumnIndexOrThrow("H_CODE"))
                    val hNum = it.getString(it.getColumnIndexOrThrow("H_NUM")) ?: ""
                    val content = it.getString(it.getColumnIndexOrThrow("CONTENT")) ?: ""
                    val netPath = it.getString(it.getColumnIndexOrThrow("NET_PATH")) ?: ""
                    val status = it.getInt(it.getColumnIndexOrThrow("STATUS"))
                    // Flags are stored as integers, and only 1 reads as true.
                    val read = it.getInt(it.getColumnIndexOrThrow("READ")) == 1
                    val mine = it.getInt(it.getColumnIndexOrThrow("MINE")) == 1
                    val msgType = it.getInt(it.getColumnIndexOrThrow("MSG_TYPE"))
                    val localPath = it.getString(it.getColumnIndexOrThrow("LOCAL_PATH"))
                    val attach = it.getString(it.getColumnIndexOrThrow("ATTACH"))
                    // DATE is read as epoch milliseconds and turned into a Date on the next line.
                    val date = it.getLong(it.getColumnIndexOrThrow("DATE"))

                    val dateValue = Date(date)

                    val avatar = it.getString(it.getColumnIndexOrThrow("AVATAR"))
                    // Each row carries its own unread count in the count column, which is stored
                    // as unreadCount.
                    val unreadCount = it.getInt(it.getColumnIndexOrThrow("count"))
                    val did = it.getLong(it.getColumnIndexOrThrow("did"))
                    val isMute = it.getInt(it.getColumnIndexOrThrow("MUTE")) == 1
                    val isBlack = it.getInt(it.getColumnIndexOrThrow("BLACK")) == 1
                    val isTop = it.getInt(it.getColumnIndexOrThrow("TOP")) == 1
                    val isHide = it.getInt(it.getColumnIndexOrThrow("HIDE")) == 1

                    messageBeans.add(
                        DisMessageBean(
                            id = messageId,
                            name = name,
                            hCode = hCode,
                            hNum = hNum,
                            content = content,
                            status = status,
                            netPath = netPath,
                            isRead = read,
                            isMine = mine,
                            msgType = msgType,
                            localPath = localPath,
                            attach = attach,
                            date = dateValue,
                            bid = bid,
                            mNum = mNum,
                            hDisNum = hDisNum,
                            avatar = avatar,
                            unreadCount = unreadCount,
                            did = did,
                            isMute = isMute,
                            isBlack = isBlack,
                            isTop = isTop,
                            isHide = isHide
                        )
                    )
                }
            } catch (e: Exception) {
                e.xError
            } finally {
                // Closing in finally frees the cursor even when a row throws.
                it.close()
            }
        }

        return messageBeans
    }

    /**
     * Counts unread rows for this account across all conversations; the return inside let leaves
     * the whole function.
     */
    fun inquireUnreadCount(): Long {
        val daoSession = App.daoSession
        daoSession?.let {
            if (!AccountManage.getInstance().isLogin()) {
                return 0
            }
            val accountBean = AccountManage.getInstance().getSavedAccount()
            return it.dbMessageBeanDao.queryBuilder()
                .where(
                    DBMessageBeanDao.Properties.Read.eq(false),
                    DBMessageBeanDao.Properties.UserSip.eq(accountBean.sip)
                )
                .count()
        }
        return 0
    }

    /**
     * Returns null when there is no session or no login, and a possibly empty list otherwise, so
     * callers can tell the two apart.
     */
    fun getMessageByHNum(hNum: String?): List<DBMessageBean>? {
        val daoSession = App.daoSession
        daoSession?.let {
            if (!AccountManage.getInstance().isLogin()) {
                return null
            }
            val accountBean = AccountManage.getInstance().getSavedAccount()
            return it.dbMessageBeanDao.queryBuilder()
                .where(
                    DBMessageBeanDao.Properties.HNum.eq(hNum),
                    DBMessageBeanDao.Properties.UserSip.eq(accountBean.sip)
                ).build().list()
        }
        return null
    }

    /**
     * Marks every message with this number as read for the account through raw SQL, then posts a
     * READING event with no rows so listeners reload.
     */
    fun updateNumberRead(number: String?) {
        val session = App.daoSession
        session?.let { daoSession ->
            if (!AccountManage.getInstance().isLogin()) {
                return
            }
            val accountBean = AccountManage.getInstance().getSavedAccount()
            //把当前好友的短信设置为已读
            val db = daoSession.database
            val sql = SqlUtils.setSmsReadByNumSql(number, accountBean.sip)
            db.execSQL(sql)
            EventBus.getDefault().post(EventSms(null, SMSEvent.READING.type))
        }
    }

    /**
     * Builds a new bean from the arguments, sets date to the current time, writes it, and returns
     * the same instance the DAO wrote.
     */
    private fun insertOrReplaceMessage(
        mNum: String?,
        hNum: String?,
        hDisNum: String?,
        hCode: String?,
        content: String?,
        status: Int,
        read: Boolean,
        mine: Boolean,
        msgType: Int,
        netPath: String?,
        localPath: String?,
        userSip: String?,
        attach: String?
    ): DBMessageBean {
        val daoSession = App.daoSession
        val msgDao = daoSession.dbMessageBeanDao
        val messageBean = DBMessageBean()
        messageBean.mNum = mNum
        messageBean.hNum = hNum
        messageBean.hDisNum = hDisNum
        messageBean.hCode = hCode
        messageBean.content = content
        messageBean.status = status
        messageBean.read = read
        messageBean.mine = mine
        messageBean.msgType = msgType
        messageBean.netPath = netPath
        messageBean.localPath = localPath
        messageBean.userSip = userSip
        messageBean.attach = attach
        messageBean.date = Date()

        msgDao.insertOrReplace(messageBean)

        return messageBean
    }

    /**
     * Deletes every message with this number for the account through raw SQL, then posts a DELETE
     * event with no rows.
     */
    fun deleteMessageByHNum(number: String?) {
        val daoSession = App.daoSession
        daoSession?.let {
            if (!AccountManage.getInstance().isLogin()) {
                return
            }
            val accountBean = AccountManage.getInstance().getSavedAccount()
            val db = it.database
            val sql = SqlUtils.deleteMessageByHNumSql(number, accountBean.sip)
            db.execSQL(sql)
            EventBus.getDefault().post(EventSms(null, SMSEvent.DELETE.type))
        }
    }

    /**
     * Finds this account's messages whose hNum equals realNumber and whose content contains the
     * text; an empty content matches every message with that number, and % or _ in it act as LIKE
     * wildcards.
     */
    fun searchSmsHistory(realNumber: String?, content: String): List<DBMessageBean>? {
        val daoSession = App.daoSession
        daoSession?.let {
            if (!AccountManage.getInstance().isLogin()) {
                return null
            }
            val accountBean = AccountManage.getInstance().getSavedAccount()
            return it.dbMessageBeanDao.queryBuilder()
                .where(
                    DBMessageBeanDao.Properties.UserSip.eq(accountBean.sip),
                    DBMessageBeanDao.Properties.HNum.eq(realNumber),
                    DBMessageBeanDao.Properties.Content.like("%$content%")
                ).build().list()
        }
        return null
    }

}
