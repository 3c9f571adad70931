/*
 * Drives the app's start-up flow end to end under Robolectric against the fake backend from
 * AppFlow. The flow covers the splash, sign-up and the guide choice, a later sign-in behind an
 * interstitial, a forced update and failed start-up calls. It also covers the main screen's bar
 * and pager, and notice pop-ups. Each test launches the splash through launch(), then uses
 * AppFlow.next, waitFor and idle to let scheduled work run and to catch the next activity. Tests
 * change the shared server (min version, notices, one-shot failures), so tearDown puts the min
 * version back to 20 and clears notices for the next test.
 */
package com.calriza.callsupad.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calriza.callsupad.AppFlow;
import com.calriza.callsupad.R;
import com.calriza.callsupad.custom.DialogForceUpdate;
import com.calriza.callsupad.custom.DialogNotice;
import com.calriza.callsupad.event.EventRecharge;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.manager.MessageManager;
import com.calriza.callsupad.ui.activity.DialerActivity;
import com.calriza.callsupad.ui.activity.GuideLoginActivity;
import com.calriza.callsupad.ui.activity.MainActivity;
import com.calriza.callsupad.ui.activity.SplashActivity;
import com.calriza.callsupad.utils.SPUtils;
import com.google.android.gms.ads.FakeAds;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Handle to the fake backend; tests change its settings and tearDown restores them.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppFlow.server();
    }

    /**
     * Min version 20 is the baseline here; the first test's 25 still lets start-up continue, while
     * the forced-update test's 26 does not.
     */
    @After
    public void tearDown() {
        server.setMinVersion(20);
        server.clearNotices();
    }

    /**
     * The splash is built and resumed before AppFlow.startServices runs; callers keep the returned
     * splash to check whether it finishes.
     */
    private static SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppFlow.startServices();
        return splash;
    }

    /**
     * Signs up a fresh account, waits up to 20 s for the guide, takes the buy-credits choice and
     * returns the main screen opened from it within 5 s.
     */
    private static MainActivity newUserToMain() {
        launch();
        AppFlow.next(GuideLoginActivity.class, 20000).findViewById(R.id.tv_buy_credits).performClick();
        return AppFlow.next(MainActivity.class, 5000);
    }

    /**
     * Pops the next started-activity intent from the shadow application; each call consumes one
     * entry, and null means nothing was started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static int page(Activity main) {
        return ((ViewPager) main.findViewById(R.id.no_scrollview_pager)).getCurrentItem();
    }

    /**
     * True only when id's item is selected and each of the other four is not; for example, item3
     * and center both selected fails at center.
     */
    private static boolean onlySelected(Activity main, int id) {
        int[] items = {R.id.navigation_bar_item0, R.id.navigation_bar_item1, R.id.navigation_bar_center,
                R.id.navigation_bar_item2, R.id.navigation_bar_item3};
        for (int item : items) {
            if (main.findViewById(item).isSelected() != (item == id)) return false;
        }
        return true;
    }

    /**
     * ShadowDialog keeps every dialog shown in the test, so the list also holds dismissed notices
     * and grows with each pop-up.
     */
    private static List<DialogNotice> notices() {
        List<DialogNotice> l = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof DialogNotice) l.add((DialogNotice) d);
        return l;
    }

    /**
     * Min version 25 still lets sign-up reach the guide, with a token and start ads stored.
     * Buy-credits finishes the guide, clears the first-user flag and opens main on page 4 with
     * item3 selected.
     */
    @Test
    public void newUserSignsUpAndGuideChoiceOpensStoreOrDialer() {
        server.setMinVersion(25);
        launch();
        GuideLoginActivity guide = AppFlow.next(GuideLoginActivity.class, 20000);
        assertNotNull(AccountManage.getInstance().getSavedAccount().getToken());
        assertNotNull(AccountManage.getInstance().getAdData().getStartAds());

        guide.findViewById(R.id.tv_buy_credits).performClick();
        assertTrue(guide.isFinishing());
        assertFalse(SPUtils.getBoolean("key_first_user_app", true));
        MainActivity main = AppFlow.next(MainActivity.class, 5000);
        assertEquals(4, page(main));
        assertTrue(onlySelected(main, R.id.navigation_bar_item3));

        // A second guide on the same account checks the call-now choice: it passes 2 as
        // key_intent_new_user, and main built from that intent starts the dialer on page 2.
        Robolectric.buildActivity(GuideLoginActivity.class).setup().get().findViewById(R.id.tv_call_now).performClick();
        Intent toMain = nextStarted();
        assertEquals(2, toMain.getIntExtra("key_intent_new_user", 0));
        main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertEquals(DialerActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(2, page(main));
    }

    /**
     * The splash-ad index key appearing in preferences marks the interstitial as displayed. Until
     * one second before FakeAds.SHOW_MILLIS, nothing starts and the splash stays. Main opens only
     * after the ad closes, with the same sip (a sign-in, not a new sign-up), on page 2 with the
     * center item selected.
     */
    @Test
    public void laterLaunchSignsInAndOpensWheelTabWhenInterstitialCloses() {
        newUserToMain();
        String sip = AccountManage.getInstance().getSavedAccount().getSip();
        SplashActivity splash = launch();
        AppFlow.waitFor("interstitial shown", () -> RuntimeEnvironment.getApplication()
                .getSharedPreferences("callsupad_sp", 0).contains("key_splash_ad_index"), 20000);
        AppFlow.idle(FakeAds.SHOW_MILLIS - 1000);
        assertNull(nextStarted());
        assertFalse(splash.isFinishing());

        MainActivity main = AppFlow.next(MainActivity.class, 5000);
        assertTrue(splash.isFinishing());
        assertEquals(sip, AccountManage.getInstance().getSavedAccount().getSip());
        assertEquals(2, page(main));
        assertTrue(onlySelected(main, R.id.navigation_bar_center));
    }

    /**
     * With min version 26 a DialogForceUpdate appears. Back neither dismisses it nor starts
     * anything. Update opens the store listing with ACTION_VIEW, yet the dialog stays showing and
     * the splash never finishes.
     */
    @Test
    public void minVersionAboveOursForcesUpdateWithNoWayForward() {
        newUserToMain();
        server.setMinVersion(26);
        SplashActivity splash = launch();
        AppFlow.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogForceUpdate, 20000);
        Dialog update = ShadowDialog.getLatestDialog();
        update.onBackPressed();
        AppFlow.idle(1000);
        assertTrue(update.isShowing());
        assertNull(nextStarted());

        update.findViewById(R.id.tv_update).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.calriza.callsupad", store.getDataString());
        assertTrue(update.isShowing());
        assertFalse(splash.isFinishing());
    }

    /**
     * failNext makes the next call to that path fail with code -1 and the given message, which
     * shows as a toast. A failed sign-up leaves no account; a failed ad config keeps the account
     * but no ad data. Either way nothing starts and the splash stays.
     */
    @Test
    public void failedSignUpOrAdConfigWithNothingStoredStaysOnSplash() {
        server.failNext("user/signUp/", -1, "Sign-up is closed");
        SplashActivity splash = launch();
        AppFlow.waitFor("sign-up toast", () -> "Sign-up is closed".equals(ShadowToast.getTextOfLatestToast()), 20000);
        AppFlow.idle(1000);
        assertNull(AccountManage.getInstance().getSavedAccount());
        assertNull(nextStarted());
        assertFalse(splash.isFinishing());

        server.failNext("ads/getAdParams/", -1, "No ad config");
        splash = launch();
        AppFlow.waitFor("ad config toast", () -> "No ad config".equals(ShadowToast.getTextOfLatestToast()), 20000);
        AppFlow.idle(1000);
        assertNotNull(AccountManage.getInstance().getSavedAccount());
        assertNull(AccountManage.getInstance().getAdData());
        assertNull(nextStarted());
        assertFalse(splash.isFinishing());
    }

    /**
     * item0 maps to page 0, page 3 to item2 and EventRecharge to page 4 with item3. The item2
     * badge shows "1" until "cs01" is marked read, then hides. Back sends a HOME intent and leaves
     * main running.
     */
    @Test
    public void mainKeepsBarAndPagerInStepFollowsEventsAndBackGoesHome() {
        MainActivity main = newUserToMain();
        main.findViewById(R.id.navigation_bar_item0).performClick();
        assertEquals(0, page(main));
        ((ViewPager) main.findViewById(R.id.no_scrollview_pager)).setCurrentItem(3);
        assertTrue(onlySelected(main, R.id.navigation_bar_item2));
        EventBus.getDefault().post(new EventRecharge());
        assertEquals(4, page(main));
        assertTrue(onlySelected(main, R.id.navigation_bar_item3));

        TextView badge = main.findViewById(R.id.unread_tag_item2);
        AppFlow.waitFor("welcome badge", () -> "1".equals(badge.getText().toString()), 5000);
        MessageManager.INSTANCE.updateNumberRead("cs01");
        AppFlow.idle(100);
        assertEquals(View.GONE, badge.getVisibility());

        main.onBackPressed();
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    /**
     * A notice added before sign-up pops up once and, 2 s later, still only once. After a pause, a
     * new notice and a resume, the second dialog holds only the new notice, so notices already
     * shown are skipped.
     */
    @Test
    public void noticesSinceStoredCursorPopUpOnce() {
        server.addNotice("Maintenance", "Calls pause at night");
        MainActivity main = newUserToMain();
        AppFlow.waitFor("notice", () -> !notices().isEmpty(), 20000);
        AppFlow.idle(2000);
        assertEquals(1, notices().size());

        // Instrumentation calls main's pause and resume callbacks directly, so the resume re-runs
        // the notice check.
        Instrumentation host = new Instrumentation();
        host.callActivityOnPause(main);
        server.addNotice("New rates", "Cheaper calls");
        host.callActivityOnResume(main);
        AppFlow.waitFor("second notice", () -> notices().size() == 2, 20000);
        String texts = AppFlow.texts(notices().get(1).getWindow().getDecorView());
        assertTrue(texts.contains("New rates") && !texts.contains("Maintenance"));
    }
}
