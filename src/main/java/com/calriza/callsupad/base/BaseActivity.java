package com.calriza.callsupad.base;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calriza.callsupad.ActivityStack;
import com.calriza.callsupad.R;
import com.calriza.easeandroid.activity.BaseImmersiveActivity;

/**
 * Base of every screen of the app: the layout and set-up contract of BaseImmersiveActivity, a
 * loading dialog, and membership of the ActivityStack while it lives.
 */
public abstract class BaseActivity extends BaseImmersiveActivity {

    private AlertDialog loadingDialog;
    private TextView tvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityStack.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
    }

    protected void showLoading() {
        showLoading(null);
    }

    protected void showLoading(int stringRes) {
        showLoading(getString(stringRes));
    }

    /** One dialog is made and reused; an empty message hides the text line. */
    protected void showLoading(String msg) {
        if (loadingDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_loading, null);
            tvStatus = view.findViewById(R.id.tv_status);
            loadingDialog = new AlertDialog.Builder(this, R.style.GeneralDialogStyle).setView(view).create();
        }
        tvStatus.setVisibility(msg == null || msg.isEmpty() ? View.GONE : View.VISIBLE);
        tvStatus.setText(msg);
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
