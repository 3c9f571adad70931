/*
 * Shows the settings for one conversation, identified by the number passed under
 * "key_intent_phone_number": the contact's name and avatar, switches for mute, block and
 * pin-to-top, and actions to view history, call, or delete the messages. Switch states are read
 * from FunctionManage at startup, and each toggle writes its flag back through FunctionManage
 * under the same number. Deleting asks for confirmation first, removes the messages by the
 * national part of the number, then closes ChatActivity and this screen.
 */
package com.calriza.callsupad.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calriza.callsupad.ActivityStack;
import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseTitleActivity;
import com.calriza.callsupad.bean.NumberFabric;
import com.calriza.callsupad.custom.DialogGeneral;
import com.calriza.callsupad.custom.SwitchButton;
import com.calriza.callsupad.db.DBContactBean;
import com.calriza.callsupad.db.DBNumFunctionBean;
import com.calriza.callsupad.domain.chat.ui.ChatActivity;
import com.calriza.callsupad.manager.ContactManager;
import com.calriza.callsupad.manager.FunctionManage;
import com.calriza.callsupad.manager.MessageManager;
import com.calriza.callsupad.utils.GlideUtils;
import com.calriza.callsupad.utils.PhoneNumUtils;
import com.calriza.callsupad.utils.ToastUtil;
import com.calriza.easeandroid.custom.XTitleBar;

public class SMSDetailsSetActivity extends BaseTitleActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {

    private TextView tvName;
    private TextView tvNumber;
    private ImageView ivAvatar;
    private SwitchButton sbStickTop;
    private SwitchButton sbMute;
    private SwitchButton sbBlock;
    /**
     * The full display number from the intent; when it is missing or empty, the name, avatar and
     * switches stay as the layout defines them.
     */
    private String currentDisNumber;
    private TextView tvHistory;

    @Override
    protected void setTitleBar(XTitleBar titleBar) {
    }

    @Override
    public void initialize() {
        tvName = findViewById(R.id.tv_name);
        tvNumber = findViewById(R.id.tv_number);
        ivAvatar = findViewById(R.id.iv_avatar);
        sbMute = findViewById(R.id.sb_number_mute);
        sbBlock = findViewById(R.id.sb_black_list);
        sbStickTop = findViewById(R.id.sd_stick_top);
        tvHistory = findViewById(R.id.tv_history);

        sbMute.setOnCheckedChangeListener(this);
        sbBlock.setOnCheckedChangeListener(this);
        sbStickTop.setOnCheckedChangeListener(this);

        currentDisNumber = getIntent().getStringExtra("key_intent_phone_number");

        setNumberDataToView();
        setFunctionDataToView();
    }

    /**
     * 设置联系人信息
     */
    private void setNumberDataToView() {
        if (TextUtils.isEmpty(currentDisNumber)) {
            return;
        }
        NumberFabric fabric = PhoneNumUtils.extractNumFabric(currentDisNumber);
        // With no matching contact, the raw number becomes the shown name and tvNumber is left as
        // the layout sets it, so the number is not shown twice.
        String showName = currentDisNumber;
        String avatarUrl = "";
        // The contact lookup uses only the national part of the number, not the full display
        // number.
        DBContactBean contact = ContactManager.INSTANCE.inquireContactByNumber(fabric.getNumber());
        if (contact != null) {
            showName = contact.getName();
            avatarUrl = contact.getAvatar();
            tvNumber.setVisibility(View.VISIBLE);
            tvNumber.setText(currentDisNumber);
        }
        tvName.setText(showName);
        int holder = R.mipmap.ic_avatar_default;
        // The contact whose number is the literal "customer service" gets its own placeholder
        // image in place of the default one.
        if (contact != null && contact.getNumber().equals("customer service")) {
            holder = R.drawable.ic_avatar_customer_service;
        }
        // avatarUrl stays empty when no contact matched; the chosen holder image is passed along
        // with it.
        GlideUtils.glideRoundLoader(ivAvatar, avatarUrl, 10, holder);
    }

    /**
     * 设置功能
     */
    private void setFunctionDataToView() {
        if (TextUtils.isEmpty(currentDisNumber)) {
            return;
        }

        DBNumFunctionBean functionBean = FunctionManage.getInstance().getFunctionByDisNum(currentDisNumber);
        // With no stored record for this number, all three switches are shown as off.
        if (functionBean == null) {
            sbMute.setChecked(false);
            sbBlock.setChecked(false);
            sbStickTop.setChecked(false);
        } else {
            sbMute.setChecked(functionBean.getMute());
            sbBlock.setChecked(functionBean.getBlack());
            sbStickTop.setChecked(functionBean.getTop());
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Each switch writes its own flag under the full display number, the same key
        // setFunctionDataToView reads with.
        switch (view.getId()) {
            case R.id.sb_number_mute:
                FunctionManage.getInstance().setMute(currentDisNumber, isChecked);
                break;
            case R.id.sb_black_list:
                FunctionManage.getInstance().setBlack(currentDisNumber, isChecked);
                break;
            case R.id.sd_stick_top:
                FunctionManage.getInstance().setTop(currentDisNumber, isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_chat:
                finish();
                break;
            case R.id.tv_delete:
                showAskDeleteDialog();
                break;
            case R.id.tv_history:
                Intent intent = new Intent(mContext, SearchHistoryActivity.class);
                // Forwards the number under the same extra key this screen reads from its own
                // intent.
                intent.putExtra("key_intent_phone_number", currentDisNumber);
                startActivity(intent);
                break;
            case R.id.tv_call_phone_detail:
                MainActivity.callOut(currentDisNumber, mContext);
                break;
            default:
                break;
        }
    }

    private void showAskDeleteDialog() {
        new DialogGeneral.Builder()
                .setContext(mContext)
                .setMessage(R.string.str_ask_delete_history_hint)
                .setConfirm(R.string.str_confirm)
                .setClickListener(new DialogGeneral.OnDialogClickListener() {
                    @Override
                    public void onClickL(boolean confirm) {
                        // Only a confirmed dialog deletes anything; cancelling leaves the messages
                        // in place.
                        if (confirm) {
                            deleteMessage();
                        }
                    }
                })
                .build().show();
    }

    private void deleteMessage() {
        NumberFabric fabric = PhoneNumUtils.extractNumFabric(currentDisNumber);
        // Messages are deleted by the national part of the number, not the full display number
        // used for the switches.
        MessageManager.INSTANCE.deleteMessageByHNum(fabric.getNumber());
        ToastUtil.show(R.string.str_successfully_deleted);
        // The chat screen beneath is closed as well as this one, so neither keeps showing the
        // deleted conversation.
        ActivityStack.getInstance().finishActivity(ChatActivity.class);
        finish();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_smsdetails_set;
    }
}
