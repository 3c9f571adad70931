/*
 * Screen with a title bar and a single text line filled with the version.
 */
package com.calriza.callsupad.ui.activity;

import android.widget.TextView;

import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseTitleActivity;
import com.calriza.easeandroid.custom.XTitleBar;

/**
 * The app's name and version (the version the start screen shows).
 */
public class AboutActivity extends BaseTitleActivity {

    @Override
    protected void setTitleBar(XTitleBar titleBar) {
        titleBar.setTitle(R.string.lb_about);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_about;
    }

    @Override
    public void initialize() {
        TextView tvVersion = findViewById(R.id.tv_version);
        // The version is the literal given here, put into the str_version format string; it is not
        // read from the installed package.
        tvVersion.setText(String.format(getString(R.string.str_version), "1.1.7"));
    }
}
