/*
 * Collects a phone number and a six-character SMS code for a password reset, then hands the code
 * to ResetPasswordActivity. Text watchers on the two inputs set phoneAvailable and
 * dynamicAvailable, and detectUserData enables the confirm button only when both are true. When a
 * field loses focus while still invalid, its hint is shown. The country prefix comes from the
 * current country at startup, from a code found in the typed number, or from
 * CountryChoiceActivity's result, and it is put in front of the national part when a code is
 * requested. A successful send starts a 60-second countdown that keeps the get-code button
 * disabled and shows the seconds left.
 */
package com.calriza.callsupad.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseTitleActivity;
import com.calriza.callsupad.bean.NumberFabric;
import com.calriza.callsupad.bean.ResponseBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.db.DBCountryBean;
import com.calriza.callsupad.helper.Back;
import com.calriza.callsupad.manager.AlternateNumberManager;
import com.calriza.callsupad.regulation.MyTextWatcher;
import com.calriza.callsupad.utils.LogUtils;
import com.calriza.callsupad.utils.PhoneNumUtils;
import com.calriza.callsupad.utils.ToastUtil;
import com.calriza.easeandroid.custom.XTitleBar;

public class ResetPwdPhoneActivity extends BaseTitleActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private static final String TAG = ResetPwdPhoneActivity.class.getSimpleName();
    /**
     * Tick length; onTick divides the remaining milliseconds by it, so 59000 ms left shows as
     * "59s".
     */
    private static final long INTERVAL = 1000;// 1秒一次
    private static final long DOWN_TIMER = 60000;// 60秒结束
    private static final int REQ_COUNTRY_CODE = 101;
    private TextView tvCode;
    private EditText etAccount;
    private TextView tvHintDynamic;
    private EditText etDynamicCode;
    private TextView tvConfirm;
    private TextView tvGetCode;
    private TextView tvHintPhone;

    private boolean phoneAvailable;
    private boolean dynamicAvailable;

    /**
     * Filled from PhoneNumUtils at construction, then replaced by the country found in the typed
     * number or the one picked in CountryChoiceActivity; reqSendCaptcha refuses to send while it
     * is null or has an empty code.
     */
    private DBCountryBean currentCountry = PhoneNumUtils.getCurrentCountry();

    @Override
    protected void setTitleBar(XTitleBar titleBar) {
        titleBar.setTitle(R.string.str_forget_password);
    }

    public void initialize() {
        tvCode = findViewById(R.id.tv_code);
        etAccount = findViewById(R.id.et_account);
        tvHintDynamic = findViewById(R.id.tv_hint_dynamic);
        tvGetCode = findViewById(R.id.tv_get_code);
        etDynamicCode = findViewById(R.id.et_dynamic_code);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvHintPhone = findViewById(R.id.tv_phone_hint);

        tvCode.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        etAccount.setOnFocusChangeListener(this);
        etDynamicCode.setOnFocusChangeListener(this);

        etAccount.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onMyTextChanged(Editable s) {
                String num = s.toString();

                // The only check on the number here is that it is not empty; no format is checked.
                phoneAvailable = !TextUtils.isEmpty(num);
                LogUtils.d(TAG, "EMAIL = " + num + " Available = " + phoneAvailable);
                detectUserData();
                if (phoneAvailable) {
                    tvHintPhone.setVisibility(View.INVISIBLE);
                }

                // If the typed text carries a country code, that country replaces currentCountry
                // and the prefix label is refreshed; text without a code keeps the previous
                // country.
                NumberFabric numberFabric = PhoneNumUtils.extractNumFabric(num);
                if (numberFabric == null || TextUtils.isEmpty(numberFabric.getCode()))
                    return;
                currentCountry = PhoneNumUtils.getCountryByCode(numberFabric.getCode());
                setCountryData();
            }
        });

        etDynamicCode.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onMyTextChanged(Editable s) {
                // Exactly six characters count as valid, so both five and seven leave confirm
                // disabled.
                dynamicAvailable = s.toString().length() == 6;
                LogUtils.d(TAG, "EMAIL = " + s.toString() + " Available = " + dynamicAvailable);
                detectUserData();

                if (dynamicAvailable) {
                    tvHintDynamic.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The get-code button starts enabled with its default label, and the starting country's
        // prefix is shown.
        setGetCodeEnabled(true, 0);
        setCountryData();
    }

    /**
     * Counts down 60000 ms in 1000 ms steps. It is a field initializer, but it only touches
     * tvGetCode inside its callbacks, and those run only after start() in handlerSendCaptchaBack,
     * by which time initialize has bound the view.
     */
    private CountDownTimer smsDownTimer = new CountDownTimer(DOWN_TIMER, INTERVAL) {
        @Override
        public void onTick(long time) {
            // Integer division drops the fraction, e.g. 45300 ms left gives 45 and the label
            // "45s".
            setGetCodeEnabled(false, time / INTERVAL);
        }

        @Override
        public void onFinish() {
            setGetCodeEnabled(true, 0L);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_code) {
            Intent intent = new Intent(mContext, CountryChoiceActivity.class);
            startActivityForResult(intent, REQ_COUNTRY_CODE);
        } else if (id == R.id.tv_get_code) {
            reqSendCaptcha();
        } else if (id == R.id.tv_confirm) {
            // Only the entered code is passed on; the phone number is not forwarded.
            ResetPasswordActivity.startResetPassword(mContext, etDynamicCode.getText().toString());
        }
    }

    private void reqSendCaptcha() {
        // The daily SMS cap is checked first, so a capped user gets that hint even when the number
        // field is empty.
        if (AlternateNumberManager.todayExceedFiveSms()) {
            ToastUtil.show(R.string.str_sms_captcha_exceed_hint);
            return;
        }
        String num = etAccount.getText().toString();
        if (TextUtils.isEmpty(num)) {
            ToastUtil.show(R.string.str_number_not_empty);
            return;
        }

        // Only the national part is taken from the typed text; the prefix comes from
        // currentCountry, which the text watcher or the country picker has set.
        NumberFabric fabric = PhoneNumUtils.extractNumFabric(num);

        if (currentCountry == null || TextUtils.isEmpty(currentCountry.getCountryCode())) {
            ToastUtil.show(R.string.str_enter_counter_hint);
            return;
        }

        // 处理区号问题
        String fullNumber = currentCountry.getCountryCode() + fabric.getNumber();
        // The country is looked up again by its code to get the ISO value sent with the request.
        String iso = PhoneNumUtils.getCountryByCode(currentCountry.getCountryCode()).getIso();
        // Disabled before the request so repeated taps cannot send twice; handlerSendCaptchaBack
        // either starts the countdown or re-enables the button.
        tvGetCode.setEnabled(false);
        NetRequestContract.getInstance().reqSendCaptcha("", fullNumber, iso, new Back<String>() {
            @Override
            public void onBack(final ResponseBean<String> backBean) {
                // The reply may arrive after the screen has closed; it is then dropped.
                if (isFinishing()) {
                    return;
                }
                // The handler changes views and shows toasts, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d(TAG, "handlerSendCaptchaBack = " + "back" + backBean);
                        handlerSendCaptchaBack(backBean);
                    }
                });
            }
        });
    }

    private void handlerSendCaptchaBack(ResponseBean<String> back) {
        // A code of 0 means the SMS was sent; only then does the countdown start and the send
        // count toward the daily cap.
        if (back.getCode() == 0) {
            ToastUtil.show(R.string.str_captcha_send);
            smsDownTimer.start();
            AlternateNumberManager.addSmsCaptchaCount();
        } else {
            ToastUtil.show(back.getMsg());
            // Calling onFinish directly re-enables the button at once, since it was disabled when
            // the request was made; cancel stops any countdown still running.
            smsDownTimer.onFinish();
            smsDownTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would go on updating this screen's views after it is gone.
        smsDownTimer.cancel();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only losing focus matters: hints are shown on leaving a field, and they are hidden by
        // the text watchers once the input becomes valid.
        if (hasFocus) {
            return;// 获得焦点不管
        }
        int id = v.getId();
        if (id == R.id.et_account) {
            if (!phoneAvailable) {// 失去焦点显示无效数字提示
                tvHintPhone.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.et_dynamic_code) {
            if (!dynamicAvailable) {// 失去焦点显示无效验证码提示
                tvHintDynamic.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks and results from other requests, so data is only read for a
        // confirmed country choice.
        if (resultCode != Activity.RESULT_OK || requestCode != REQ_COUNTRY_CODE) {
            return;
        }
        currentCountry = (DBCountryBean) data.getSerializableExtra("key_country_code");
        setCountryData();
    }

    private void setCountryData() {
        if (currentCountry == null) {
            return;
        }
        // For example, a country code "86" is shown as "+86".
        tvCode.setText("+" + currentCountry.getCountryCode());
    }

    private void setGetCodeEnabled(boolean enabled, long time) {
        tvGetCode.setEnabled(enabled);
        if (enabled) {
            tvGetCode.setText(R.string.str_get_code);
        } else {
            tvGetCode.setText(time + "s");
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_reset_pwd_phone;
    }

    private void detectUserData() {
        if (phoneAvailable && dynamicAvailable) {
            tvConfirm.setEnabled(true);
        } else {
            tvConfirm.setEnabled(false);
        }
    }
}
