package com.calriza.callsupad.credits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calriza.callsupad.AppFlow;
import com.calriza.callsupad.R;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.ui.activity.GuideLoginActivity;
import com.calriza.callsupad.ui.activity.MainActivity;
import com.calriza.callsupad.ui.activity.SplashActivity;
import com.calriza.callsupad.ui.fragment.PrizeWheelFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CreditsJobsTest {
    private BackendServer server;
    private String sip;
    private View page;

    @Before
    public void setUp() {
        server = AppFlow.server();
    }

    @Test
    public void spinTheWheel() {
        openWheelPage();
        View needle = page.findViewById(R.id.prize_wheel_needle);
        AppFlow.waitFor("wheel ad cached", needle::isEnabled, 5000);
        assertEquals("5/5", text(R.id.tv_today_limit));
        int before = server.points(sip);
        needle.performClick();
        assertFalse(needle.isEnabled());
        AppFlow.idle(2000);
        assertEquals(before, server.points(sip));
        AppFlow.waitFor("spin credited", () -> text(R.id.tv_today_limit).equals("4/5"), 15000);
        int prize = server.points(sip) - before;
        System.out.println("prize " + prize + " texts " + AppFlow.texts(page));
    }

    private void openWheelPage() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppFlow.next(GuideLoginActivity.class, 20000).findViewById(R.id.tv_call_now).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = AppFlow.next(MainActivity.class, 20000);
        sip = AccountManage.getInstance().getSavedAccount().getSip();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PrizeWheelFragment) page = f.getView();
        }
        AppFlow.idle(100);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
