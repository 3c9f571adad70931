/*
 * Runs as a foreground Android service that keeps the app's TCP push connection open and turns
 * server messages into local actions. On creation it checks the call-rate table version, connects
 * with the saved account's address and fetches the voicemail list, and each account event triggers
 * a new connect attempt. Each raw message from the socket listener is parsed into JSON, answered
 * with an info reply when it is one of the listed call signals, then routed by its msgtag to
 * handlers for login, SMS, incoming calls, other call signals, credit updates and unanswered
 * calls. The shared NettyClient holds the connection state across these calls and is disconnected
 * in onDestroy.
 */
package com.calriza.callsupad.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils

import com.alibaba.fastjson.JSONObject
import com.calriza.callsupad.R
import com.calriza.callsupad.bean.CallSignalBean
import com.calriza.callsupad.bean.MsgTagInfoBean
import com.calriza.callsupad.bean.ResponseBean
import com.calriza.callsupad.bean.TCPUpdateCreditBean
import com.calriza.callsupad.bean.UnhandleIncomeBean
import com.calriza.callsupad.bean.res.ResRateVersionBean
import com.calriza.callsupad.bean.res.ResSmsBean
import com.calriza.callsupad.bean.res.ResVoiceMailBean
import com.calriza.callsupad.contract.NetRequestContract
import com.calriza.callsupad.db.DBRateBean
import com.calriza.callsupad.db.DBRecordBean
import com.calriza.callsupad.domain.centralization.NotificationCenter
import com.calriza.callsupad.domain.centralization.NC
import com.calriza.callsupad.domain.utils.registerEventBusIfNotRegistered
import com.calriza.callsupad.event.EventAccount
import com.calriza.callsupad.event.EventCallSignal
import com.calriza.callsupad.event.EventRecord
import com.calriza.callsupad.helper.Back
import com.calriza.callsupad.helper.UnprocessBack
import com.calriza.callsupad.manager.AccountManage
import com.calriza.callsupad.manager.FunctionManage
import com.calriza.callsupad.manager.MessageManager
import com.calriza.callsupad.manager.RateManage
import com.calriza.callsupad.manager.RecordManage
import com.calriza.callsupad.netty.CallContract
import com.calriza.callsupad.netty.ConnectStatus
import com.calriza.callsupad.netty.ConnectionClient
import com.calriza.callsupad.netty.NettyClient
import com.calriza.callsupad.netty.NettyListener
import com.calriza.callsupad.netty.TCPMsgType
import com.calriza.callsupad.netty.ThreadExecutor
import com.calriza.callsupad.ui.activity.IngoingActivity
import com.calriza.callsupad.utils.LanguageUtils
import com.calriza.callsupad.utils.LogUtils
import com.calriza.callsupad.utils.Md5Utils
import com.calriza.callsupad.utils.PhoneNumUtils
import com.calriza.callsupad.utils.getXDebug

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConnectionService : Service() {

    companion object {
        val TAG = ConnectionService::class.java.simpleName
    }

    /**
     * Receives each frame from NettyClient as a string and hands it to handlerMessageBack on the
     * thread the client calls back on; connection status changes are only logged.
     */
    private val nettyListener = object : NettyListener {
        override fun onMessageResponse(msg: String) {
            LogUtils.d(TAG, "onMessageResponse MSG = $msg")
            handlerMessageBack(msg)
        }
        override fun onConnectChanged(status: Int) {
            LogUtils.d(TAG, "onConnectChanged status = $status")
        }
    }

    /**
     * 请求费率表版本
     */
    private fun reqRateVersion() {
        NetRequestContract.getInstance().reqRateVersion(object : Back<ResRateVersionBean?>() {
            override fun onBack(backBean: ResponseBean<ResRateVersionBean?>) {
                LogUtils.d(TAG, "reqRateVersion back = ${backBean.data}")
                // A non-zero code or empty data leaves both the stored version and the rate table
                // untouched.
                if (backBean.code == 0 && backBean.data != null) {
                    val data = backBean.data
                    val callRateVersion = RateManage.getInstance().callRateVersion
                    // A stored version equal to the new one refetches only when the DB has no rate
                    // rows, while a different stored version, or none at all, always refetches;
                    // e.g. stored equals fetched and the table is filled, so no request is sent.
                    callRateVersion?.let {
                        //对比佛和上次数据是否一致，不一致在进行请求
                        if (data == it) {
                            LogUtils.d(
                                TAG,
                                "hasCallRateData = ${RateManage.getInstance().hasCallRateData()}"
                            )
                            //判断DB中是否有费率表数据，决定是否全量更新
                            if (!RateManage.getInstance().hasCallRateData()) {
                                reqRateData(data)
                            }
                        } else {
                            reqRateData(data)
                        }
                    } ?: run {
                        reqRateData(data)
                    }
                }
            }
        })
    }

    /**
     * 请求费率表数据
     */
    private fun reqRateData(rateVersion: ResRateVersionBean?) {
        // A missing version or an empty file path sends no request.
        if (rateVersion != null && !TextUtils.isEmpty(rateVersion.file)) {
            NetRequestContract.getInstance()
                .reqRateData(rateVersion.file, object : UnprocessBack() {
                    override fun onBack(back: String) {
                        LogUtils.d(TAG, "reqRateData() back")
                        if (!TextUtils.isEmpty(back)) {
                            // The body is accepted only when its MD5 equals the version's md5
                            // field; a null md5 or a mismatch drops it without saving the version,
                            // so the next version check sees a difference and fetches again.
                            val backMd5 = Md5Utils.md5(back)
                            rateVersion.md5?.let {
                                if (it == backMd5) {
                                    try {
                                        // Parsing happens here on the callback's thread, so a
                                        // malformed body throws into this catch and the version is
                                        // not saved; the version is saved once the database write
                                        // has been started, not when it finishes.
                                        handlerInsertRateData(back)
                                        RateManage.getInstance().callRateVersion = rateVersion
                                    } catch (e: Exception) {
                                        LogUtils.d(TAG, "reqRateData back date exception")
                                    }
                                }
                            }
                        }
                    }
                })
        }
    }

    /**
     * Parses on the caller's thread, then runs delete-then-insert on a new thread so the callback
     * returns at once; clearing first leaves the table holding only the new list instead of rows
     * from two versions.
     */
    private fun handlerInsertRateData(back:String){
        val arrayList = JSONObject.parseArray(back, DBRateBean::class.java)
        Thread {
            LogUtils.d(TAG,"insertCallRateData")
            RateManage.getInstance().deleteAll()
            RateManage.getInstance().insertCallRateData(arrayList)
            LogUtils.d(TAG,"insertCallRateData end")
        }.start()
    }

    override fun onCreate() {
        super.onCreate()
        getXDebug(this)
        // Promotes the service to the foreground with notification id 1 before any network work
        // starts.
        startForeground(
            1,
            NC
                .createNotification(NotificationCenter.ChannelId.Service) {
                    setSmallIcon(R.drawable.ic_set_call)
                    setContentTitle("007call")
                    setContentText(getString(R.string.data_voice_service))
                })
        // Registering before connecting lets an EventAccount posted during startup reach
        // eventAccountChange.
        registerEventBusIfNotRegistered()
        reqRateVersion()
        connectByUser()
        reqVoiceMailData()
    }

    /**
     * 语音邮箱记录
     */
    private fun reqVoiceMailData(){
        NetRequestContract.getInstance().reqVoiceMailList(object :Back<MutableList<ResVoiceMailBean?>?>(){
            override fun onBack(backBean: ResponseBean<MutableList<ResVoiceMailBean?>?>) {
                LogUtils.d(TAG,"reqVoiceMailData back = $backBean")
                // Non-zero codes are ignored, and null data returns from the callback without
                // calling MessageManager.
                if (backBean.code == 0){
                    val data = backBean.data
                    MessageManager.handlerReceiveVoice(data ?: return)
                }
            }
        })
    }

    /**
     * Delivered on the main thread for each account event; a logged-out account causes no change
     * here, and setNettyInit ignores the call while already connected or connecting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventAccountChange(event: EventAccount) {
        LogUtils.d(TAG, "eventAccountChange")
        connectByUser()
    }

    fun connectByUser(){
        // Nothing happens when no account is logged in, so the connection is only opened for a
        // saved account.
        if (AccountManage.getInstance().isLogin()){
            val savedAccount = AccountManage.getInstance().getSavedAccount()
            val imTcpPort = savedAccount.imTcpPort
            // imTcpPort is stored as text and must hold a decimal port, e.g. "9000" gives 9000.
            val port = Integer.parseInt(imTcpPort)
            setNettyInit(savedAccount.imIp, port)
        }
    }

    fun setNettyInit(host:String,port:Int){
        getXDebug("host = $host port = $port")
        // Connects only when the client is neither connected nor connecting, so repeated account
        // events never open a second connection. The listener is attached before connecting.
        if (NettyClient.getInstance().connectStatus !=ConnectStatus.SUCCESS.status&&NettyClient.getInstance().connectStatus !=ConnectStatus.CONNECTING.status){
            ThreadExecutor.executeNormal {
                NettyClient.getInstance().setListener(nettyListener)
                NettyClient.getInstance().connect(host,port)
            }
        }
    }

    private fun handlerMessageBack(msg: String) {
        // errcode is read for every message but only the login branch uses it.
        val backJson = JSONObject.parseObject(msg)
        val msgTag = backJson.getString("msgtag")
        val errCode = backJson.getInteger("errcode")

        // Runs before dispatch for every message, so the server gets its info reply before local
        // handling; it filters the tags itself.
        receivedSpecifiedReplyMsg(backJson, msgTag)

        // Tags that match no branch are dropped after the reply check, and sip_calling goes only
        // to receiveCallingMsg, never into the sticky signal list below.
        if (msgTag == TCPMsgType.login.type) {
            receiveTcpLoginMsg(backJson, errCode)

        } else if (msgTag == TCPMsgType.receive_sms.type) {
            receiveSmsMsg(backJson)

        } else if (msgTag == TCPMsgType.sip_calling.type) {
            receiveCallingMsg(backJson)

        } else if (msgTag == TCPMsgType.sip_calling_res.type
            || msgTag == TCPMsgType.sip_calling_auto.type
            || msgTag == TCPMsgType.sip_cancel.type
            || msgTag == TCPMsgType.sip_cancel_res.type
            || msgTag == TCPMsgType.sip_ringing.type
            || msgTag == TCPMsgType.sip_ringing_res.type
            || msgTag == TCPMsgType.sip_connected.type
            || msgTag == TCPMsgType.sip_connected_res.type
            || msgTag == TCPMsgType.sip_disconnected.type
            || msgTag == TCPMsgType.sip_disconnected_res.type
            || msgTag == TCPMsgType.sip_rejected.type
            || msgTag == TCPMsgType.sip_rejected_res.type
            || msgTag == TCPMsgType.sip_no_response.type
            || msgTag == TCPMsgType.sip_no_response_res.type
            || msgTag == TCPMsgType.sip_user_busy.type
            || msgTag == TCPMsgType.sip_dtmf.type
            || msgTag == TCPMsgType.conf_join.type
            || msgTag == TCPMsgType.conf_hangup.type
        ) {
            // These call signals are parsed again from the raw message and forwarded to EventBus
            // subscribers without further handling here; the last one stays for a call screen
            // that opens after it arrived.
            val bean = JSONObject.parseObject(msg, CallSignalBean::class.java)
            EventBus.getDefault().postSticky(EventCallSignal(bean))

        } else if (msgTag == TCPMsgType.points_log.type) {
            receiveUpdateCreditMsg(backJson)

        } else if (msgTag == TCPMsgType.unhandle_income_call.type) {
            dealWithMissedCall(backJson)
        }
    }


    private fun dealWithMissedCall(jsonData: JSONObject) {
        // The JSON object is turned back into text and parsed into the typed bean.
        val incomeBean = JSONObject.parseObject(jsonData.toString(), UnhandleIncomeBean::class.java)
        // Run on the main thread, after the ring screen of the same room (if it showed) has saved
        // its record: only a call that never rang on screen is stored here, unless its caller is
        // blocked. It is stored as a missed received call, then an EventRecord is posted.
        Handler(Looper.getMainLooper()).post {
            if (FunctionManage.getInstance().isBlackByRealNumber(incomeBean.caller) != true
                && !RecordManage.getInstance().hasRoom(incomeBean.roomID)
            ) {
                val record = DBRecordBean()
                record.callStatus = 1
                // number holds what PhoneNumUtils extracts from the caller, while displayNumber
                // keeps the caller string as sent.
                record.number = PhoneNumUtils.extractNumFabric(incomeBean.caller).number
                record.displayNumber = incomeBean.caller
                record.myNumber = incomeBean.callee
                record.roomId = incomeBean.roomID
                // Start and end share the same time, so the record has no duration.
                record.callTiming = incomeBean.time
                record.endTiming = incomeBean.time
                RecordManage.getInstance().insertRecord(record)
                MessageManager.handlerReceiveCall(incomeBean.caller, incomeBean.callee, record.toString())
            }
            // Posted whether or not a record was stored, so listeners refresh in both cases.
            EventBus.getDefault().post(EventRecord())
        }
    }

    private fun receiveTcpLoginMsg(jsonData: JSONObject, code: Int) {
        LogUtils.d(TAG, "receiveTcpLoginMsg json = $jsonData")
        // Only a successful TCP login (errcode 0) asks the server for unread SMS; other codes are
        // just logged.
        if (code == 0) {
            ConnectionClient.getInstance().reqUnreadSms()
        }
    }

    private fun receiveUpdateCreditMsg(jsonData: JSONObject) {
        LogUtils.d(TAG, "receiveUpdateCreditMsg json = $jsonData")
        // The credit payload is JSON text inside errdata; empty text, a logged-out state or a null
        // parse result changes nothing.
        val errData = jsonData.getString("errdata")
        if (!TextUtils.isEmpty(errData)) {
            if (AccountManage.getInstance().isLogin()) {
                val savedAccount = AccountManage.getInstance().getSavedAccount()
                val updateCredit = JSONObject.parseObject(errData, TCPUpdateCreditBean::class.java)
                LogUtils.d("receiveUpdateCreditMsg updateCredit = $updateCredit")
                if (updateCredit != null && !TextUtils.isEmpty(updateCredit.sip)) {
                    // Points are applied only when the update's sip equals the logged-in account's
                    // sip, e.g. an update for another sip is ignored.
                    if (savedAccount.sip == updateCredit.sip) {
                        AccountManage.getInstance().updateTotalPointsAndUI(updateCredit.total_points)
                    }
                }
            }
        }
    }

    private fun receiveSmsMsg(jsonData: JSONObject) {
        LogUtils.d(TAG, "receiveSmsMsg json = $jsonData")
        val errData = jsonData.getString("errdata")
        if (TextUtils.isEmpty(errData)) return
        val smsBean = JSONObject.parseObject(errData, ResSmsBean::class.java)
        // formNumber is checked with a leading plus, e.g. "123" becomes "+123"; a null result
        // counts as not blocked, and only unblocked messages reach MessageManager.
        val result = FunctionManage.getInstance().isBlackByRealNumber("+" + smsBean.formNumber)
        if (result == true) {
            LogUtils.d(TAG, "短信黑名单拦截了:$smsBean")
            return
        }
        MessageManager.handlerReceiveMessage(smsBean)
    }

    private fun receiveCallingMsg(jsonData: JSONObject) {
        val callSignal = JSONObject.parseObject(jsonData.toString(), CallSignalBean::class.java)
        LogUtils.d(TAG, "IngoingActivity ${callSignal}")
        // Blocked callers are dropped before any screen opens, and a null result counts as not
        // blocked.
        val result = FunctionManage.getInstance().isBlackByRealNumber(callSignal.caller)
        if (result == true) {
            LogUtils.d(TAG, "电话黑名单拦截了:$callSignal")
            return
        }
        // Only inbound signals open IngoingActivity, with the signal bean passed as an intent
        // extra; NEW_TASK is needed because the start comes from a service context rather than an
        // Activity.
        if (callSignal.direction == CallContract.Direction.`in`) {
            //呼叫进入
            val startIntent = Intent(applicationContext, IngoingActivity::class.java)
            startIntent.putExtra("key_intent_call_signal", callSignal)
            startIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            applicationContext.startActivity(startIntent)
        }
    }

    private fun receivedSpecifiedReplyMsg(jsonData: JSONObject, msgTag: String) {
        //收到呼叫相关消息后，向服务器回复info消息
        if (msgTag == TCPMsgType.sip_calling.type
            || msgTag == TCPMsgType.conf_hangup.type
            || msgTag == TCPMsgType.sip_cancel.type
            || msgTag == TCPMsgType.sip_ringing.type
            || msgTag == TCPMsgType.sip_connected.type
            || msgTag == TCPMsgType.sip_rejected.type
            || msgTag == TCPMsgType.sip_disconnected.type
        ) {
            LogUtils.d(TAG, "receivedSpecifiedReplyMsg msg = $jsonData")
            val tagInfoBean = MsgTagInfoBean()
            tagInfoBean.msgtag = "info"//客户端提供的信息固定为info
            // msgid is the current epoch milliseconds as text, oriMsgId is sent empty, and
            // oriMsgTag echoes the tag that was received.
            tagInfoBean.msgid = System.currentTimeMillis().toString()
            tagInfoBean.oriMsgId = ""
            tagInfoBean.oriMsgTag = msgTag

            // roomID is copied as received; fastjson returns null when the key is absent.
            val roomID = jsonData.getString("roomID")
            tagInfoBean.roomID = roomID
            tagInfoBean.language = LanguageUtils.getCurrentLocaleStr()
            // User id and sip are filled in only while logged in; otherwise those fields keep the
            // bean's defaults.
            if (AccountManage.getInstance().isLogin()){
                val savedAccount = AccountManage.getInstance().getSavedAccount()
                tagInfoBean.infoUserId = savedAccount.id.toString()
                tagInfoBean.infoSip = savedAccount.sip
            }
            LogUtils.d(TAG, "tagInfoBean = $tagInfoBean")
            NettyClient.getInstance().sendMessage(tagInfoBean.toString(), null)
        }
    }

    /**
     * Lets a client bound in the same process get this service and call its public methods, such
     * as connectByUser, directly.
     */
    inner class ConnectionBinder : Binder() {

        fun getConnectionService(): ConnectionService {
            return this@ConnectionService
        }
    }

    override fun onBind(intent: Intent): IBinder {
        // A new binder is made for each bind, and all of them return this same service.
        return ConnectionBinder()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Checked first so that a service that is not registered is never unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // The client is shared: its connection, and the listener holding this service, go too.
        NettyClient.getInstance().disconnect()
    }
}
