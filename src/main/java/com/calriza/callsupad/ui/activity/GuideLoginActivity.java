package com.calriza.callsupad.ui.activity;

import android.content.Intent;
import android.view.View;

import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseActivity;
import com.calriza.callsupad.utils.SPUtils;

/**
 * First-use page: the user picks where to start (store or dialer); the choice ends first use and
 * opens the main screen. The password reset is reached from here too.
 */
public class GuideLoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayout() {
        return R.layout.activity_guide_login;
    }

    @Override
    public void initialize() {
        findViewById(R.id.tv_buy_credits).setOnClickListener(this);
        findViewById(R.id.tv_call_now).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_forget_password) {
            startActivity(new Intent(mContext, ResetPwdPhoneActivity.class));
            return;
        }
        // 1 opens the store tab, 2 the dialer (read by MainActivity).
        SPUtils.putBoolean("key_first_user_app", false);
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("key_intent_new_user", id == R.id.tv_buy_credits ? 1 : 2);
        startActivity(intent);
        finish();
    }
}
