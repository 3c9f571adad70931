/*
 * Draws the 27 index characters in equal vertical cells and maps each touch's y position to a
 * cell. The current field remembers the last reported cell, so a slide reports a letter only on
 * entering a new one. Lifting or cancelling resets it, so touching the same letter again reports
 * it again.
 */
package com.calriza.callsupad.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A-Z index bar. Touching or sliding over it reports each letter as it is reached.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private int current = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // E.g. a height of 540 pixels gives 20-pixel cells; the text size is 80% of the cell or of
        // the width, whichever is smaller.
        float cell = (float) getHeight() / LETTERS.length();
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length(); i++) {
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, cell * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            current = -1;
            setBackgroundColor(Color.TRANSPARENT);
            return true;
        }
        setBackgroundColor(0x22000000);
        // The cast truncates toward zero, so a y slightly above the top still gives index 0;
        // further out, indexes outside 0..26 fail the range check and are ignored.
        int index = (int) (event.getY() / getHeight() * LETTERS.length());
        if (index != current && index >= 0 && index < LETTERS.length()) {
            current = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS.substring(index, index + 1));
            }
        }
        return true;
    }
}
