/*
 * Builds a 4x3 grid of TextView keys in code, taking each label from KEYS at row*3+col. Taps go
 * through onClick and the long press on 0 goes through onLongClick, and both forward a key string
 * through enter() to the listener. The tone plays only after both setKeypadTone(true) and
 * setSoundPoolManager have been called. The listener, tone flag and sound manager can be set in
 * any order, and each is optional.
 */
package com.calriza.callsupad.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calriza.callsupad.manager.SoundPoolManage;

/**
 * Dial pad of twelve keys (1-9, *, 0, #). A tap reports its key and, with the keypad tone on,
 * plays its DTMF sound; a long press on 0 enters "+".
 */
public class KeyboardView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    public interface OnEnterListener {
        void onEnter(String key);
    }

    /**
     * Key labels row by row; index row*3+col, e.g. row 3, column 1 gives index 10, the '0' key.
     */
    private static final String KEYS = "123456789*0#";

    private boolean keypadTone;
    private SoundPoolManage soundPoolManage;
    private OnEnterListener onEnterListener;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 3; col++) {
                TextView key = new TextView(context);
                key.setText(String.valueOf(KEYS.charAt(row * 3 + col)));
                key.setTextSize(26);
                key.setGravity(Gravity.CENTER);
                key.setPadding(0, 24, 0, 24);
                key.setOnClickListener(this);
                if (KEYS.charAt(row * 3 + col) == '0') {
                    key.setOnLongClickListener(this);
                }
                // Zero width with weight 1 splits each row into three equal columns.
                line.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setKeypadTone(boolean keypadTone) {
        this.keypadTone = keypadTone;
    }

    public void setSoundPoolManager(SoundPoolManage soundPoolManage) {
        this.soundPoolManage = soundPoolManage;
    }

    public void setOnEnterListener(OnEnterListener onEnterListener) {
        this.onEnterListener = onEnterListener;
    }

    @Override
    public void onClick(View v) {
        // The button's own label is the value entered, so KEYS alone defines what each key sends.
        String key = ((TextView) v).getText().toString();
        if (keypadTone && soundPoolManage != null) {
            // Tones: 0-9 for the digits, 10 for *, 11 for #.
            soundPoolManage.playKeyboardSound("*".equals(key) ? 10 : "#".equals(key) ? 11 : Integer.parseInt(key));
        }
        enter(key);
    }

    @Override
    public boolean onLongClick(View v) {
        enter("+");
        // Returning true consumes the long press, so no ordinary click, and no "0" or tone,
        // follows it.
        return true;
    }

    private void enter(String key) {
        if (onEnterListener != null) {
            onEnterListener.onEnter(key);
        }
    }
}
