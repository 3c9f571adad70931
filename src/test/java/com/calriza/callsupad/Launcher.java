package com.calriza.callsupad;

import android.app.Activity;

import com.calriza.callsupad.ui.activity.GuideLoginActivity;
import com.calriza.callsupad.ui.activity.MainActivity;
import com.calriza.callsupad.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn test -Dtest=Launcher), kept out of the test run: starts the
 * replacement backend and the app from its launcher activity, goes on as a new user would, and
 * prints and saves each screen reached; then launches again as the returning user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        AppFlow.server();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppFlow.startServices();
        show(splash, "1-splash");
        GuideLoginActivity guide = AppFlow.next(GuideLoginActivity.class, 20000);
        show(guide, "2-guide");
        guide.findViewById(R.id.tv_buy_credits).performClick();
        MainActivity main = AppFlow.next(MainActivity.class, 5000);
        AppFlow.idle(1500);
        show(main, "3-main");
        // A later launch: the returning user signs in, sees the splash interstitial, then the prize wheel.
        Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppFlow.startServices();
        AppFlow.idle(1500);
        show(again, "4-splash-returning");
        MainActivity wheel = AppFlow.next(MainActivity.class, 20000);
        AppFlow.idle(1500);
        show(wheel, "5-main-wheel");
    }

    private static void show(Activity activity, String name) throws Exception {
        AppFlow.idle(200);
        System.out.println("[screen] " + activity.getClass().getSimpleName() + ": " + AppFlow.texts(activity.getWindow().getDecorView()));
        System.out.println("[screen] saved " + AppFlow.screenshot(activity, name));
    }
}
