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
    const val MESSAGE_TYPE = 0

    /*电话消息*/
    const val PHONE_TYPE = 1

    /*语音留言*/
    const val VOICE_TYPE = 2

    const val CUSTOMER_SERVICE_NUMBER = "cs01"

    fun createCustomerService() {
        this.xDebug
        val daoSession = App.getDaoSession()
        val accountBean = AccountManage.getInstance().getSavedAccount()

        val csMsg = daoSession.dBMessageBeanDao.queryBuilder()
            .where(DBMessageBeanDao.Properties.HNum.eq(CUSTOMER_SERVICE_NUMBER))
            .list()

        val serviceName = App.instance.getString(R.string.str_service)
        val firstMessage = App.instance.getString(R.string.str_cs_fast_msg)
        if (DataUtils.isEmpty(csMsg)) {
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

            daoSession.dBMessageBeanDao.insertOrReplace(csMsgBean)
        }
    }

    fun handlerReceiveVoice(voiceMailBeans: List<ResVoiceMailBean?>) {
        if (DataUtils.isEmpty(voiceMailBeans)) {
            return
        }

        val ids = ArrayList<String>()
        val messageBeans = ArrayList<DBMessageBean>()
        voiceMailBeans.forEach {
            ids.add(it!!.id.toString())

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


        NetRequestContract.getInstance()
            .reqSetVoiceMailRead(DataUtils.arrayToString(ids, ","), null)
        EventBus.getDefault().post(
            EventSms(
                messageBeans,
                SMSEvent.RECEIVE.type
            )
        )
    }

    fun handlerReceiveMassage(vararg beans: ResSmsBean) {
        if (beans.isEmpty()) {
            return
        }

        val ids = ArrayList<String>()
        val messageBeans = ArrayList<DBMessageBean>()
        beans.forEach {
            ids.add(it.id.toString())

            val friendNumber = "+${it.formNumber}"
            val extractNumFabric = PhoneNumUtils.extractNumFabric(friendNumber)
            val number = it.toNumber
            val messageBean = saveReceiveSms(
                number,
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
        return messageBean
    }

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

    fun updateMessage(message: DBMessageBean) {
        App.getDaoSession().dBMessageBeanDao.insertOrReplace(message)
    }

    fun inquireSmsByNameOrNum(nameOrNum: String, hide: Boolean): List<DisMessageBean> {
        nameOrNum.xDebug("nameOrNum=")
        val daoSession = App.getDaoSession()
        val messageBeans = ArrayList<DisMessageBean>()

        if (!AccountManage.getInstance().isLogin()) {
            return messageBeans
        }
        val accountBean = AccountManage.getInstance().getSavedAccount()
        val sql = SqlUtils.inquireSmsByNameOrNumSql(nameOrNum, accountBean.sip, hide)

        val cursor = daoSession.database.rawQuery(sql, null)

        cursor?.let {
            try {
                while (it.moveToNext()) {
                    val id = it.getLong(0)
                    val userSip = it.getString(1)
                    val hDisNum = it.getString(2)
                    val messageId = it.getLong(3)
                    val name = it.getString(4)
                    val hCode = it.getString(5)
                    val hNum = it.getString(6)
                    val content = it.getString(7)
                    val netPath = it.getString(8) ?: ""
                    val status = it.getInt(9)
                    val read = it.getInt(10) == 1
                    val mine = it.getInt(11) == 1
                    val msgType = it.getInt(12)
                    val localPath = it.getString(13)
                    val localAttach = it.getString(14)
                    val date = it.getLong(15)

                    val dateValue = Date(date)

                    val msgFlag = it.getInt(18)
                    val updateTime = it.getLong(19)
                    val isTop = it.getInt(20) == 1
                    val isHide = it.getInt(21) == 1

                    messageBeans.add(
                        DisMessageBean(
                            messageId,
                            name,
                            hCode,
                            hNum,
                            content,
                            status,
                            netPath,
                            read,
                            mine,
                            msgType,
                            localPath,
                            localAttach,
                            dateValue,
                            id = id,
                            userSip = userSip,
                            hDisNum = hDisNum,
                            msgFlag = msgFlag,
                            updateTime = updateTime,
                            isTop = isTop,
                            isHide = isHide
                        )
                    )
                }
            } catch (e: Exception) {
                e.xError
            } finally {
                it.close()
            }
        }

        return messageBeans
    }

    fun inquireUnreadCount(): Long {
        val daoSession = App.getDaoSession()
        daoSession?.let {
            if (!AccountManage.getInstance().isLogin()) {
                return 0
            }
            val accountBean = AccountManage.getInstance().getSavedAccount()
            return it.dBMessageBeanDao.queryBuilder()
                .where(
                    DBMessageBeanDao.Properties.Read.eq(false),
                    DBMessageBeanDao.Properties.UserSip.eq(accountBean.sip)
                )
                .count()
        }
        return 0
    }

    fun getMessageByHNum(hNum: String?): List<DBMessageBean>? {
        val daoSession = App.getDaoSession()
        daoSession?.let {
            if (!AccountManage.getInstance().isLogin()) {
                return null
            }
            val accountBean = AccountManage.getInstance().getSavedAccount()
            return it.dBMessageBeanDao.queryBuilder()
                .where(
                    DBMessageBeanDao.Properties.HNum.eq(hNum),
                    DBMessageBeanDao.Properties.UserSip.eq(accountBean.sip)
                ).build().list()
        }
        return null
    }

    fun updateNumberRead(number: String?) {
        val session = App.getDaoSession()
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

    private fun insertOrReplaceMessage(
        number: String?,
        index: String?,
        disIndex: String?,
        code: String?,
        msgBody: String?,
        state: Int,
        read: Boolean,
        sendReceive: Boolean,
        msgType: Int,
        netAttach: String?,
        voiceLocal: String?,
        userSIp: String?,
        attach: String?
    ): DBMessageBean {
        val daoSession = App.getDaoSession()
        val msgDao = daoSession.dBMessageBeanDao
        val messageBean = DBMessageBean()
        messageBean.mNum = number
        messageBean.hNum = index
        messageBean.hDisNum = disIndex
        messageBean.hCode = code
        messageBean.content = msgBody
        messageBean.status = state
        messageBean.read = read
        messageBean.mine = sendReceive
        messageBean.msgType = msgType
        messageBean.netPath = netAttach
        messageBean.localPath = voiceLocal
        messageBean.userSip = userSIp
        messageBean.attach = attach
        messageBean.date = Date()

        msgDao.insertOrReplace(messageBean)

        return messageBean
    }

    fun deleteMessageByHNum(number: String?) {
        val daoSession = App.getDaoSession()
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

    fun searchSmsHistory(realNumber: String?, content: String): List<DBMessageBean>? {
        val daoSession = App.getDaoSession()
        daoSession?.let {
            if (!AccountManage.getInstance().isLogin()) {
                return null
            }
            val accountBean = AccountManage.getInstance().getSavedAccount()
            return it.dBMessageBeanDao.queryBuilder()
                .where(
                    DBMessageBeanDao.Properties.UserSip.eq(accountBean.sip),
                    DBMessageBeanDao.Properties.HNum.eq(realNumber),
                    DBMessageBeanDao.Properties.Content.like("%$content%")
                ).build().list()
        }
        return null
    }

}
