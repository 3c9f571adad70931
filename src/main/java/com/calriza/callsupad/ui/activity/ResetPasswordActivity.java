/*
 * Final step of a password reset. It reads the SMS code from the intent, checks the new password's
 * format and that both fields match, then sends the code and the password to the server. A loading
 * indicator is shown before the request and hidden in the callback, which is moved to the UI
 * thread. On success it finishes ResetPwdPhoneActivity through ActivityStack and then finishes
 * itself.
 */
package com.calriza.callsupad.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calriza.callsupad.ActivityStack;
import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseTitleActivity;
import com.calriza.callsupad.bean.ResponseBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.helper.Back;
import com.calriza.callsupad.utils.DataUtils;
import com.calriza.callsupad.utils.ToastUtil;
import com.calriza.easeandroid.custom.XTitleBar;

/**
 * Sets a new password with the SMS code entered on the previous screen.
 */
public class ResetPasswordActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Extra key for the code. startResetPassword writes it and onClick reads it.
     */
    private static final String KEY_CAPTCHA = "key_intent_captcha";
    private EditText etPassword;
    private EditText etPasswordAgain;

    /**
     * Puts the code into the intent. If the activity is started any other way, getStringExtra
     * returns null for the code.
     */
    public static void startResetPassword(Context context, String captcha) {
        context.startActivity(new Intent(context, ResetPasswordActivity.class).putExtra(KEY_CAPTCHA, captcha));
    }

    @Override
    protected void setTitleBar(XTitleBar titleBar) {
        titleBar.setTitle(R.string.str_forget_password);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_reset_password;
    }

    @Override
    public void initialize() {
        etPassword = findViewById(R.id.et_password);
        etPasswordAgain = findViewById(R.id.et_password_again);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String password = etPassword.getText().toString();
        // The format is checked before the match. A badly formed password therefore gets the
        // format hint even if the two fields differ.
        if (!DataUtils.pwdFormat(password)) {
            ToastUtil.show(R.string.scr_password_format_hint);
            return;
        }
        if (!password.equals(etPasswordAgain.getText().toString())) {
            ToastUtil.show(R.string.scr_password_mismatch);
            return;
        }
        showLoading();
        NetRequestContract.getInstance().reqResetPassword(getIntent().getStringExtra(KEY_CAPTCHA), password, new Back<Object>() {
            @Override
            public void onBack(final ResponseBean<Object> backBean) {
                // The callback's thread is not set by this code, so the loading and toast changes
                // are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Code 0 means success. Any other code shows the server's message and
                        // leaves the screen open so the user can try again.
                        if (backBean.getCode() == 0) {
                            ToastUtil.show(R.string.scr_password_reset);
                            ActivityStack.getInstance().finishActivity(ResetPwdPhoneActivity.class);
                            finish();
                        } else {
                            ToastUtil.show(backBean.getMsg());
                        }
                    }
                });
            }
        });
    }
}
