/*
 * Base activity that sets the content view from getLayout(), runs the insertTitle() hook, and
 * applies status-bar settings through StatusBarUtils. It then calls initialize(), so subclasses do
 * their setup after the layout and bars are ready.
 */
package com.calriza.easeandroid.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.calriza.easeandroid.DesktopInterface;
import com.calriza.easeandroid.utils.StatusBarUtils;

public abstract class BaseImmersiveActivity extends FragmentActivity implements DesktopInterface {

    public Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so insertTitle() and initialize() can find views in it.
        setContentView(getLayout());

        // Set before insertTitle() so an override can use it.
        mContext = this;

        //插入顶部
        insertTitle();

        StatusBarUtils.setTranslucentStatus(this);
        StatusBarUtils.setStatusBarDarkTheme(this,false);
        StatusBarUtils.setStatusBarColor(this,Color.BLACK);
        StatusBarUtils.setRootViewFitsSystemWindows(this,true);

        // Runs last, after the status bar settings are applied.
        initialize();
    }

    /**
     * default do nothing
     */
    protected void insertTitle(){

    }

    /**
     * Hides the status bar; onCreate never calls it, so a subclass must call it itself.
     */
    protected void fullscreen(){
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
