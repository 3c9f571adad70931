/*
 * Lets the user create a new contact, or edit one passed in through the intent, then saves it and
 * returns it to the caller. initialize reads the optional contact extra, which picks new or edit
 * mode. It then wires the clicks and a name watcher, fills the views and sets the commit button
 * state. An avatar tap asks for storage and camera permissions before opening the picker, and the
 * cropped image comes back through onActivityResult into currentAvatarUri. Commit builds a contact
 * from the name, the number and that URI, saves it with insert type 0 (new) or 2 (update), and
 * finishes with RESULT_OK.
 */
package com.calriza.callsupad.ui.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.calriza.callsupad.R
import com.calriza.callsupad.base.BaseTitleActivity
import com.calriza.callsupad.custom.NumFormatEditText
import com.calriza.callsupad.db.DBContactBean
import com.calriza.callsupad.manager.ContactManager
import com.calriza.callsupad.regulation.MyTextWatcher
import com.calriza.callsupad.utils.CropImgUtils
import com.calriza.callsupad.utils.DataUtils
import com.calriza.callsupad.utils.GlideUtils
import com.calriza.callsupad.utils.ToastUtil
import com.calriza.callsupad.utils.xDebug
import com.calriza.easeandroid.custom.XTitleBar
import com.tbruyelle.rxpermissions.RxPermissions

/**
 * Description: 通讯录 新建/编辑 联系人
 */
class ContactUpdateActivity : BaseTitleActivity(), View.OnClickListener {

    /**
     * In edit mode this is assigned in initialize. In new mode it is assigned only in
     * buildContact, so reading it earlier in new mode throws because it is lateinit.
     */
    private lateinit var contact: DBContactBean

    /**
     * Stays true unless the intent carries a contact. It selects the title, the button text and
     * the insert type used when saving.
     */
    var isNewContact = true
    /**
     * The avatar string that buildContact saves. It starts as the edited contact's avatar (empty
     * when that is null) and is replaced after a successful crop.
     */
    var currentAvatarUri = ""

    override fun initialize() {
        // Without this extra the screen stays in new-contact mode.
        intent.getSerializableExtra("key_intent_contact")?.apply {
            contact = this as DBContactBean
            contact.xDebug("获取到的联系人")
            isNewContact = false
            currentAvatarUri = contact.avatar ?: ""
        }
        listOf<View>(
                findViewById<ImageView>(R.id.iv_avatar),
                findViewById<TextView>(R.id.tv_avatar),
                findViewById<TextView>(R.id.tv_commit)).forEach {
            it.setOnClickListener(this)
        }
        findViewById<EditText>(R.id.et_content_name).addTextChangedListener(object : MyTextWatcher() {
            override fun onMyTextChanged(s: Editable) {
                setCommitAvailable()
            }
        })
        updateDataToView()
        // Runs once after filling the views so the button matches the starting name, including the
        // empty name of a new contact.
        setCommitAvailable()
    }

    override fun setTitleBar(titleBar: XTitleBar) {
        titleBar.apply {
            this@ContactUpdateActivity.xTitleBar = this
        }
    }

    override fun getLayout() = R.layout.activity_contact_update

    private fun buildContact() {
        val name = findViewById<EditText>(R.id.et_content_name).run {
            text.toString()
        }
        val number = findViewById<NumFormatEditText>(R.id.et_phone_number).run {
            text.toString()
        }
        // Other fields such as display number, code and letters come from ContactManager. In edit
        // mode only these six fields are copied onto the loaded object, so its other data is kept.
        val tempContact = ContactManager.buildContact(name, number, currentAvatarUri)
        val insertType: Int
        val tipResId: Int
        if (isNewContact) {
            contact = tempContact
            // 插入
            insertType = 0
            tipResId = R.string.str_successfully_added
        } else {
            contact.apply {
                this.name = tempContact.name
                this.number = tempContact.number
                this.displayNumber = tempContact.displayNumber
                this.code = tempContact.code
                this.avatar = tempContact.avatar
                this.letters = tempContact.letters
            }
            // 更新
            insertType = 2
            tipResId = R.string.str_successfully_update
        }
        // Saved before the result intent is built, so the caller receives the same object that was
        // passed to insertContact.
        ContactManager.insertContact(contact, insertType)
        ToastUtil.show(tipResId)
        val data = Intent().apply {
            putExtra("key_intent_contact", contact)
        }
        setResult(RESULT_OK, data)
        finish()
    }


    /**
     * 将联系人数据显示到视图
     */
    private fun updateDataToView() {
        if (isNewContact) {
            xTitleBar.setTitle(R.string.str_add_contact)
            // 从输入号码进来直接新建的
            val number = intent.getStringExtra("key_intent_phone_number")
            // Prefills the number when the screen was opened with a typed number rather than an
            // existing contact.
            findViewById<NumFormatEditText>(R.id.et_phone_number).setPhone(number)
        } else {
            // 更新数据
            findViewById<ImageView>(R.id.iv_avatar).apply {
                GlideUtils.glideCircleLoader(this,
                        DataUtils.getUriByPath(contact.avatar),
                        R.mipmap.ic_avatar_default)
            }
            findViewById<EditText>(R.id.et_content_name).apply {
                this.setText(contact.name)
            }
            findViewById<NumFormatEditText>(R.id.et_phone_number).apply {
                setPhone(contact.displayNumber)
            }
            xTitleBar.setTitle(R.string.str_edit_contact)
            findViewById<TextView>(R.id.tv_commit).setText(R.string.str_update)
        }
    }


    /**
     * 姓名不为空时提交按钮可用
     */
    private fun setCommitAvailable() {
        findViewById<TextView>(R.id.tv_commit).apply {
            // Whitespace-only names count as blank, so a name of "  " keeps the button disabled.
            isEnabled = !this@ContactUpdateActivity.findViewById<EditText>(R.id.et_content_name).text.isBlank()
        }
    }

    private fun selectAvatar() {
        val rxPermissions = RxPermissions.getInstance(this)
        // The picker opens directly only if all three permissions are already granted. Otherwise
        // they are requested together, and the picker opens only when the combined result is true.
        if (rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                && rxPermissions.isGranted(Manifest.permission.CAMERA))
            CropImgUtils.changeAvatar(this@ContactUpdateActivity, PictureConfig.CHOOSE_REQUEST)
        else {
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA)
                    .subscribe {
                        if (it)
                            CropImgUtils.changeAvatar(this@ContactUpdateActivity, PictureConfig.CHOOSE_REQUEST)
                    }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_avatar, R.id.tv_avatar -> {
                selectAvatar()
            }
            R.id.tv_commit -> {
                buildContact()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        "Result() request = $requestCode result = $resultCode date = $data".xDebug
        // Cancelled or failed results leave the shown avatar and currentAvatarUri unchanged.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            PictureConfig.CHOOSE_REQUEST -> {
                PictureSelector.obtainMultipleResult(data)[0].apply {
                    Uri.parse("file://$cutPath").xDebug("cropped picture path").let {
                        GlideUtils.glideCircleLoader(findViewById<ImageView>(R.id.iv_avatar),
                                it, R.mipmap.ic_avatar_default)
                        currentAvatarUri = it.toString()
                    }
                }
            }
        }
    }
}
