/*
 * Shows the settings screen for one phone number taken from the intent: the contact's name and
 * avatar, three switches for mute, block and pin to top, and actions to call, view history or
 * delete messages. initialize attaches the switch listeners, reads the number, then fills the
 * header and the switch states. Each later toggle writes straight back through FunctionManage,
 * keyed by that same number. Confirming the delete dialog removes the number's messages, then
 * closes this screen and any open ChatActivity.
 */
package com.calriza.callsupad.domain.contact.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import coil.Coil
import coil.request.ImageRequest
import com.calriza.callsupad.ActivityStack
import com.calriza.callsupad.R
import com.calriza.callsupad.base.BaseTitleActivity
import com.calriza.callsupad.custom.DialogGeneral
import com.calriza.callsupad.custom.SwitchButton
import com.calriza.callsupad.domain.chat.ui.ChatActivity
import com.calriza.callsupad.manager.ContactManager
import com.calriza.callsupad.manager.FunctionManage
import com.calriza.callsupad.manager.MessageManager
import com.calriza.callsupad.ui.activity.MainActivity
import com.calriza.callsupad.ui.activity.SearchHistoryActivity
import com.calriza.callsupad.utils.GlideUtils
import com.calriza.callsupad.utils.PhoneNumUtils
import com.calriza.callsupad.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_smsdetails_set.*

class ContactInformationActivity : BaseTitleActivity(), View.OnClickListener, SwitchButton.OnCheckedChangeListener {

    // Raw number exactly as it arrived in the extra. If it is null or empty, both view-filling
    // methods return early, but toggles and clicks still pass it on unchanged.
    private var currentDisNumber: String? = null

    override fun getLayout(): Int {
        return R.layout.activity_smsdetails_set
    }

    override fun initialize() {
        sb_mute.setOnCheckedChangeListener(this)
        sb_block.setOnCheckedChangeListener(this)
        sb_stick_top.setOnCheckedChangeListener(this)

        // The same extra key is used again when forwarding the number to SearchHistoryActivity.
        currentDisNumber = intent.getStringExtra("key_intent_phone_number")
        setNumberDataToView()
        setFunctionDataToView()
    }

    //region data presentation
    private fun setNumberDataToView() {
        if (TextUtils.isEmpty(currentDisNumber)) return
        // The contact lookup uses the number extracted by PhoneNumUtils, while the labels show the
        // raw string.
        val fabric = PhoneNumUtils.extractNumFabric(currentDisNumber)
        val contactInfo = ContactManager.inquireContactByNumber(fabric.number)
        // Without a matching contact, the name line shows the raw number and tv_number keeps its
        // layout visibility. With a contact, the name replaces it and the number moves to
        // tv_number.
        var name = currentDisNumber
        var imgUrl = ""
        if (null != contactInfo) {
            name = contactInfo.name
            imgUrl = contactInfo.avatar
            tv_number.visibility = View.VISIBLE
            tv_number.text = currentDisNumber
        }
        tv_name.text = name

        var defaultImg = R.mipmap.ic_avatar_default
        // A contact whose stored number is the literal "customer service" gets its own default
        // avatar instead of the generic one.
        if (null != contactInfo
            && contactInfo.number == "customer service"
        ) {
            defaultImg = R.drawable.ic_avatar_customer_service
        }
        // imgUrl stays empty unless a contact was found, so unknown numbers always get the default
        // image.
        GlideUtils.glideRoundLoader(iv_avatar, imgUrl, 10, defaultImg)
        // The fallback goes in only when there is no photo, and it is the same one Glide shows.
        if (imgUrl.isEmpty()) {
            val loader = Coil.imageLoader(iv_avatar.context)
            loader.enqueue(
                ImageRequest.Builder(iv_avatar.context)
                    .data(defaultImg)
                    .target(iv_avatar)
                    .build()
            )
        }
    }

    private fun setFunctionDataToView() {
        if (TextUtils.isEmpty(currentDisNumber)) return
        val entity = FunctionManage.getInstance().getFunctionByDisNum(currentDisNumber)
        // No stored entry for this number means all three switches start off.
        if (entity == null) {
            sb_mute.isChecked = false
            sb_block.isChecked = false
            sb_stick_top.isChecked = false
        } else {
            sb_mute.isChecked = entity.mute
            sb_block.isChecked = entity.black
            sb_stick_top.isChecked = entity.top
        }
    }
    //endregion

    //region function bind
    override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
        // Each switch writes its own flag under the raw currentDisNumber; ids not listed here are
        // ignored.
        when(view.id) {
            R.id.sb_mute -> FunctionManage.getInstance().setMute(currentDisNumber, isChecked)
            R.id.sb_block -> FunctionManage.getInstance().setBlack(currentDisNumber, isChecked)
            R.id.sb_stick_top -> FunctionManage.getInstance().setTop(currentDisNumber, isChecked)
        }
    }
    //endregion

    override fun onClick(view: View) {
        when(view.id) {
            R.id.iv_back -> finish()
            R.id.iv_call_out -> MainActivity.callOut(currentDisNumber, mContext)
            // Passes the raw number on, so the history screen receives the same string this screen
            // got.
            R.id.tv_history -> {
                val intent = Intent(mContext, SearchHistoryActivity::class.java)
                intent.putExtra("key_intent_phone_number", currentDisNumber)
                startActivity(intent)
            }
            R.id.cv_delete_history -> showAskDeleteDialog()
        }
    }

    //region delete message
    private fun showAskDeleteDialog() {
        // Nothing is deleted until the user confirms in this dialog.
        val dialog = DialogGeneral.Builder()
            .setContext(mContext)
            .setMessage(R.string.str_ask_delete_history_hint)
            .setConfirm(R.string.str_confirm)
            .setClickListener(object : DialogGeneral.OnDialogClickListener {
                override fun onClickL(confirm: Boolean) {
                    // Only the confirm side (confirm true) deletes. Any other click does
                    // nothing here.
                    if (confirm) {
                        deleteMessage()
                    }
                }
            })
            .build()
        dialog.show()
    }

    private fun deleteMessage() {
        // Deletion is keyed by the extracted number, the same form used for the contact lookup.
        val fabric = PhoneNumUtils.extractNumFabric(currentDisNumber)
        MessageManager.deleteMessageByHNum(fabric.getNumber())

        ToastUtil.show(R.string.str_successfully_deleted)
        // Finishes any ChatActivity as well as this one, so the user does not land back on a chat
        // whose messages were just removed.
        ActivityStack.getInstance().finishActivity(ChatActivity::class.java)
        finish()
    }
    //endregion
}
