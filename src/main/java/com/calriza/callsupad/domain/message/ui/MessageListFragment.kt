/*
 * Shows the SMS conversation list and keeps it in sync with the message store, the account and a
 * shake gesture. Pull-to-refresh, EventBus message events, the contact-editor result and shakes
 * all funnel into searchMessageToView. That method re-queries MessageManager and replaces the
 * adapter data. The preference "key_sms_hide_code" is shared state: onShake flips it and every
 * reload reads it to decide whether hidden threads are listed. initialize must run before the
 * shake helper is used, because the helper is a lateinit field that the visibility callbacks and
 * onDestroy start and stop.
 */
package com.calriza.callsupad.domain.message.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import com.calriza.callsupad.R
import com.calriza.callsupad.custom.DialogGeneral
import com.calriza.callsupad.custom.DialogSMSFunction
import com.calriza.callsupad.custom.DialogShakeAsk
import com.calriza.callsupad.bean.DisMessageBean
import com.calriza.callsupad.domain.utils.registerEventBusIfNotRegistered
import com.calriza.callsupad.event.EventAccount
import com.calriza.callsupad.event.EventSms
import com.calriza.callsupad.event.SMSEvent
import com.calriza.callsupad.helper.GravitySensorHelper
import com.calriza.callsupad.manager.AccountManage
import com.calriza.callsupad.manager.AlternateNumberManager
import com.calriza.callsupad.manager.FunctionManage
import com.calriza.callsupad.manager.MessageManager
import com.calriza.callsupad.ui.activity.BCCountryActivity
import com.calriza.callsupad.ui.activity.ContactUpdateActivity
import com.calriza.callsupad.ui.activity.SMSNewActivity
import com.calriza.callsupad.ui.activity.SettingActivity
import com.calriza.callsupad.ui.adapter.MessageAdapter
import com.calriza.callsupad.utils.DataUtils
import com.calriza.callsupad.utils.GlideUtils
import com.calriza.callsupad.utils.xDebug
import com.calriza.callsupad.utils.SPUtils
import com.calriza.easeandroid.fragment.BaseFragment
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_msg_all.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageListFragment : BaseFragment(), View.OnClickListener, GravitySensorHelper.OnShakeListener {
    /**
     * Assigned in initialize. onHiddenChanged and onDestroy call it without the isInitialized
     * check that setUserVisibleHint makes, so they rely on initialize having already run.
     */
    private lateinit var gravitySensorHelper: GravitySensorHelper

    override fun initialize() {

        // Registration lets eventSmsUpdate and accountChanged receive events; onDestroy undoes it.
        registerEventBusIfNotRegistered()

        // These three views share one onClick and are told apart there by view id.
        listOf(iv_new_msg, iv_avatar, tv_credits).forEach {
            it.setOnClickListener(this)
        }
        // Each shake is reported to onShake. Sensing is switched on and off by the visibility
        // callbacks, not here.
        gravitySensorHelper = GravitySensorHelper(mContext).apply {
            setOnShakeListener(this@MessageListFragment)
        }
        with(rv_message) {
            layoutManager = LinearLayoutManager(mContext)
            // When a row is selected, the adapter reports the row view and the touch coordinates,
            // which are handed on so the popup can open at that point.
            adapter = MessageAdapter(R.layout.item_message).apply {
                setSelectFunctionListener(object : MessageAdapter.OnSelectFunctionListener {
                    override fun onSelect(view: View, dmb: DisMessageBean, x: Int, y: Int) {
                        showPopupMenu(view, dmb, x, y)
                    }
                })
            }
        }
        smart_refresh_layout.setRefreshHeader(MaterialHeader(mContext))
        // A pull reloads the list. The reload ends with finishRefresh, which stops the header
        // animation.
        smart_refresh_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                searchMessageToView()
            }
        })


        // Runs once here and again on every EventAccount.
        setUserData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventSmsUpdate(eventSms: EventSms) {
        // READING, FUNCTION, RECEIVE and DELETE all trigger the same full reload. Any other type
        // is ignored.
        if (eventSms.type == SMSEvent.READING.type) {
            searchMessageToView()
        } else if (eventSms.type == SMSEvent.FUNCTION.type) {
            searchMessageToView()
        } else if (eventSms.type == SMSEvent.RECEIVE.type) {
            searchMessageToView()
        } else if (eventSms.type == SMSEvent.DELETE.type) {
            searchMessageToView()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun accountChanged(eventAccount: EventAccount) {
        setUserData()
    }

    /**
     * The sensor runs only while the fragment is shown, so a shake on another tab cannot flip the
     * hide preference.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            gravitySensorHelper.start()
        } else {
            gravitySensorHelper.stop()
        }
    }


    // The pager host reports tab changes through the visible hint, not onHiddenChanged.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can arrive before initialize has assigned the helper, hence the guard.
        // Visibility is inverted into the hidden flag that onHiddenChanged expects.
        if (::gravitySensorHelper.isInitialized) onHiddenChanged(!isVisibleToUser)
    }

    /**
     * Matched in onActivityResult to tell the contact-editor result apart from other results.
     */
    val RC_NEW_CONTACT = 1554

    private fun showPopupMenu(view: View, dmb: DisMessageBean, x: Int, y: Int) {
        val popupMenu = PopupMenu(mContext, view)
        popupMenu.menuInflater.inflate(R.menu.menu_sms_function, popupMenu.menu)
        // Returning true consumes every click, including ids not listed in the when.
        popupMenu.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.top -> setMessageTop(dmb)
                R.id.more -> showMoreDialog(dmb)
                R.id.delete -> deleteMessage(dmb)
                else -> Unit
            }
            return@setOnMenuItemClickListener true
        }
        // Show the menu at the touch position through PopupMenu's internal helper
        try {
            // If one of the caught reflection exceptions is thrown, only the stack trace is
            // printed and no menu appears, because show is called only through the helper.
            val mPopup = popupMenu.javaClass.getDeclaredField("mPopup")
            mPopup.isAccessible = true
            val mHelper = mPopup[popupMenu] as MenuPopupHelper
            mHelper.show(x, y)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }


    private fun showMoreDialog(message: DisMessageBean) {
        DialogSMSFunction(mContext).apply {
            setData(message)
            setFunctionClickListener(object : DialogSMSFunction.OnSmsFunctionClickListener {
                override fun onClick(index: Int) {
                    // Indices 0 and 1 both flip mute, 2 goes through the hide confirmation, and 3
                    // opens the contact editor. Any other index does nothing.
                    when (index) {
                        0 -> toggleMute(message)
                        1 -> toggleMute(message)
                        2 -> setShowAskDialog(message)
                        3 -> setNewContact(message)
                    }

                }

            })
            show()
        }
    }

    override fun getLayout(): Int = R.layout.fragment_msg_all

    override fun loadData() {
        // autoRefresh fires the OnRefreshListener set in initialize, so the first data load goes
        // through searchMessageToView.
        smart_refresh_layout.autoRefresh()
    }


    /**
     * With no saved account, the avatar and credit views keep whatever they showed before.
     */
    private fun setUserData() {
        val user = AccountManage.getInstance().savedAccount
        user?.let {
            GlideUtils.glideCircleLoader(iv_avatar, "", R.mipmap.ic_avatar_default)
            tv_credits.text = it.totalPoints.toString()
        }
    }

    private fun setMessageTop(message: DisMessageBean) {
        // The current flag is negated, so each call toggles. A pinned thread (isTop true) is sent
        // false.
        FunctionManage.getInstance().setTop(message.hDisNum, !message.isTop)
    }

    private fun deleteMessage(message: DisMessageBean) {
        // Deletion is keyed by hNum, while the pin, mute, block and hide actions are keyed by
        // hDisNum.
        MessageManager.deleteMessageByHNum(message.hNum)
    }

    private fun toggleMute(message: DisMessageBean) {
        FunctionManage.getInstance().setMute(message.hDisNum, !message.isMute)
    }

    private fun toggleBlock(message: DisMessageBean) {
        FunctionManage.getInstance().setBlack(message.hDisNum, !message.isBlack)
    }


    private fun setNewContact(message: DisMessageBean) {
        // The number is passed under "key_intent_phone_number". A RESULT_OK reply with
        // RC_NEW_CONTACT reloads the list.
        Intent(mContext, ContactUpdateActivity::class.java).apply {
            putExtra("key_intent_phone_number", message.hDisNum)
            startActivityForResult(this, RC_NEW_CONTACT)
        }
    }

    private fun setHide(message: DisMessageBean) {
        // Like the other toggles, this sends the inverse of the message's current hidden state.
        FunctionManage.getInstance().setHide(message.hDisNum, !message.isHide)
    }


    private fun setShowAskDialog(message: DisMessageBean) {
        // Once this preference is true the dialog is skipped and the hide applies at once;
        // otherwise dismissing the dialog calls setHide.
        val skipAskDialog = SPUtils.getBoolean("key_unshow_shake_ask_dialog")
        if (skipAskDialog) setHide(message)
        if (!skipAskDialog) {
            DialogShakeAsk(mContext).run {
                show()
                setOnDismissListener {
                    setHide(message)
                }
            }
        }
    }

    /**
     * The empty default query is passed to MessageManager as is. The hide flag is read on every
     * call, so a shake takes effect on the next reload.
     */
    private fun searchMessageToView(query: String = "") {
        val adapter = rv_message.adapter as MessageAdapter?
        if (adapter != null) {
            val isHide = SPUtils.getBoolean("key_sms_hide_code")
            val data = MessageManager.inquireSmsByNameOrNum(query, isHide)
            // The empty-state text is shown only when the query returns no rows, and hidden
            // whenever rows exist.
            if (DataUtils.isEmpty(data)) {
                tv_not_msg.visibility = View.VISIBLE
            } else {
                tv_not_msg.visibility = View.GONE
            }
            adapter.replaceData(data)
        }
        // This sits outside the adapter check, so the refresh animation stops even when no adapter
        // is attached.
        smart_refresh_layout.finishRefresh()

    }

    override fun onShake() {
        // Each shake inverts the stored flag. For example, false becomes true and the reload then
        // filters hidden threads; a second shake restores false.
        val isHide = SPUtils.getBoolean("key_sms_hide_code")
        SPUtils.putBoolean("key_sms_hide_code", !isHide)
        searchMessageToView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both conditions are required. A cancelled contact edit or another request code leaves
        // the list untouched.
        if (Activity.RESULT_OK == resultCode && requestCode == RC_NEW_CONTACT) {
            searchMessageToView()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_avatar, R.id.tv_credits ->
                Intent(mContext, SettingActivity::class.java).run {
                    startActivity(this)
                }
            R.id.iv_new_msg -> {
                // The check is true when at least one alternate number is stored. With none, the
                // purchase prompt opens instead of the composer.
                val hasNum = AlternateNumberManager.findAll().run { size > 0 }
                if (hasNum) {
                    startActivity(Intent(mContext, SMSNewActivity::class.java))
                }else if(!hasNum){
                    DialogGeneral.Builder()
                        .setContext(requireContext())
                        .setTitle(R.string.str_not_purchased_num_hint)
                        .setConfirm(R.string.str_buy_now)
                        .setClickListener(object : DialogGeneral.OnDialogClickListener {
                            override fun onClickL(confirm: Boolean) {
                                // Only the confirm button opens the country picker. Any other
                                // button just closes the dialog.
                                if (confirm) {
                                    requireActivity().startActivity(Intent(requireContext(),BCCountryActivity::class.java))
                                }
                            }
                        })
                        .build()
                        .show()
                        .xDebug
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check mirrors registerEventBusIfNotRegistered, so unregistering happens only after a
        // matching registration. The sensor is stopped even if the fragment was still visible.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        gravitySensorHelper.stop()
    }
}
