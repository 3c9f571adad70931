/*
 * Builds a horizontal white title bar by inflating its layout into itself, then wires the back
 * view to the hosting activity's back handling. Screens set the title from a string resource and
 * reach the right-hand text view directly to style it or attach listeners.
 */
package com.calriza.easeandroid.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calriza.easeandroid.R;

/**
 * Title bar of the titled screens: a back button, the title and a tool view on the right that
 * each screen may dress and listen to.
 */
public class XTitleBar extends LinearLayout {

    private TextView tvTitle;
    private TextView tvTools;

    public XTitleBar(Context context) {
        this(context, null);
    }

    public XTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Inflating with this view as the root attaches the children, so the findViewById calls
        // below must come after it.
        LayoutInflater.from(context).inflate(R.layout.layout_x_title_bar, this);
        tvTitle = findViewById(R.id.tv_bar_title);
        tvTools = findViewById(R.id.tv_title_tool);
        findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the context is not an Activity itself, for example a wrapper around one,
                // tapping back does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
    }

    public void setTitle(int resId) {
        tvTitle.setText(resId);
    }

    public TextView getTvTools() {
        return tvTools;
    }
}
