/*
 * Shows the saved account's UID and credit total, and routes taps on the settings rows to other
 * screens. initialize binds the views, registers this activity as the click listener for each row,
 * then fills the account fields once; nothing in this class refreshes them later. Most rows start
 * another activity. Recharge posts EventRecharge on the default EventBus and closes this screen,
 * so whatever subscribes to that event carries on from there. Terms and privacy open
 * ProtocolActivity with a URL chosen for the current locale.
 */
package com.calriza.callsupad.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calriza.callsupad.Constants;
import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseTitleActivity;
import com.calriza.callsupad.bean.AccountBean;
import com.calriza.callsupad.event.EventRecharge;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.utils.LanguageUtils;
import com.calriza.easeandroid.custom.XTitleBar;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseTitleActivity implements View.OnClickListener {

    private XTitleBar xTitleBar;
    private ImageView ivAvatar;
    private TextView tvSip;
    private TextView tvCredits;
    private TextView tvRecharge;
    private TextView tvInvite;
    private TextView tvCall;
    private TextView tvChat;
    private TextView tvLanguage;
    private TextView tvRecordings;
    private TextView tvBlocked;
    private TextView tvViewRates;
    private TextView tvTerms;
    private TextView tvPrivacy;
    private TextView tvFeedback;
    private TextView tvAbout;
    private TextView tvOrder;

    @Override
    public int getLayout() {
        return R.layout.activity_setting;
    }

    @Override
    public void initialize() {
        ivAvatar = findViewById(R.id.iv_avatar);
        tvSip = findViewById(R.id.tv_sip);
        tvCredits = findViewById(R.id.tv_credits);
        tvRecharge = findViewById(R.id.tv_recharge);
        tvInvite = findViewById(R.id.tv_invite);
        tvCall = findViewById(R.id.tv_call);
        tvChat = findViewById(R.id.tv_chat);
        tvLanguage = findViewById(R.id.tv_language);
        tvRecordings = findViewById(R.id.tv_recordings);
        tvBlocked = findViewById(R.id.tv_blocked);
        tvViewRates = findViewById(R.id.tv_view_rates);
        tvTerms = findViewById(R.id.tv_terms);
        tvPrivacy = findViewById(R.id.tv_privacy);
        tvFeedback = findViewById(R.id.tv_feedback);
        tvAbout = findViewById(R.id.tv_about);
        tvOrder = findViewById(R.id.tv_order);

        tvCredits.setOnClickListener(this);
        tvRecharge.setOnClickListener(this);
        tvInvite.setOnClickListener(this);
        tvCall.setOnClickListener(this);
        tvChat.setOnClickListener(this);
        tvLanguage.setOnClickListener(this);
        tvRecordings.setOnClickListener(this);
        tvBlocked.setOnClickListener(this);
        tvViewRates.setOnClickListener(this);
        tvTerms.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        tvOrder.setOnClickListener(this);

        setUserData();
    }

    /**
     * Returns early when there is no saved account, leaving the avatar, UID and credit views as
     * the layout defines them.
     */
    private void setUserData() {
        AccountBean accountBean = AccountManage.getInstance().getSavedAccount();
        if (accountBean == null) {
            return;
        }
        // error() supplies the default avatar drawable, shown when the load fails.
        Glide.with(ivAvatar).load("")
                .error(R.mipmap.ic_avatar_default)
                .into(ivAvatar);

        // The UID label is the account's SIP value with a "UID:" prefix, and the total points are
        // shown as a plain number.
        tvSip.setText("UID:" + accountBean.getSip());
        tvCredits.setText(String.valueOf(accountBean.getTotalPoints()));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_recharge:
                // The event is posted before finish, so a subscriber of EventRecharge receives it
                // as this screen closes.
                EventBus.getDefault().post(new EventRecharge());
                finish();
                break;
            case R.id.tv_invite:
                MainActivity.referFriends(mContext);
                break;
            case R.id.tv_call:
                startActivity(new Intent(mContext, CallSettingActivity.class));
                break;
            case R.id.tv_chat:
                startActivity(new Intent(mContext, ChatSettingActivity.class));
                break;
            case R.id.tv_language:
                startActivity(new Intent(mContext, LanguageActivity.class));
                break;
            case R.id.tv_recordings:
                startActivity(new Intent(mContext, RecordingActivity.class));
                break;
            case R.id.tv_blocked:
                startActivity(new Intent(mContext, BlockedActivity.class));
                break;
            case R.id.tv_view_rates:
                startActivity(new Intent(mContext, ViewRatesActivity.class));
                break;
            case R.id.tv_terms:
                // The URL is chosen from the current locale string, so the terms and privacy pages
                // follow the app language.
                startProtocolActivity(Constants.getAgreementUrl(LanguageUtils.getCurrentLocaleStr()));
                break;
            case R.id.tv_privacy:
                startProtocolActivity(Constants.getPrivacyUrl(LanguageUtils.getCurrentLocaleStr()));
                break;
            case R.id.tv_feedback:
                startActivity(new Intent(mContext, FeedbackActivity.class));
                break;
            case R.id.tv_about:
                startActivity(new Intent(mContext, AboutActivity.class));
                break;
            case R.id.tv_order:
                startActivity(new Intent(mContext, OrderRecordActivity.class));
                break;

        }
    }


    /**
     * Passes the URL to ProtocolActivity in the "key_intent_url" extra.
     */
    private void startProtocolActivity(String url){
        Intent intent = new Intent(mContext, ProtocolActivity.class);
        intent.putExtra("key_intent_url", url);
        startActivity(intent);
    }
}
