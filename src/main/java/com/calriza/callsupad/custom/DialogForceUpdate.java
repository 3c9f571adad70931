package com.calriza.callsupad.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.calriza.callsupad.R;

/**
 * Tells the user this version is no longer served. It cannot be closed; its one button asks for
 * the update.
 */
public class DialogForceUpdate extends Dialog {

    public interface OnUpdateClickListener {
        void onUpdate();
    }

    private OnUpdateClickListener updateClickListener;

    public DialogForceUpdate(Context context) {
        super(context, R.style.GeneralDialogStyle);
        setContentView(R.layout.dialog_force_update);
        setCancelable(false);
        findViewById(R.id.tv_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateClickListener != null) {
                    updateClickListener.onUpdate();
                }
            }
        });
    }

    public void setUpdateClickListener(OnUpdateClickListener updateClickListener) {
        this.updateClickListener = updateClickListener;
    }
}
