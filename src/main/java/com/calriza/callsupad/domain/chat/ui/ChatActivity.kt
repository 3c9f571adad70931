/*
 * Shows one conversation with a single other party, sends SMS to that party and plays voice mails
 * that arrive in the thread. initialize wires the click listeners, the send handler and the
 * message list, then reads the intent extra into destinationName and destinationNumber; when the
 * extra cannot be read, the activity finishes. Sending saves a local record first, then calls the
 * network, and the callback writes the result status and refreshes the list on the UI thread. The
 * activity subscribes to EventBus in initialize and unsubscribes in onDestroy, so incoming SMS for
 * this number and account updates reach the screen while it exists.
 */
package com.calriza.callsupad.domain.chat.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.calriza.callsupad.R
import com.calriza.callsupad.base.BaseBean
import com.calriza.callsupad.base.BaseTitleActivity
import com.calriza.callsupad.bean.DisMessageBean
import com.calriza.callsupad.bean.ResponseBean
import com.calriza.callsupad.contract.NetRequestContract
import com.calriza.callsupad.custom.DialogPlayVoiceMail
import com.calriza.callsupad.custom.EnterSMSView
import com.calriza.callsupad.custom.NumRunTextView
import com.calriza.callsupad.custom.SelectCallNumDialog
import com.calriza.callsupad.db.DBContactBean
import com.calriza.callsupad.db.DBMessageBean
import com.calriza.callsupad.db.DBMyNumberBean
import com.calriza.callsupad.domain.contact.ui.ContactInformationActivity
import com.calriza.callsupad.domain.utils.runOrNull
import com.calriza.callsupad.domain.utils.showBuyAlternateNumberDialog
import com.calriza.callsupad.event.EventAccount
import com.calriza.callsupad.event.EventSms
import com.calriza.callsupad.event.SMSEvent
import com.calriza.callsupad.helper.Back
import com.calriza.callsupad.helper.BackFile
import com.calriza.callsupad.manager.AccountManage
import com.calriza.callsupad.manager.AlternateNumberManager
import com.calriza.callsupad.manager.MessageManager
import com.calriza.callsupad.ui.activity.MainActivity
import com.calriza.callsupad.ui.adapter.SMSDetailsAdapter
import com.calriza.callsupad.utils.DateUtils
import com.calriza.callsupad.utils.FileUtils
import com.calriza.callsupad.utils.PhoneNumUtils
import com.calriza.callsupad.utils.ToastUtil
import com.calriza.callsupad.utils.xDebug
import com.calriza.callsupad.utils.xError
import com.tbruyelle.rxpermissions.RxPermissions
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own click listener for the call button, the title name and the avatar; onClick tells
 * them apart by view id.
 */
class ChatActivity : BaseTitleActivity(), View.OnClickListener {

    /**
     * The enum constant's name is the intent extra key, used both in startThisActivity and when
     * initialize reads the extra.
     */
    enum class IntentExtra {
        MessageDetails
    }

    // 目的号码名字：可能是通话记录消息的名字：对方的显示号码
    private lateinit var destinationName: String

    // 目的号码：对方的真实号码
    private lateinit var destinationNumber: String
    /**
     * Only assigned in the normal send branch: it takes the code parsed from destinationName, or
     * falls back to the picked number's country or the device's current country.
     */
    private lateinit var destinationCode: String
    /**
     * Stays null until the user picks a number in SelectCallNumDialog; while it is null, sending
     * is refused except to the customer service number.
     */
    private var sourceNumber: DBMyNumberBean? = null
    /**
     * Set when the other party is the customer service number; it hides the call button and stops
     * the name or avatar from opening contact info.
     */
    var isCustomerService: Boolean = false


    companion object {
        @JvmStatic
        fun startThisActivity(context: Context, baseBean: BaseBean) {
            val intent = Intent(context, ChatActivity::class.java)
            // The extra is read back as DisMessageBean; DBContactBean and DBMessageBean are mapped
            // to one (toDisMessageBean), any other bean finishes the activity.
            intent.putExtra(IntentExtra.MessageDetails.name, baseBean)
            context.startActivity(intent)
        }
    }

    override fun initialize() {
        //EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        listOf(findViewById<View>(R.id.v_call), findViewById<TextView>(R.id.tv_name), findViewById<ImageView>(R.id.iv_avatar)).forEach {
            it.setOnClickListener(this)
        }
        val enterSMSView = findViewById<EnterSMSView>(R.id.enter_sms_view)
        //备用号码的选择
        enterSMSView.setOnAlternateNumberClickListener {
            enterSMSView.xDebug
            //检查是否有购买备用号码
            if (AlternateNumberManager.findAll().isEmpty()) {
                ToastUtil.show(R.string.str_not_purchased_num_hint)
                //展示跳转购买备用号码弹窗
                showBuyAlternateNumberDialog()
                return@setOnAlternateNumberClickListener
            }
            //弹窗选择备用号码
            val selectCallNumDialog = SelectCallNumDialog(mContext)
            selectCallNumDialog.setSelectCallOutListener(object : SelectCallNumDialog.OnSelectCallOutListener {
                override fun onSelect(bean: DBMyNumberBean) {
                    sourceNumber = bean.xDebug
                    // Redraws the input area with the newly picked sender and the current
                    // recipient.
                    enterSMSView.refreshUI(sourceNumber, destinationNumber)
                }
            })
            selectCallNumDialog.showDialog()
        }
        // The branches are checked in order: no recipient, then customer service, then no sender
        // picked, then a normal send. Branches that send nothing yield false.
        enterSMSView.setOnSendClickListener { content ->
            content.xDebug("點擊發送")
            // 1.发短信一定需要收信人 2.需要判断收信人是否是 CS01 客服号码
            when {
                destinationName.isEmpty() -> {
                    enterSMSView.xDebug("沒有收信人")
                    ToastUtil.show(R.string.str_no_recipient_found)
                    false
                }
                // This check comes before the sourceNumber check, so customer service messages go
                // out from the logged-in SIP account without a number being picked.
                destinationNumber == MessageManager.CUSTOMER_SERVICE_NUMBER -> {
                    // 客服 默认通过当前登录号码发送
                    enterSMSView.xDebug("目的號碼是客服")
                    val sipNumber = AccountManage.getInstance().savedAccount.sip
                    // The message is stored before the request goes out, so it appears right away;
                    // sendMessage later updates the same record with the result.
                    val dbMessageBean = MessageManager.saveSendSms(
                        sipNumber, destinationName, null, MessageManager.CUSTOMER_SERVICE_NUMBER, MessageManager.MESSAGE_TYPE, content, null
                    )
                    sendMessage(sipNumber, MessageManager.CUSTOMER_SERVICE_NUMBER, content, dbMessageBean)
                }
                sourceNumber == null -> {
                    enterSMSView.xDebug("沒有選擇號碼")
                    ToastUtil.show(R.string.str_select_send_sms_num_hint)
                    false
                }
                else -> {
                    enterSMSView.xDebug("正常")
                    // Splits the display name into a country code and a local number. For example,
                    // a parse with an empty code, a local number of 5551234 and a picked number
                    // whose iso maps to code 1 would send to 15551234.
                    val numFabric = PhoneNumUtils.extractNumFabric(destinationName)
                    // This overwrites the field, and onEventReceiveSms matches incoming messages
                    // against it, so after a send the filter uses the parsed local number.
                    destinationNumber = numFabric.number
                    destinationCode = numFabric.code.run {
                        if (isNotEmpty()) this
                        else sourceNumber?.iso?.let { PhoneNumUtils.getCountryCodeByIso(it) }
                            ?: PhoneNumUtils.getCurrentCountry().countryCode
                    }
                    val dbMessageBean = MessageManager.saveSendSms(
                        sourceNumber!!.phoneNumber,
                        destinationName,
                        destinationCode,
                        destinationNumber,
                        MessageManager.MESSAGE_TYPE,
                        content,
                        null
                    )
                    // The remote side gets the code and number joined, while the local record
                    // keeps them in separate fields.
                    sendMessage(sourceNumber!!.phoneNumber, destinationCode + destinationNumber, content, dbMessageBean)
                }
            }
        }
        val recyclerView = findViewById<RecyclerView>(R.id.rv_messages)
        // stackFromEnd keeps the newest messages at the bottom of the screen.
        recyclerView.layoutManager = LinearLayoutManager(mContext).apply {
            stackFromEnd = true
        }
        recyclerView.adapter = SMSDetailsAdapter(R.layout.item_sms_details).apply {
            voiceClickListener = object : SMSDetailsAdapter.OnVoiceClickListener {
                override fun onClick(bean: DBMessageBean) {
                    // Voice mail files are written to and read from external storage, so both
                    // permissions must be granted before handling the click.
                    val rxPermissions = RxPermissions.getInstance(mContext)
                    val readGranted = rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                    val writeGranted = rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    if (readGranted && writeGranted) {
                        handlerVoiceMailClick(bean)
                    } else {
                        // The voice mail is handled only if the request is granted; a denial
                        // leaves the click without effect.
                        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe { granted ->
                                if (granted) {
                                    handlerVoiceMailClick(bean)
                                }
                            }
                    }
                }
            }
        }
        // 从其他activity接收到的消息显示号码
        //接收其他界面传递过来的消息
        // 從intent 中獲取DisMessageBean 對象
        val disMessageBean =
            runOrNull { toDisMessageBean(intent.getSerializableExtra(IntentExtra.MessageDetails.name)) }.xDebug("DisMessageBean =")
        // The bean is null when the extra is missing or is not a DisMessageBean, DBContactBean or
        // DBMessageBean, and the screen then closes.
        if (disMessageBean != null) {
            // 此處替換成現在的對象():顯示名字
            findViewById<ImageView>(R.id.iv_avatar).background = resources.getDrawable(R.drawable.bg_circle_avatar)
            // The other party's display number; the title shows the name when there is one.
            destinationName = disMessageBean.hDisNum
            // The title shows the contact name when there is one, otherwise the display number.
            findViewById<TextView>(R.id.tv_name).text = disMessageBean.name ?: destinationName
            // 真實平臺號碼：獲取到的對象中
            destinationNumber = disMessageBean.hNum
            // sourceNumber is still null here, so the input area first shows no sender.
            enterSMSView.refreshUI(sourceNumber, destinationNumber)
            // The customer service thread has no call button and always uses the customer service
            // avatar, whatever the bean carries.
            if (destinationNumber == MessageManager.CUSTOMER_SERVICE_NUMBER) {// cs01 客服
                isCustomerService = true
                findViewById<View>(R.id.v_call).visibility = View.GONE
                // 如果和客服的消息，就換成客服頭像
                findViewById<ImageView>(R.id.iv_avatar).load(R.drawable.ic_avatar_customer_service)
            } else if (disMessageBean.avatar.isNullOrBlank()) {
                findViewById<ImageView>(R.id.iv_avatar).load(R.mipmap.ic_avatar_default_circle)
            } else {
                val uri = Uri.parse(disMessageBean.avatar)
                findViewById<ImageView>(R.id.iv_avatar).load(uri)
            }
            //首次进入界面：搜索消息到界面上
            searchMessageToView(destinationNumber)
            MessageManager.updateNumberRead(destinationNumber)
        } else {
            "发送的对象异常(不是BaseBean)或者为空)".xError
            finish()
        }
        // Credits are shown only for a logged-in account; otherwise the view keeps its layout
        // content.
        if (AccountManage.getInstance().isLogin) {
            findViewById<NumRunTextView>(R.id.rtv_credits).setContent(
                AccountManage.getInstance()
                    .savedAccount.totalPoints.toString()
            )
        }

    }

    /**
     * dbMessageBean must already be saved; the callback sets status 0 on success and 1 on any
     * non-zero response code, then persists it.
     */
    private fun sendMessage(
        sourceNumber: String,
        destinationNumber: String,
        message: String,
        dbMessageBean: DBMessageBean
    ) {
        """
            |sourceNumber = $sourceNumber
            |destinationNumber = $destinationNumber
            |message = $message
        """.trimMargin().xDebug
        //发送短信
        NetRequestContract.getInstance().reqSmsSend(sourceNumber, destinationNumber, message, object : Back<String>() {
            override fun onBack(backBean: ResponseBean<String>) {
                backBean.xDebug("backBean")
                dbMessageBean.apply {
                    this.status = if (backBean.code == 0) {
                        0
                    } else {
                        // 错误
                        1
                    }
                    // The status is persisted before the UI is refreshed. The list update is
                    // posted to the UI thread because the callback is not assumed to run there.
                    MessageManager.updateMessage(this)
                    runOnUiThread {
                        addOrUpdateSmsToList(this)
                        if (backBean.code != 0) {
                            ToastUtil.show(backBean.msg)
                        }
                    }
                }
            }
        })
    }

    /**
     * 更新列表数据(必须在主线程)
     */
    private fun addOrUpdateSmsToList(message: DBMessageBean) {
        // Must run on the main thread; it adds or updates the message in the adapter, then scrolls
        // to the last item.
        val recyclerViewMessages = findViewById<RecyclerView>(R.id.rv_messages)
        val adapter = recyclerViewMessages.adapter ?: return
        if (adapter is SMSDetailsAdapter) {
            adapter.updateSmsList(message)
            findViewById<RecyclerView>(R.id.rv_messages).scrollToPosition(adapter.itemCount - 1)
        }

    }

    override fun onClick(view: View) {
        when (view.id) {
            // Contact info is opened with the display number, not the real platform number.
            R.id.tv_name, R.id.iv_avatar -> if (!isCustomerService.xDebug) {// 不是客服 跳转到联系人信息
                startActivity(Intent(mContext, ContactInformationActivity::class.java).putExtra("key_intent_phone_number", destinationName))
            }
            // The display number keeps its "+code", so the call does not take the current country.
            R.id.v_call -> MainActivity.callOut(destinationName, mContext)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReceiveSms(event: EventSms) {
        // Only RECEIVE events are handled, and only messages whose hNum equals the current
        // destinationNumber reach this thread's list.
        if (event.type == SMSEvent.RECEIVE.type) {
            val messages = event.messages
            if (messages != null && messages.isNotEmpty()) {
                messages.forEach { message ->
                    if (message.hNum == destinationNumber) {
                        addOrUpdateSmsToList(message)
                    }
                }
                // The thread is marked read once per non-empty event, even when none of its
                // messages belonged to this thread.
                MessageManager.updateNumberRead(destinationNumber)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventAccUpdate(event: EventAccount) {
        // Unlike initialize, this refresh is not gated on isLogin; it runs on every account event
        // while the activity is registered.
        findViewById<NumRunTextView>(R.id.rtv_credits).setContent(
            AccountManage.getInstance()
                .savedAccount.totalPoints.toString()
        )
    }

    /**
     * Plays the local copy only when localPath is non-empty and the file exists; otherwise it
     * downloads netPath first.
     */
    private fun handlerVoiceMailClick(messageBean: DBMessageBean) {
        val filePath = messageBean.localPath
        val notLocalPath = TextUtils.isEmpty(filePath)
        val localExists = !notLocalPath && FileUtils.fileExists(filePath)
        notLocalPath.xDebug("notLocalPath")
        localExists.xDebug("localExists")

        // 如果第一次播放，需要保存信息到本地
        if (notLocalPath || !localExists) {
            val dirPath = FileUtils.getVoiceMailPath()
            // The name comes from the current time to the second, so downloads in the same second
            // share a file name.
            val filename = DateUtils.formatDate(System.currentTimeMillis(), "yyyy_MM_dd_hh_mm_ss") + "voicemail.mp3"
            // The loading indicator is hidden in handlerDownloadFileBack on both success and
            // failure.
            showLoading()
            NetRequestContract.getInstance().downloadFile(messageBean.netPath, dirPath, filename, object : BackFile() {
                override fun onBack(backBean: ResponseBean<String>) {
                    backBean.data.xDebug("handlerVoiceMailClick backBean")
                    runOnUiThread { handlerDownloadFileBack(backBean, messageBean) }
                }
            })
        } else {
            toPlayVoiceMail(messageBean)
        }
    }

    /**
     * On success, data holds the saved file path. Storing it in localPath lets later clicks play
     * the local file without downloading again.
     */
    private fun handlerDownloadFileBack(backBean: ResponseBean<*>, voiceMail: DBMessageBean?) {
        hideLoading()
        if (backBean.code == 0) {
            val filePath = backBean.data as String
            voiceMail?.apply {
                this.localPath = filePath
                MessageManager.updateMessage(this)
                toPlayVoiceMail(this)
            }
        } else {
            ToastUtil.show(backBean.msg)
        }
    }

    private fun toPlayVoiceMail(voiceMail: DBMessageBean) {
        voiceMail.xDebug("toPlayVoiceMail filePath")
        DialogPlayVoiceMail(mContext, voiceMail).show()
    }

    /**
     * 搜索消息到界面上
     */
    private fun searchMessageToView(hNum: String) {
        // The adapter is cast inside runOrNull, so a missing adapter or one of another type skips
        // the load.
        runOrNull {
            findViewById<RecyclerView>(R.id.rv_messages).adapter as SMSDetailsAdapter
        }?.apply {
            // A null result from the query clears the list rather than keeping old items.
            this.replaceData(MessageManager.getMessageByHNum(hNum) ?: ArrayList())
        }
    }

    /**
     * Unregistering here matches the registration in initialize, so no events are delivered to a
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun getLayout() = R.layout.activity_smsdetails

    /**
     * A DBContactBean keeps its name and avatar. A DBMessageBean brings neither, so its thread
     * shows the display number as the title and the default avatar.
     */
    private fun toDisMessageBean(extra: Any?): DisMessageBean? = when (extra) {
        is DisMessageBean -> extra
        is DBContactBean -> DisMessageBean(mNum = "", hDisNum = extra.displayNumber, hNum = extra.number,
            content = "", date = Date(), name = extra.name, avatar = extra.avatar)
        is DBMessageBean -> DisMessageBean(mNum = extra.mNum ?: "", hDisNum = extra.hDisNum, hNum = extra.hNum,
            content = extra.content ?: "", date = extra.date ?: Date())
        else -> null
    }
}
