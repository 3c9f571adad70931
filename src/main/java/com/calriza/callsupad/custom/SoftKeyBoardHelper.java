package com.calriza.callsupad.custom;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the window's visible height and reports when the soft keyboard opens or closes, with
 * the height it covers (0 when closed).
 */
public class SoftKeyBoardHelper {

    public interface OnSoftKeyBoardChangeListener {
        void onChange(boolean isShow, int keyboardHeight);
    }

    private OnSoftKeyBoardChangeListener listener;
    private int lastHeight = -1;

    public SoftKeyBoardHelper(Activity activity) {
        final View decor = activity.getWindow().getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                decor.getWindowVisibleDisplayFrame(visible);
                int covered = decor.getRootView().getHeight() - visible.bottom;
                // Less than a quarter of the screen is the navigation bar, not a keyboard.
                int height = covered > decor.getRootView().getHeight() / 4 ? covered : 0;
                if (height != lastHeight && listener != null) {
                    lastHeight = height;
                    listener.onChange(height > 0, height);
                }
            }
        });
    }

    public void setListener(OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
    }
}
