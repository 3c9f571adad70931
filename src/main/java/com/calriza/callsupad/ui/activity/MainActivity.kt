/*
 * Runs the app's main screen, a five-page pager kept in step with a bottom navigation bar, and
 * starts the background sync the screen depends on. initialize registers for EventBus, builds the
 * pages, fetches the user's numbers, uploads the push token, asks for unread messages and loads
 * the call-limit rules; each onResume then runs the chain of account, notices, blacklist and mute
 * sync. EventBus events refresh the numbers, the unread badge and the selected tab. The companion
 * object is the shared entry for placing a call: it checks the number and the risk rules, picks a
 * caller number from the saved default or a dialog, then signals the call, saves a message and
 * opens ConverseActivity.
 */
package com.calriza.callsupad.ui.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.viewpager.widget.ViewPager
import com.google.firebase.installations.FirebaseInstallations
import com.calriza.callsupad.App
import com.calriza.callsupad.R
import com.calriza.callsupad.base.BaseActivity
import com.calriza.callsupad.bean.AccountBean
import com.calriza.callsupad.bean.ResponseBean
import com.calriza.callsupad.bean.res.ResNoticeBean
import com.calriza.callsupad.bean.res.ResNumFunctionBean
import com.calriza.callsupad.contract.NetRequestContract
import com.calriza.callsupad.custom.DialogGeneral
import com.calriza.callsupad.custom.DialogNotice
import com.calriza.callsupad.custom.SelectCallNumDialog
import com.calriza.callsupad.db.DBMyNumberBean
import com.calriza.callsupad.db.DBRecordBean
import com.calriza.callsupad.domain.message.ui.MessageListFragment
import com.calriza.callsupad.domain.utils.registerEventBusIfNotRegistered
import com.calriza.callsupad.event.EventNumber
import com.calriza.callsupad.event.EventRecharge
import com.calriza.callsupad.event.EventReqNum
import com.calriza.callsupad.event.EventSms
import com.calriza.callsupad.helper.Back
import com.calriza.callsupad.manager.AccountManage
import com.calriza.callsupad.manager.AlternateNumberManager
import com.calriza.callsupad.manager.FunctionManage
import com.calriza.callsupad.manager.MessageManager
import com.calriza.callsupad.manager.RiskDefenseManage
import com.calriza.callsupad.netty.CallContract
import com.calriza.callsupad.netty.ConnectionClient
import com.calriza.callsupad.ui.fragment.ContactsPhoneFragment
import com.calriza.callsupad.ui.fragment.DialerFragment
import com.calriza.callsupad.ui.fragment.PrizeWheelFragment
import com.calriza.callsupad.ui.fragment.StoreFragment
import com.calriza.callsupad.utils.DataUtils
import com.calriza.callsupad.utils.LogUtils
import com.calriza.callsupad.utils.PhoneNumUtils
import com.calriza.callsupad.utils.SPUtils
import com.calriza.callsupad.utils.ToastUtil
import com.calriza.callsupad.utils.xDebug
import com.calriza.easeandroid.adapter.FragmentAdapter
import com.calriza.easeandroid.custom.BottomNavigationBar
import com.calriza.easeandroid.custom.NoScrollViewPager
import com.calriza.easeandroid.fragment.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    override fun getLayout(): Int = R.layout.activity_main

    override fun initialize() {
        // Registration comes first so that EventNumber or EventSms posted by the requests started
        // below can reach this activity; onDestroy undoes it.
        registerEventBusIfNotRegistered()

        // The pages and the listeners on the bar must exist before the state switch below selects
        // a tab, so this call has to stay ahead of it.
        buildMainFragment()

        reqMyNumberData()
        instanceFirebase()
        ConnectionClient.getInstance().reqUnreadSms()
        setUnReadFlagToTab()

        // A missing extra reads as 0, which matches neither branch and leaves the tab chosen in
        // buildMainFragment.
        val state = intent.getIntExtra("key_intent_new_user", 0)
        when (state) {
            1 -> {
                // Index 4 is the StoreFragment in the order of fragmentArray, so reordering that
                // array changes which page this opens.
                findViewById<BottomNavigationBar>(R.id.bottom_navigation_bar).selectItem(4)
            }
            2 -> {
                startActivity(Intent(mContext, DialerActivity::class.java))
            }
        }

        // 初始化获取黑风控规则
        RiskDefenseManage.reqCallLimitRule()
    }

    private fun setUnReadFlagToTab() {
        // The count comes back as a non-Int value and is narrowed with toInt before the bar shows
        // it on the message tab.
        val unread = MessageManager.inquireUnreadCount().toInt()
        findViewById<BottomNavigationBar>(R.id.bottom_navigation_bar).setItem2UnreadFlag(unread)
    }

    private fun instanceFirebase() {
        // A failed task is only logged, so the server is not told of a token until a later launch
        // succeeds.
        FirebaseInstallations.getInstance().getToken(false).addOnCompleteListener {
            if (!it.isSuccessful) {
                LogUtils.d("#_#", "fcm get instance id failed: ${it.exception}")
                return@addOnCompleteListener
            }
            val result = it.result
            result?.let {
                val token = it.token
                NetRequestContract.getInstance().reqUpdateFcmToken(
                    token, object : Back<String>() {
                        override fun onBack(backBean: ResponseBean<String>) {
                            LogUtils.d("#_#", "发送推送令牌结果是:$backBean")
                        }
                    })
            }
        }
    }

    private fun reqAccInfo() {
        val instance = AccountManage.getInstance()
        // With no login this does nothing, so the notice and sync requests that hang off its
        // callback are skipped as well.
        if (instance.isLogin) {
            NetRequestContract.getInstance().reqAccountInfo(
                object : Back<AccountBean>() {
                    override fun onBack(backBean: ResponseBean<AccountBean>) {
                        if (backBean.code == 0) {
                            AccountManage.getInstance().updateAccount(backBean.data)
                        }
                        // The notice request runs whatever the account response code is. This
                        // chain (account, then notice, then blacklist and mute sync) starts on
                        // every onResume, the first one included.
                        reqNotification()
                    }
                })
        }
    }

    private fun reqMyNumberData() {
        NetRequestContract.getInstance().reqMyNumber("", object : Back<List<DBMyNumberBean>?>() {
            override fun onBack(backBean: ResponseBean<List<DBMyNumberBean>?>) {
                LogUtils.d("#_#", "backBean = $backBean")
                // Only a success code replaces the stored numbers and posts EventNumber; any other
                // code keeps the old list and sends no event.
                if (backBean.code == 0){
                    val data = backBean.data
                    AlternateNumberManager.updateNumberData(data as List<DBMyNumberBean>)
                    EventBus.getDefault().post(EventNumber())
                }
            }
        })
    }

    private fun reqNotification() {
        // The stored value is sent back on each request and is replaced from every successful
        // reply in handlerNotificationBack.
        val lastTime = SPUtils.getString("key_last_req_notice", "")
        NetRequestContract.getInstance().reqNotice(lastTime, object : Back<ResNoticeBean>() {
            override fun onBack(backBean: ResponseBean<ResNoticeBean>) {
                LogUtils.d("#_#", "reqNotification back = $backBean")
                // The response is moved onto the UI thread so that the dialog is built and shown
                // there, whichever thread delivers the callback.
                runOnUiThread { handlerNotificationBack(backBean) }
            }
        })
    }

    private fun handlerNotificationBack(backBean: ResponseBean<ResNoticeBean>) {
        if (backBean.code == 0) {
            val noticeBean = backBean.data
            // Saving lastTime before showing anything means the next call sends the newer value
            // even if the dialog never appears.
            SPUtils.putString("key_last_req_notice", noticeBean.lastTime)
            val list = noticeBean.noticeList
            if (!DataUtils.isEmpty(list)) {
                val dialogNotice = DialogNotice(mContext, list)
                // Showing a window for an activity that is already finishing would fail, so the
                // notices are dropped in that case.
                if (!isFinishing) {
                    dialogNotice.show()
                }
            }
        }

        // Both syncs run after any notice response, success or failure, so a notice error does not
        // stop blacklist and mute data from updating.
        reqSyncBlockedData()
        reqSyncMuteData()
    }
    /**
     * 请求同步黑名单数据
     */
    private fun reqSyncBlockedData() {
        // Type 1 is the blacklist request named in the doc comment; a non-zero code leaves the
        // local blacklist as it was.
        NetRequestContract.getInstance().reqFunctionNum(1, object : Back<List<ResNumFunctionBean>?>() {
            override fun onBack(backBean: ResponseBean<List<ResNumFunctionBean>?>) {
                LogUtils.d("#_#", "reqBlockedData = $backBean")
                val data = backBean.data
                // An empty list clears the local flags too.
                if (backBean.code == 0) {
                    FunctionManage.getInstance().syncBlack(data ?: emptyList())
                }
            }
        })
    }

    /**
     * 请求同步免打扰数据
     */
    private fun reqSyncMuteData() {
        // Type 2 is the mute request; as with the blacklist, a null list on success is passed on
        // as empty rather than skipped.
        NetRequestContract.getInstance().reqFunctionNum(2, object : Back<List<ResNumFunctionBean>?>() {
            override fun onBack(backBean: ResponseBean<List<ResNumFunctionBean>?>) {
                LogUtils.d("#_#", "reqSyncMuteData = $backBean")
                val data = backBean.data
                if (backBean.code == 0) {
                    FunctionManage.getInstance().syncMute(data ?: emptyList())
                }
            }
        })
    }

    private fun buildMainFragment() {
        val fragmentArray = arrayOf<BaseFragment>(
            ContactsPhoneFragment(),
            DialerFragment(),
            PrizeWheelFragment(),
            MessageListFragment(),
            StoreFragment()
        )

        val fragmentList = fragmentArray.toList()

        val fragmentAdapter = FragmentAdapter(supportFragmentManager).apply {
            fragments = fragmentList
        }
        findViewById<NoScrollViewPager>(R.id.no_scrollview_pager).apply {
            canScroll = true
            // With five pages, a limit of 4 keeps every page alive once it has been created, so
            // switching tabs does not rebuild fragments.
            offscreenPageLimit = 4
            adapter = fragmentAdapter
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // A swipe moves the bar to the page that is now showing, so the two controls stay
                // in sync whichever one the user touches.
                override fun onPageSelected(position: Int) {
                    this@MainActivity.findViewById<BottomNavigationBar>(R.id.bottom_navigation_bar).selectItem(
                        position
                    )
                }
            })
        }
        findViewById<BottomNavigationBar>(R.id.bottom_navigation_bar)
            .setOnItemSelectedListener(object : BottomNavigationBar.OnItemSelectedListener {
                override fun onSelectedListener(index: Int) {
                    // The jump has smooth scrolling turned off, so a tab tap switches page at once
                    // instead of sliding past the pages between.
                    findViewById<NoScrollViewPager>(R.id.no_scrollview_pager).setCurrentItem(
                        index,
                        false
                    )
                }
            })
        // The start tab is found by type rather than by a fixed index: with the current order it
        // is index 2, the PrizeWheelFragment.
        findViewById<BottomNavigationBar>(R.id.bottom_navigation_bar).selectItem(
            fragmentList.indexOfFirst { it is PrizeWheelFragment })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateAccount(event: EventReqNum) {
        // Refetching the numbers ends in an EventNumber post on success, so listeners get fresh
        // data after this event.
        reqMyNumberData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateSms(event: EventSms) {
        setUnReadFlagToTab()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setStoreTab(event: EventRecharge) {
        // The lookup can return null when the layout has no such view, and this guard keeps the
        // event from crashing in that case.
        if (findViewById<NoScrollViewPager>(R.id.no_scrollview_pager) != null){
            findViewById<NoScrollViewPager>(R.id.no_scrollview_pager).setCurrentItem(4, false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are passed to every fragment in the manager, so each one must ignore request
        // codes that are not its own.
        val fragments = supportFragmentManager.fragments
        if (!DataUtils.isEmpty(fragments)) {
            for (fragment in fragments) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check avoids unregistering twice when registration never took place.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onBackPressed() {
        // Back sends the user to the home screen and leaves this activity running rather than
        // finishing it.
        startActivity(Intent().apply {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_HOME)
        })
    }

    override fun onResume() {
        super.onResume()
        // This also runs on the first resume after initialize, so the account chain starts at
        // launch as well as on each return.
        reqAccInfo()
    }

    companion object {
        @JvmStatic
        fun callOut(number: String?, context: Context) {
            val fabric = PhoneNumUtils.extractNumFabric(number)
            fabric.xDebug("NumberFabric =")
            // A missing parse or an empty display number stops here with a toast before any risk
            // rule is checked.
            if (fabric == null || TextUtils.isEmpty(fabric.disNumber)) {
                ToastUtil.show(R.string.str_number_not_empty)
                return
            }

            // The general limit is checked before the per-number rule, so when both apply the user
            // only sees the low-limit dialog.
            if (RiskDefenseManage.isLowLimitRule()) {
                DialogGeneral.Builder()
                    .setContext(context)
                    .setMessage(R.string.str_low_limit_rule_hint)
                    .setConfirm(R.string.str_i_know)
                    .setSingle(true)
                    .build().show()
                return
            }

            if (RiskDefenseManage.isSameLimitRule(fabric.number)){
                DialogGeneral.Builder()
                    .setContext(context)
                    .setMessage(R.string.str_harass_limit_rule_hint)
                    .setConfirm(R.string.str_i_know)
                    .setSingle(true)
                    .build().show()
                return
            }

            val realNumber = fabric.number
            val defaultAlternateNumber = AlternateNumberManager.getDefaultAlternateNumber()
            val currentCountry = PhoneNumUtils.getCurrentCountry()
            // An empty parsed code falls back to the device's current country; with code "86" and
            // number "123456" the signalled callee becomes "86123456".
            val code = if (TextUtils.isEmpty(fabric.code)) {
                currentCountry.countryCode
            } else {
                fabric.code
            }
            // A saved default caller number skips the dialog; with none, or with one that has an
            // empty phoneNumber, the user picks in SelectCallNumDialog.
            if (defaultAlternateNumber != null && !TextUtils.isEmpty(defaultAlternateNumber.phoneNumber)) {
                toDoCallOut(fabric.disNumber, code, realNumber, defaultAlternateNumber.phoneNumber, context)
            } else {
                showSelectNumberDialog(fabric.disNumber, code, realNumber, context)
            }
        }

        private fun showSelectNumberDialog(disNum:String, code: String?, realNumber: String, context: Context) {
            val dialog = SelectCallNumDialog(context)
            dialog.setSelectCallOutListener(object :SelectCallNumDialog.OnSelectCallOutListener{
                override fun onSelect(bean: DBMyNumberBean?) {
                    // A null pick still places the call, with an empty caller nick instead of one
                    // of the user's numbers.
                    if(bean == null) toDoCallOut(disNum, code, realNumber, "", context)
                    else toDoCallOut(disNum, code, realNumber, bean.phoneNumber, context)
                }
            })
            dialog.showDialog()
        }

        private fun toDoCallOut(disNum:String, code: String?, realNumber: String, callerNick:String, context: Context) {
            val instance = AccountManage.getInstance()
            // Without a saved account there is no caller to signal for: the call is not placed.
            val account = instance.savedAccount ?: return
            // The same random id is given to the call signal and to the record's roomId, which
            // ties the saved message to this call.
            val id = DataUtils.randomID
            val signal = ConnectionClient.getInstance().sipCallOut(account.sip.toString(), "$code$realNumber", CallContract.CallType.AUDIO, CallContract.IsSip.YES, id, CallContract.Direction.out, callerNick)
            signal.xDebug("signal =")
            val record = DBRecordBean()
            record.callTiming = System.currentTimeMillis()
            record.roomId = id
            // The record goes into the message as its toString text, with PHONE_TYPE, before the
            // conversation screen opens.
            val message = MessageManager.saveSendSms(callerNick,disNum, code, realNumber,MessageManager.PHONE_TYPE, null, record.toString()).xDebug("message =")
            // The signal and the message both go to ConverseActivity as extras, so the screen
            // starts with the call's own data.
            context.startActivity(Intent(context, ConverseActivity::class.java)
                .putExtra("key_intent_call_signal", signal)
                .putExtra("key_intent_message", message))
        }

        @JvmStatic
        fun referFriends(context: Context) {
            val title = context.getString(R.string.str_app_sharing)
            // A plain-text share carries the app title as subject and a download link as body; the
            // chooser lets the user pick the target app.
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, title)
                putExtra(Intent.EXTRA_TEXT, "https://www.app-share.example/download.html")
            }
            // NEW_TASK on the chooser, the intent started, allows a non-activity context.
            context.startActivity(Intent.createChooser(shareIntent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

}
