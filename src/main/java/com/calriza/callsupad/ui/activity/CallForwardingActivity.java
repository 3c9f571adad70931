/*
 * Shows and edits call forwarding for one of the user's numbers, which arrives in the intent as
 * "key_intent_my_number". On start the refresh layout refreshes by itself, which fetches the
 * current setting. A successful load fills the switch, the country and the number field, and it
 * unlocks saving. The save tool in the title bar sends the switch state, the country code joined
 * to the typed number, and the country ISO. The country can change from the picker, from a typed
 * number that carries another code, or from the server's ISO. Network callbacks are posted to the
 * UI thread before they touch any view.
 */
package com.calriza.callsupad.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseTitleActivity;
import com.calriza.callsupad.bean.NumberFabric;
import com.calriza.callsupad.bean.ResponseBean;
import com.calriza.callsupad.bean.res.ResCallForwardingBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.custom.SwitchButton;
import com.calriza.callsupad.db.DBCountryBean;
import com.calriza.callsupad.db.DBMyNumberBean;
import com.calriza.callsupad.helper.Back;
import com.calriza.callsupad.regulation.MyTextWatcher;
import com.calriza.callsupad.utils.DataUtils;
import com.calriza.callsupad.utils.GlideUtils;
import com.calriza.callsupad.utils.LogUtils;
import com.calriza.callsupad.utils.PhoneNumUtils;
import com.calriza.callsupad.utils.ToastUtil;
import com.calriza.easeandroid.custom.XTitleBar;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class CallForwardingActivity extends BaseTitleActivity implements View.OnClickListener {

    private static final String TAG = CallForwardingActivity.class.getSimpleName();
    /**
     * onActivityResult matches this code to read back the country chosen in CountryChoiceActivity.
     */
    private static final int REQ_COUNTRY_CODE = 101;
    private TextView tvTool;
    private SmartRefreshLayout smartRefreshLayout;
    private SwitchButton sbCallForwarding;
    private EditText etNumber;
    private ImageView ivCountry;
    private TextView tvCode;
    /**
     * Starts as the device's current country and may be null. needChange treats null as always
     * differing, and setTransferNumber refuses to save while it is null.
     */
    private DBCountryBean currentCountry = PhoneNumUtils.getCurrentCountry();
    /**
     * The id of this bean is sent with both the load and the save request, so the activity needs
     * this extra to be present.
     */
    private DBMyNumberBean currentMyNumberBean;
    /**
     * Becomes true only after a load returns code 0, and nothing sets it back. Until then
     * setTransferNumber refuses to save, so a save cannot go out before the current settings were
     * shown.
     */
    private boolean currentSetAvailable = false;

    @Override
    protected void setTitleBar(XTitleBar titleBar) {
        titleBar.setTitle(R.string.str_call_forwarding);
        tvTool = titleBar.getTvTools();
        tvTool.setBackgroundResource(R.drawable.ic_hook);
        tvTool.setText(R.string.scr_save);
        // The tool view is routed through onClick, which tells it apart by the id tv_title_tool.
        tvTool.setOnClickListener(this);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_call_forwarding;
    }

    @Override
    public void initialize() {
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        sbCallForwarding = findViewById(R.id.sb_call_forwarding);
        etNumber = findViewById(R.id.et_number);
        ivCountry = findViewById(R.id.iv_country);
        tvCode = findViewById(R.id.tv_code);

        ivCountry.setOnClickListener(this);
        tvCode.setOnClickListener(this);

        smartRefreshLayout.setRefreshHeader(new MaterialHeader(this));
        // Both a user pull and the autoRefresh at the end of initialize reach this listener, so
        // the two share one loading path.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadingCallForwarding();
            }
        });
        etNumber.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onMyTextChanged(Editable s) {
                // Looks for a country code inside the text as typed or pasted. When it finds one
                // that differs from the current country, it switches the country and leaves only
                // the national part in the field.
                NumberFabric fabric = PhoneNumUtils.extractNumFabric(s.toString());
                if (fabric != null && !TextUtils.isEmpty(fabric.getCode())) {
                    if (needChange(fabric)) {
                        LogUtils.e("fabric = " + fabric);
                        // If no country matches the code, currentCountry becomes null.
                        // setCountryDataToView then leaves the old flag and code on screen, and
                        // saving asks for a country.
                        currentCountry = PhoneNumUtils.getCountryByCode(fabric.getCode());
                        setCountryDataToView(currentCountry);
                        // setText fires this watcher again. Because currentCountry now holds the
                        // extracted code, needChange is false for that same code, which stops the
                        // rewrite from repeating.
                        etNumber.setText(fabric.getNumber());
                    }
                }
            }
        });
        // Shows the starting country straight away, before any server data arrives.
        setCountryDataToView(currentCountry);
        currentMyNumberBean = (DBMyNumberBean) getIntent().getSerializableExtra("key_intent_my_number");
        // Starts the first load through the refresh listener, so the spinner is shown while it
        // runs.
        smartRefreshLayout.autoRefresh();
    }

    /**
     * Returns true when no country is set yet or when its code differs from the extracted code.
     * Returns false when they are equal, which is how the watcher avoids rewriting text that
     * already fits.
     */
    private boolean needChange(NumberFabric fabric) {
        if (currentCountry == null) return true;
        return !currentCountry.getCountryCode().equals(fabric.getCode());
    }

    /**
     * 获取呼叫转移详情
     */
    private void loadingCallForwarding() {
        // The reply is handed to the UI thread because the handler updates views.
        NetRequestContract.getInstance().reqGetTransferNumber(currentMyNumberBean.getId(), new Back<ResCallForwardingBean>() {
            @Override
            public void onBack(ResponseBean<ResCallForwardingBean> backBean) {
                LogUtils.d(TAG, "loadingCallForwarding back = " + backBean);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handlerCallForwardingBack(backBean);
                    }
                });
            }
        });
    }

    private void handlerCallForwardingBack(ResponseBean<ResCallForwardingBean> backBean) {
        // Stops the spinner first, so it ends on success and on failure alike.
        smartRefreshLayout.finishRefresh();
        if (backBean.getCode() == 0) {
            currentSetAvailable = true;
            setCallForwardingDataToView(backBean.getData());
        } else {
            // A failed load leaves currentSetAvailable as it was. An earlier successful load still
            // allows saving.
            ToastUtil.show(backBean.getMsg());
        }
    }

    private void setCallForwardingDataToView(ResCallForwardingBean data) {
        if (data != null) {
            // 呼叫转移
            boolean transfer = data.isOpenTransfer();
            sbCallForwarding.setChecked(transfer);
            // The country comes from the server's ISO; with no forwarding yet (no country for the
            // ISO) the current one stays. The stored number has no "+", so one is prepended to let
            // extractNumFabric split off the code and leave only the national part for the field.
            DBCountryBean country = PhoneNumUtils.getCountryByIso(data.getTransferIso());
            if (country != null) currentCountry = country;
            setCountryDataToView(currentCountry);
            // No target yet may come as null; the field then stays empty.
            NumberFabric fabric = PhoneNumUtils.extractNumFabric("+" + (data.getTransferNumber() == null ? "" : data.getTransferNumber()));
            etNumber.setText(fabric.getNumber());
        }
    }

    private void setCountryDataToView(DBCountryBean countryBean) {
        // A null country leaves the flag and code views as they were.
        if (countryBean != null) {
            String iso = countryBean.getIso();
            // The flag drawable is looked up from the ISO and drawn with rounded corners of radius
            // 4.
            int iconRes = DataUtils.getResIdByIso(iso, mContext);
            GlideUtils.glideRoundLoader(ivCountry, iconRes, 4, 0);
            tvCode.setText(countryBean.getCountryCode());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the picker is handled. A cancel keeps the current country.
        if (resultCode == RESULT_OK && requestCode == REQ_COUNTRY_CODE) {
            DBCountryBean countryBean = (DBCountryBean) data.getSerializableExtra("key_country_code");
            // The returned extra is stored as is. A null one clears the country, and saving then
            // asks for one again.
            currentCountry = countryBean;
            setCountryDataToView(countryBean);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The flag and the code text both open the same country picker.
            case R.id.iv_country:
            case R.id.tv_code: {
                Intent intent = new Intent(mContext, CountryChoiceActivity.class);
                startActivityForResult(intent, REQ_COUNTRY_CODE);
                break;
            }
            case R.id.tv_title_tool: {
                setTransferNumber();
                break;
            }
        }
    }

    /**
     * 设置号码为该呼叫转移
     */
    private void setTransferNumber() {
        // The checks run in order: the settings were loaded, a number was typed, and a country is
        // set. Each failing check shows its own hint and sends nothing.
        if (!currentSetAvailable) {
            ToastUtil.show(R.string.str_no_date_refresh_hint);
            return;
        }
        String phoneNumber = etNumber.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.show(R.string.str_enter_phone_num_hint);
            return;
        }
        if (currentCountry == null) {
            ToastUtil.show(R.string.str_choose_country);
            return;
        }
        String code = currentCountry.getCountryCode();
        String iso = currentCountry.getIso();
        showLoading();
        // The switch is sent as 1 or 0. The number is the country code followed directly by the
        // typed text, with no separator.
        NetRequestContract.getInstance().reqSetTransferNumber(currentMyNumberBean.getId(), sbCallForwarding.isChecked() ? 1 : 0, code + phoneNumber, iso, new Back<String>() {
            @Override
            public void onBack(ResponseBean<String> backBean) {
                LogUtils.d(TAG, "setTransferNumber back = " + backBean);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handlerSetTransferNumberBack(backBean);
                    }
                });
            }
        });
    }

    private void handlerSetTransferNumberBack(ResponseBean<String> backBean) {
        // Ends the loading shown in setTransferNumber, whatever the outcome.
        hideLoading();
        if (backBean.getCode() == 0) {
            ToastUtil.show(R.string.str_successfully_update);
        } else {
            ToastUtil.show(backBean.getMsg());
        }
    }

}
