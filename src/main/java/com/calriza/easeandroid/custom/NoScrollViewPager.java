/*
 * A ViewPager whose touch handling is switched by one flag. While canScroll is false, both
 * interception and touch handling return false, so swipes are not handled by the pager.
 */
package com.calriza.easeandroid.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that ignores swipes unless canScroll is set; pages still change through
 * setCurrentItem.
 */
public class NoScrollViewPager extends ViewPager {

    /**
     * Defaults to false, so a new pager does not swipe until setCanScroll(true) is called.
     */
    private boolean canScroll;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getCanScroll() {
        return canScroll;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because of the short-circuit, the pager's own gesture tracking is skipped entirely while
        // scrolling is disabled.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
