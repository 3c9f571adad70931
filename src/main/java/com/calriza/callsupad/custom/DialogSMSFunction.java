package com.calriza.callsupad.custom;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.calriza.callsupad.R;
import com.calriza.callsupad.bean.DisMessageBean;

/**
 * More actions on a conversation. Indexes given to the listener: 0 mute, 1 unmute, 2 hide,
 * 3 add as a new contact.
 */
public class DialogSMSFunction extends Dialog implements View.OnClickListener {

    public interface OnSmsFunctionClickListener {
        void onClick(int index);
    }

    private static final int[] IDS = {R.id.tv_mute, R.id.tv_unmute, R.id.tv_hide, R.id.tv_add_contact};

    private OnSmsFunctionClickListener functionClickListener;

    public DialogSMSFunction(Context context) {
        super(context, R.style.GeneralDialogStyle);
        setContentView(R.layout.dialog_sms_function);
        for (int id : IDS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /** Offers mute or unmute after the conversation's state, and "add contact" only for a number that is no contact. */
    public void setData(DisMessageBean message) {
        findViewById(R.id.tv_mute).setVisibility(message.isMute() ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_unmute).setVisibility(message.isMute() ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_add_contact).setVisibility(TextUtils.isEmpty(message.getName()) ? View.VISIBLE : View.GONE);
    }

    public void setFunctionClickListener(OnSmsFunctionClickListener functionClickListener) {
        this.functionClickListener = functionClickListener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        for (int i = 0; i < IDS.length; i++) {
            if (IDS[i] == v.getId() && functionClickListener != null) {
                functionClickListener.onClick(i);
            }
        }
    }
}
