package com.calriza.callsupad.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a number that counts up or down to its new value when it changes on screen. Text that is
 * no whole number, or a view not shown, is set at once.
 */
public class NumRunTextView extends TextView {

    private ValueAnimator animator;

    public NumRunTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(String content) {
        if (animator != null) {
            animator.cancel();
        }
        int from;
        int to;
        try {
            from = Integer.parseInt(getText().toString());
            to = Integer.parseInt(content);
        } catch (NumberFormatException e) {
            setText(content);
            return;
        }
        if (from == to || !isShown()) {
            setText(content);
            return;
        }
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }
}
