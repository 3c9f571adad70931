package com.calriza.callsupad.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.calriza.callsupad.R;
import com.calriza.callsupad.utils.SPUtils;

/**
 * Explains that hidden conversations come back when the phone is shaken. Its box stops it from
 * being shown again ("key_unshow_shake_ask_dialog").
 */
public class DialogShakeAsk extends Dialog {

    public DialogShakeAsk(Context context) {
        super(context, R.style.GeneralDialogStyle);
        setContentView(R.layout.dialog_shake_ask);
        final CheckBox cbNotShow = findViewById(R.id.cb_not_show);
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils.putBoolean("key_unshow_shake_ask_dialog", cbNotShow.isChecked());
                dismiss();
            }
        });
    }
}
