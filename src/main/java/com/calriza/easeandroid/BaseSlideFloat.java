/*
 * Shows a view as a draggable overlay window and lets the user drag it vertically and
 * horizontally. The constructor hooks the touch listener and builds the window parameters, and
 * show() adds the view to the WindowManager. On a touch, down records where the finger is inside
 * the view and on screen. Move shifts the window once the finger has gone past a threshold.
 * updateViewPosition() keeps the top and bottom edges inside the screen and pushes the new
 * layoutParams to the WindowManager, which is the state every step shares.
 */
package com.calriza.easeandroid;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class BaseSlideFloat {

    protected WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private int screenWidth;
    private int screenHeight;

    private int hintLocation;

    private View floatingView;

    /**
     * y the window jumps to when dragged too close to the top; offsetToBottom is the gap kept
     * above the screen bottom, 0 so the view sits flush.
     */
    private int offsetToTop=100;
    private int offsetToBottom=0;

    private Context mContext;

    public BaseSlideFloat(Context context,View view){
        this.mContext = context;
        this.floatingView = view;
        floatingView.setOnTouchListener(touchListener); //设置touch监听
        initFloatWindow();
    }


    private void initFloatWindow() {
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // From API 26 on, overlay windows use TYPE_APPLICATION_OVERLAY; earlier versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Screen size is read only once here, so later size or rotation changes are not seen by
        // the clamping in updateViewPosition().
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        layoutParams.format = PixelFormat.RGBA_8888;
        // With TOP|LEFT gravity, x and y are pixel offsets from the screen's top-left corner,
        // matching the raw screen coordinates used in move.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // 不获取焦点，布局在整个屏幕内
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.alpha = 1.0f;
        // The window has a fixed 400x600 px size, whatever the view measures.
        layoutParams.width = 400;
        layoutParams.height = 600;
    }

    private float xDownInScreen;
    private float xInScreen;
    private float yDownInScreen;
    private float yInScreen;
    private float xInView;
    private float yInView;

    private void floatEventDown(MotionEvent event) {
        dragging = false;
        //触摸坐标相对于控件屏幕的坐标
        xInView = event.getX();
        yInView = event.getY();

        //触摸坐标相对于整个屏幕的坐标
        xDownInScreen = event.getRawX();
        yDownInScreen = event.getRawY();

        //校准后的坐标
        xInScreen = event.getRawX();
        yInScreen = event.getRawY();

    }

    private void floatEventMove(MotionEvent event){

        //校准后的坐标
        xInScreen = event.getRawX();
        yInScreen = event.getRawY();

        // 判断滑动过程中有没有移动
        if(Math.abs(xInScreen - xDownInScreen)> floatingView.getWidth()/4
        || Math.abs(yInScreen - yDownInScreen)> floatingView.getWidth()/4 ){
            // New top-left is the raw finger point minus the offset in view: finger at (300,500)
            // touched at (40,60) in the view puts the window at (260,440).
            layoutParams.x = (int) (xInScreen-xInView);
            layoutParams.y = (int) (yInScreen-yInView);
            updateViewPosition();
        }

    }

    private void floatEventUp(){
        dragging = false;
    }

    private boolean dragging = false;

    private void updateViewPosition() {
        dragging = true;
        try {
            //处理大小（此处未处理）
            // 处理高度
            if(layoutParams.y-floatingView.getHeight()/2<=0){
                layoutParams.y = offsetToTop;
                dragging = true;
            }else{
                if(layoutParams.y+floatingView.getHeight()>=screenHeight){
                    layoutParams.y = screenHeight-floatingView.getHeight()-offsetToBottom;
                    dragging = true;
                }
            }
            // Failures here, such as when the view has not yet been added by show(), are caught
            // and printed.
            windowManager.updateViewLayout(floatingView,layoutParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every action returns true, so this listener consumes all touches on the view.
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    floatEventDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    //移动触发
                    floatEventMove(event);
                    //按下状态 如果是移动 则停止其他操作 把焦点给移动操作
                    return true;
                case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends the same way as a lifted finger.
                case MotionEvent.ACTION_UP:
                    floatEventUp();
                    break;
            }
            return true;
        }
    };

    /**
     * 浮动控件显示
     */
    public void show(){
        // Adds the view only if all three are set. If addView throws, for example because the view
        // was already added, the error is caught and printed.
        try {
            if(windowManager != null){
                if(layoutParams != null) {
                    if (floatingView != null) {
                        //显示属性控件
                        windowManager.addView(floatingView, layoutParams);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
