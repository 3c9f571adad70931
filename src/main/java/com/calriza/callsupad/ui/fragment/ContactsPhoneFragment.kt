/*
 * Shows the user's contacts in a pull-to-refresh RecyclerView and drives a one-time import of the
 * device address book through ContactManager. initialize wires the click targets, the list adapter
 * and the refresh header, and it must run before loadData, because loadData's autoRefresh fires
 * the refresh listener that calls contactDataToView. The import path runs from importContacts
 * (optional confirmation dialog) to doImportContacts (runtime permissions) to asyncImportContact
 * (background thread). Two SPUtils flags, keyed by the companion constants, record whether the
 * import has been started and whether the dialog is suppressed. Contact and account EventBus
 * events reload the list and the header while the view exists.
 */
package com.calriza.callsupad.ui.fragment

import android.Manifest
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calriza.callsupad.R
import com.calriza.callsupad.custom.DialogGeneral
import com.calriza.callsupad.db.DBContactBean
import com.calriza.callsupad.domain.utils.runOrNull
import com.calriza.callsupad.event.EventAccount
import com.calriza.callsupad.event.EventContact
import com.calriza.callsupad.manager.AccountManage
import com.calriza.callsupad.manager.ContactManager
import com.calriza.callsupad.ui.activity.ContactDetailsActivity
import com.calriza.callsupad.ui.activity.ContactUpdateActivity
import com.calriza.callsupad.ui.activity.SettingActivity
import com.calriza.callsupad.ui.adapter.ContactAdapter
import com.calriza.callsupad.utils.GlideUtils
import com.calriza.callsupad.utils.SPUtils
import com.calriza.easeandroid.fragment.BaseFragment
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tbruyelle.rxpermissions.RxPermissions

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 联系人
 */
class ContactsPhoneFragment : BaseFragment(), View.OnClickListener {
    companion object {
        /**
         * doImportContacts sets this to true before permissions are checked, so a denied request
         * still counts as imported and loadData will not prompt again.
         */
        const val KEY_ALREADY_IMPORTED = "key_already_imported" // 标记是否已经导过了

        /**
         * The dialog checkbox writes this as soon as it is toggled, whether or not the user then
         * confirms.
         */
        const val KEY_NOT_SHOW_SYNC_CONTACT_DIALOG = "key_not_show_sync_contact_dialog" // 不显示导入通讯录对话框
    }

    override fun getLayout(): Int {
        return R.layout.fragment_contacts_phone
    }

    override fun initialize() {
        // The isRegistered check avoids the exception EventBus throws on double registration if
        // initialize runs again for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)


        listOf<View>(
            requireView().findViewById<TextView>(R.id.tv_new_contact),
            requireView().findViewById<ImageView>(R.id.iv_avatar),
            requireView().findViewById<TextView>(R.id.tv_credits),
            requireView().findViewById<TextView>(R.id.tv_allow_access),
        ).forEach { it.setOnClickListener(this) }


        // 通讯录列表
        requireView().findViewById<RecyclerView>(R.id.rv_contact).apply {
            layoutManager = LinearLayoutManager(mContext)
            adapter = ContactAdapter(R.layout.item_contact).apply {

                setOnItemClickListener { adapter, _, position ->
                    val contactBean = runOrNull { adapter.data[position] as DBContactBean }

                    if (contactBean != null)
                        startActivity(
                            Intent(mContext, ContactDetailsActivity::class.java)
                                .putExtra(
                                    ContactDetailsActivity.IntentExtraName.KEY_CONTACT_BEAN_DATA.name,
                                    contactBean
                                )
                        )
                }
            }
        }


        // 下拉刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).apply {
            setRefreshHeader(MaterialHeader(mContext))
            // Both a manual pull and loadData's autoRefresh end up here, and contactDataToView
            // calls finishRefresh to stop the header.
            setOnRefreshListener { contactDataToView("") }
        }




        setUserData()

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_avatar, R.id.tv_credits -> {

                startActivity(Intent(mContext, SettingActivity::class.java))
            }
            // With "don't show again" ticked, the button imports without the dialog.
            R.id.tv_allow_access ->
                if (SPUtils.getBoolean(KEY_NOT_SHOW_SYNC_CONTACT_DIALOG, false)) doImportContacts()
                else importContacts()// 导入通讯录
            R.id.tv_new_contact ->
                startActivity(Intent(mContext, ContactUpdateActivity::class.java))// 新增联系人
        }
    }

    override fun loadData() {

        // 先显示缓存的通讯录
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).autoRefresh()// 通讯录


        // 没有同步过通讯录
        if (!SPUtils.getBoolean(KEY_ALREADY_IMPORTED, false)) {

            // This may import nothing: on API levels above M with the suppress flag set,
            // importContacts returns without acting.
            importContacts()// 同步通讯录
        }

    }


    private fun setUserData() {
        val account = AccountManage.getInstance().savedAccount
        // With no saved account, the avatar and credits keep whatever they showed before.
        if (account != null) {
            GlideUtils.glideCircleLoader(
                requireView().findViewById<ImageView>(R.id.iv_avatar),
                "",
                R.mipmap.ic_avatar_default
            )
            requireView().findViewById<TextView>(R.id.tv_credits).text = "${account.totalPoints}"// 设置总积分

        }
    }


    /**
     * 导入通讯录
     */
    private fun importContacts() {

        /**
         * Android 6.0 以上先弹出同步提示对话框
         */
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {

            // The check is strictly greater than M, so API 23 itself takes the direct-import
            // branch below. On newer levels with the suppress flag set, no branch runs, which is
            // why onClick calls doImportContacts directly in that case.
            if (!SPUtils.getBoolean(KEY_NOT_SHOW_SYNC_CONTACT_DIALOG, false))


                DialogGeneral.Builder().apply {
                    setContext(mContext)
                    setMessage(R.string.str_sync_contact_hint)
                    setConfirm(R.string.str_confirm)

                    setCheckClickListener(object : DialogGeneral.OnCheckClickListener {
                        override fun onCheck(state: Boolean) {

                            // The state is saved on every toggle, so ticking the box and then
                            // closing the dialog without confirming still suppresses it later.
                            SPUtils.putBoolean(KEY_NOT_SHOW_SYNC_CONTACT_DIALOG, state)
                        }
                    })

                    setClickListener(object : DialogGeneral.OnDialogClickListener {
                        override fun onClickL(confirm: Boolean) {
                            if (confirm) {
                                doImportContacts()
                            }
                        }
                    })

                }.build().apply {
                    setCanceledOnTouchOutside(false)// 点击外部不关闭
                }.show()
        }
        /**
         * 否则直接导入
         */
        else {

            doImportContacts()
        }
    }


    /**
     * 授权并导入通讯录
     */
    private fun doImportContacts() {
        SPUtils.putBoolean(KEY_ALREADY_IMPORTED, true)

        // Holding either contact permission is enough to skip the request; for example, READ
        // granted with WRITE denied still imports straight away.
        if (RxPermissions.getInstance(mContext).isGranted(Manifest.permission.READ_CONTACTS) || RxPermissions.getInstance(
                mContext
            ).isGranted(Manifest.permission.WRITE_CONTACTS)
        ) {
            asyncImportContact()// 导入通讯录
        } else {

            // The subscriber imports only when the emitted result is true; on false, the imported
            // flag stays set from above.
            RxPermissions.getInstance(mContext).request(
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS
            )
                .subscribe { result ->
                    // 导入通讯录
                    if (result) asyncImportContact()
                }
        }
    }

    /**
     * 异步导入通讯录
     */
    private fun asyncImportContact() {
        // The AsyncTask runs importContact off the main thread; nothing here updates the UI when
        // it finishes, and it returns no result.
        object : AsyncTask<Any, Any, Any>() {
            override fun doInBackground(vararg params: Any?): Any? {

                ContactManager.importContact()// 导入通讯录

                return null
            }
        }.execute()


    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContactEvent(event: EventContact) {
        // Skipped while the view is gone; the list reloads when it is made again.
        view ?: return
        // The subscription uses ThreadMode.MAIN, so this view work runs on the UI thread even if
        // the event was posted elsewhere.
        contactDataToView()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventAccount(event: EventAccount) {
        // This is the same guard as in onContactEvent, because registration lasts until onDestroy,
        // beyond the view.
        view ?: return
        setUserData()
    }

    /**
     * 加载联系人
     */
    private fun contactDataToView(stringInquire: String = "") {


        // 数据源
        val inquireContact = ContactManager.inquireContact(stringInquire)

        // 判断是否有联系人
        if (ContactManager.hasContact()) {
            // The layouts follow ContactManager.hasContact, not whether inquireContact is empty,
            // so a query with no matches still shows the list layout.
            requireView().findViewById<LinearLayout>(R.id.ll_has_content).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_not_content).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_has_content).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_not_content).visibility = View.VISIBLE
        }

        // 设置联系人列表
        runOrNull { requireView().findViewById<RecyclerView>(R.id.rv_contact).adapter as ContactAdapter }?.replaceData(
            inquireContact
        )

        // 停止刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).finishRefresh()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here rather than when the view is destroyed lets events arrive with no
        // view, and the null checks in the subscribers cover that gap.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }


}
