/*
 * Inflates layout_turn_table_fun into this vertical LinearLayout and offers setters that write
 * straight into its views. Only the ttf_tv_fun button has a click handler, and its clicks go to
 * the optional function listener with that button as the view. Title, flag, credits and count are
 * looked up by id on each call, while the button is kept in tvFun.
 */
package com.calriza.callsupad.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calriza.callsupad.R;

/**
 * A tile of the prize-wheel page: icon, title, the credits it gives, a "count/limit" line and its
 * action button.
 */
public class TurnTableFun extends LinearLayout {

    public interface OnFunctionListener {
        void onFunClick(View view);
    }

    private final TextView tvFun;
    private OnFunctionListener functionListener;

    public TurnTableFun(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating into this makes the layout's views children of this view, so findViewById
        // works on it directly.
        LayoutInflater.from(context).inflate(R.layout.layout_turn_table_fun, this);
        tvFun = findViewById(R.id.ttf_tv_fun);
        tvFun.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (functionListener != null) {
                    functionListener.onFunClick(v);
                }
            }
        });
    }

    public void setFunctionListener(OnFunctionListener functionListener) {
        this.functionListener = functionListener;
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.ttf_tv_title)).setText(title);
    }

    public void setFlag(int drawableRes) {
        ((ImageView) findViewById(R.id.ttf_iv_flag)).setImageResource(drawableRes);
    }

    public void setFun(String text) {
        tvFun.setText(text);
    }

    public void setFunEnabled(boolean enabled) {
        tvFun.setEnabled(enabled);
        // Dims the button to half opacity while disabled; enabling it restores full opacity.
        tvFun.setAlpha(enabled ? 1f : 0.5f);
    }

    public void setCredits(String credits) {
        ((TextView) findViewById(R.id.ttf_tv_credits)).setText(credits);
    }

    public void setCount(String count) {
        ((TextView) findViewById(R.id.ttf_tv_count)).setText(count);
    }
}
