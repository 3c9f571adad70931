package com.calriza.callsupad.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calriza.easeandroid.custom.XTitleBar;

/**
 * A screen with the XTitleBar above its layout. Subclasses dress the bar in setTitleBar.
 */
public abstract class BaseTitleActivity extends BaseActivity {

    protected XTitleBar xTitleBar;

    /** Wraps the content view in a column with the title bar on top. */
    @Override
    protected void insertTitle() {
        ViewGroup content = findViewById(android.R.id.content);
        View layout = content.getChildAt(0);
        content.removeView(layout);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        xTitleBar = new XTitleBar(this);
        column.addView(xTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        column.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        content.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setTitleBar(xTitleBar);
    }

    /** Default leaves the bar without a title. */
    protected void setTitleBar(XTitleBar titleBar) {
    }
}
