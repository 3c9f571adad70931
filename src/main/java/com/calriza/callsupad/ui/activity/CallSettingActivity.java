/*
 * Call settings screen that only supplies its layout; initialize and setTitleBar do nothing, so
 * all it shows comes from activity_call_setting.
 */
package com.calriza.callsupad.ui.activity;

import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseTitleActivity;
import com.calriza.easeandroid.custom.XTitleBar;

/**
 * 通话设置
 */
public class CallSettingActivity extends BaseTitleActivity {
    @Override
    public int getLayout() {
        return R.layout.activity_call_setting;
    }

    @Override
    public void initialize() {

    }

    @Override
    protected void setTitleBar(XTitleBar titleBar) {

    }
}
