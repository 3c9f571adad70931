/*
 * Shows one contact read from an intent extra, with actions to call, message, delete and edit,
 * plus three switches for mute, blacklist and favorite. setDataToView fills the views. Mute and
 * blacklist state are looked up in FunctionManage by display number, and favorite comes from the
 * contact bean. Changing a switch writes the value back: mute and blacklist go to FunctionManage,
 * and favorite goes to ContactManager. The activity is registered on EventBus from initialize
 * until onDestroy, so a matching EventContact replaces the shown contact and re-renders it.
 */
package com.calriza.callsupad.ui.activity

import android.content.Intent
import android.view.View
import com.calriza.callsupad.R
import com.calriza.callsupad.base.BaseTitleActivity
import com.calriza.callsupad.custom.DialogGeneral
import com.calriza.callsupad.custom.SwitchButton
import com.calriza.callsupad.db.DBContactBean
import com.calriza.callsupad.domain.chat.ui.ChatActivity
import com.calriza.callsupad.event.EventContact
import com.calriza.callsupad.manager.AlternateNumberManager
import com.calriza.callsupad.manager.ContactManager
import com.calriza.callsupad.manager.FunctionManage
import com.calriza.callsupad.utils.DataUtils
import com.calriza.callsupad.utils.GlideUtils
import com.calriza.callsupad.utils.ToastUtil
import com.calriza.callsupad.utils.xDebug
import com.calriza.easeandroid.custom.XTitleBar
import kotlinx.android.synthetic.main.activity_contact_details.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One listener serves every button, dispatched by view id in onClick. A second listener serves all
 * three switches, dispatched in onCheckedChanged.
 */
class ContactDetailsActivity : BaseTitleActivity(), View.OnClickListener,
    SwitchButton.OnCheckedChangeListener {

    // 通讯录实体
    private var contactBean: DBContactBean? = null

    override fun setTitleBar(titleBar: XTitleBar) {
        titleBar.setTitle(R.string.str_details)
        // The title bar's tool view becomes the edit button; its clicks reach onClick and open
        // editContact.
        val toolView = titleBar.tvTools
        toolView.setBackgroundResource(R.drawable.ic_edit)
        toolView.setText(R.string.scr_edit)
        toolView.setOnClickListener(this)
    }

    override fun getLayout(): Int {
        return R.layout.activity_contact_details
    }

    override fun initialize() {
        // 注册EventBus
        if (!EventBus.getDefault().isRegistered(this)){
            // The isRegistered check avoids registering the same subscriber twice, which EventBus
            // rejects with an exception; onDestroy makes the matching check before unregistering.
            EventBus.getDefault().register(this)
        }

        listOf<View>(tv_call,iv_avatar,tv_delete).forEach {
            it.setOnClickListener(this)
        }
        // 判断是否有副号码，有的话，显示这个按钮
        val isAlternate = AlternateNumberManager.findAll().isNotEmpty()
        // The message action is only wired when AlternateNumberManager.findAll returns at least
        // one entry; with none, the button is hidden instead.
        if (isAlternate){
            tv_message.setOnClickListener(this)
        }else if (!isAlternate){
            // 没有副号码则隐藏这个按钮
            tv_message.visibility = View.GONE
        }
        // 三个按钮的事件监听
        listOf<SwitchButton>(sb_mute,sb_block,tv_favorites).forEach {
            it.setOnCheckedChangeListener(this)
        }

        // If the extra is missing, contactBean stays null; setDataToView then only shows a toast,
        // and each action checks for null before using the bean.
        contactBean = intent.getSerializableExtra(IntentExtraName.KEY_CONTACT_BEAN_DATA.name) as DBContactBean?
        setDataToView()
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.iv_avatar->{

            }
            // 调用
            R.id.tv_call->{
                // The call is placed to the contact's display number, not its name.
                contactBean?.let { MainActivity.callOut(it.displayNumber, mContext) }
            }
            // 短信
            R.id.tv_message->{
                contactBean?.let {
                    ChatActivity.startThisActivity(mContext, it)
                }
            }
            R.id.tv_delete->{ doubleConfirmDelete() }
            // Either title-bar tool id opens the editor.
            R.id.iv_title_tools, R.id.tv_title_tool->{ editContact() } // 编辑
        }
    }

    /**
     * The null check below is what makes the non-null assertions in setMute, setBlock and the
     * favorite branch hold, since those are only reached from here.
     */
    override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
        if (contactBean == null){
            return
        }
        when(view.id){
            R.id.sb_mute->{ setMute(isChecked) }
            R.id.tv_favorites->{
                contactBean!!.isFavorite = isChecked
                // The mutated bean is passed whole to ContactManager.updateContactName so that the
                // favorite flag is persisted.
                ContactManager.updateContactName(contactBean)
            }
            R.id.sb_block->{ setBlock(isChecked) }
        }
    }

    /**
     * 设置静音
     */
    private fun setMute(mute: Boolean){
        FunctionManage.getInstance().setMute(contactBean!!.displayNumber, mute)
    }

    /**
     * 设置黑名单
     */
    private fun setBlock(block: Boolean){
        FunctionManage.getInstance().setBlack(contactBean!!.displayNumber, block)
    }

    /**
     * Delivered on the main thread, so views can be updated directly. Only events with status 2
     * that carry a non-null contact replace the bean and re-render; all others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateContact(event: EventContact){
        if (event.status == 2) {
            event.contact?.let {
                xDebug
                contactBean = it
                setDataToView()
            }
        }
    }

    /**
     * Called on start and after each accepted EventContact; it overwrites every field and switch
     * from the current bean.
     */
    private fun setDataToView(){
        contactBean.xDebug("contactBean =")
        if (contactBean == null){
            ToastUtil.show(R.string.str_no_contact_found)
            return
        }
        // 姓名
        tv_name!!.text = contactBean!!.name
        // 号码
        tv_number!!.text = contactBean!!.displayNumber
        // 头像
        GlideUtils.glideRoundLoader(iv_avatar, DataUtils.getUriByPath(contactBean!!.avatar), 10, R.mipmap.ic_avatar_default)

        // 设置黑名单 & 禁言状态
        val functionBean = FunctionManage.getInstance().getFunctionByDisNum(contactBean!!.displayNumber)
        // A number with no function record gives functionBean null, so both mute and black fall
        // back to false and both switches show off.
        val mute = functionBean?.mute ?: false
        val black = functionBean?.black ?: false
        // 静音状态
        sb_mute!!.isChecked = mute
        // 黑名单状态
        sb_block!!.isChecked = black

        // 是否是收藏的联系人
        tv_favorites!!.isChecked = contactBean!!.isFavorite
    }

    /**
     * 双重确认删除
     */
    private fun doubleConfirmDelete(){
        // The dialog only decides whether deleteContact runs; the confirm text is the only button
        // label set here.
        val dialog = DialogGeneral.Builder()
            .setContext(mContext)
            .setMessage(R.string.str_ask_delete_contact)
            .setConfirm(R.string.str_confirm)
            .setClickListener(object : DialogGeneral.OnDialogClickListener {
                override fun onClickL(confirm: Boolean) {
                    // Deletion runs only when the dialog reports a confirm; cancelling does
                    // nothing.
                    if (confirm){
                        deleteContact()
                    }
                }
            })
            .build()
        dialog.show()
    }

    /**
     * 删除本地通讯录
     */
    private fun deleteContact(){
        // With a null bean nothing happens: no toast, and the activity stays open.
        contactBean?.let {
            // 删除
            ContactManager.deleteContact(it)
            ToastUtil.show(R.string.str_successfully_deleted)
            // Finishing right after the delete keeps the removed contact from staying on screen.
            finish()
        }
    }

    /**
     * 编辑联系人
     */
    private fun editContact(){
        if(contactBean == null){
            ToastUtil.show(R.string.str_no_contact_found)
            return
        }
        // The bean is passed under the literal key "key_intent_contact", not the enum-based key
        // read in initialize. The editor is started without a request code, so it produces no call
        // to onActivityResult.
        startActivity(Intent(mContext, ContactUpdateActivity::class.java).putExtra("key_intent_contact", contactBean))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The override only logs the request, result and data; it changes no state.
        super.onActivityResult(requestCode, resultCode, data)
        "request = $requestCode, result = $resultCode, data = $data".xDebug
    }

    override fun onDestroy() {
        super.onDestroy()
        // 销毁EventBus
        if (EventBus.getDefault().isRegistered(this)){
            // Mirrors the guarded register in initialize so the destroyed activity no longer
            // receives EventContact events.
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * The constant's name string is used as the extra key read in initialize.
     */
    enum class IntentExtraName{
        KEY_CONTACT_BEAN_DATA
    }

}
