/*
 * Draws a round wheel split into equal segments, one per PRIZES entry, with colours alternating
 * between the two in COLORS. start animates it so the chosen segment stops centred at the top.
 * onDraw paints the segments starting at the top (-90°), offset by the rotation field. start
 * drives that field with a ValueAnimator whose updates call invalidate, so each frame redraws at
 * the new angle. rotation is the only state that the animation and the drawing share.
 */
package com.calriza.callsupad.domain.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * The prize wheel: one segment per prize (the server picks from the same set); start() spins it
 * and stops with the won prize under the needle at the top.
 */
public class PrizeWheel extends View {
    /**
     * Values drawn on the segments in clockwise order from the top. Segment i covers -90 + i*sweep
     * degrees, so reordering this array changes where start stops.
     */
    public static final int[] PRIZES = {2, 5, 10, 20, 30, 50};
    private static final int[] COLORS = {0xFFFFC107, 0xFFFF7043};
    private static final long SPIN_MILLIS = 4000;
    private static final int SPIN_TURNS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Current clockwise rotation in degrees. It can grow past 360 after a spin, and start reduces
     * it modulo 360 before the next one.
     */
    private float rotation;
    private ValueAnimator animator;

    public PrizeWheel(Context context) {
        this(context, null);
    }

    public PrizeWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrizeWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the shorter side so the wheel is a square. If one side measured 0, the larger side
        // is used instead so the view does not collapse.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size == 0) size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (radius <= 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float sweep = 360f / PRIZES.length;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Text size and its position at 0.65 of the radius scale with the view, so labels stay
        // inside their segments at any size.
        paint.setTextSize(radius / 6);
        canvas.save();
        canvas.rotate(rotation, cx, cy);
        for (int i = 0; i < PRIZES.length; i++) {
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(oval, -90 + i * sweep, sweep, true, paint);
            canvas.save();
            // Turning the canvas to the segment's centre angle lets each label be drawn straight
            // up from the centre, where segment i's middle lies after the turn.
            canvas.rotate((i + 0.5f) * sweep, cx, cy);
            paint.setColor(Color.WHITE);
            canvas.drawText(String.valueOf(PRIZES[i]), cx, cy - radius * 0.65f, paint);
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * Spins to the segment of points (the nearest prize when it is not one of them), then runs onEnd.
     */
    public void start(int points, final Runnable onEnd) {
        // Finds the nearest prize. Ties keep the lower index because the comparison is strict: 7
        // gives 5 (index 1), and 15 picks 10 over 20.
        int index = 0;
        for (int i = 1; i < PRIZES.length; i++) {
            if (Math.abs(PRIZES[i] - points) < Math.abs(PRIZES[index] - points)) index = i;
        }
        // Cancelling a running spin still fires its end listener, because ValueAnimator reports
        // end after cancel, so the earlier onEnd also runs.
        if (animator != null) animator.cancel();
        float sweep = 360f / PRIZES.length;
        float from = rotation % 360;
        // A segment's centre reaches the top when rotation is -(index + 0.5) * sweep modulo 360.
        // The double modulo maps Java's signed remainder into 0..359. For example, index 2 with
        // from 0 gives (-150 % 360 + 360) % 360 = 210, so the spin ends at 0 + 1800 + 210 = 2010,
        // which is 210 modulo 360.
        float delta = ((-(index + 0.5f) * sweep - from) % 360 + 360) % 360;
        // Adding SPIN_TURNS full turns before the offset makes every spin travel at least 1800
        // degrees, however close the target already is.
        animator = ValueAnimator.ofFloat(from, from + SPIN_TURNS * 360 + delta);
        animator.setDuration(SPIN_MILLIS);
        // Decelerates so the wheel slows into its final angle over SPIN_MILLIS.
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only updates the angle and requests a redraw; onDraw applies it on the next
                // frame.
                rotation = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onEnd != null) onEnd.run();
            }
        });
        animator.start();
    }
}
