/*
 * Runs the credit-earning features end to end against the test backend: the prize wheel, the
 * rewarded video tile, and the check-in screen with its native ad. Each test signs in through
 * openWheelPage, which keeps the prize-wheel fragment's view and the account's SIP for server
 * lookups. Time moves with ff on the main looper instead of real waiting, using the ad, spin and
 * cooldown lengths held as constants, and with server.advanceClock when the backend must see the
 * time pass too. Results are checked on both sides: the server's point total and the texts the
 * page shows.
 */
package com.calriza.callsupad.credits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calriza.callsupad.AppFlow;
import com.calriza.callsupad.R;
import com.calriza.callsupad.custom.DialogCreditsReward;
import com.calriza.callsupad.domain.widget.PrizeWheel;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.manager.SoundPoolManage;
import com.calriza.callsupad.ui.activity.CheckInActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.function.Supplier;

import server.BackendServer;

/** Earning credits from the prize-wheel tab: the wheel, the rewarded video, the check-in screen and its ad. */
@RunWith(RobolectricTestRunner.class)
public class CreditsJobsTest {
    /**
     * Milliseconds the tests skip for an ad to close, a spin to finish and a cooldown to end.
     */
    private static final long AD = 3000, SPIN = 6000, COOLDOWN = 30000;
    private BackendServer server;
    private String sip;
    /**
     * Prize-wheel fragment root found by openWheelPage; the view lookups search under it.
     */
    private View page;

    @Before
    public void setUp() {
        server = AppFlow.server();
    }

    @Test
    public void spinTheWheelUntilNoSpinsRemain() throws Exception {
        openWheelPage();
        View needle = page.findViewById(R.id.prize_wheel_needle);
        AppFlow.waitFor("wheel ad cached", needle::isEnabled, 5000);
        assertEquals("5/5", text(page, R.id.tv_today_limit));
        int total = server.points(sip), today = 0;
        // The first spin starts before the loop. Each pass finishes one spin and starts the next
        // while any remain, five in all.
        needle.performClick();
        assertFalse(needle.isEnabled());
        AppFlow.idle(500);
        assertEquals("nothing is asked before the ad closes", total, server.points(sip));
        for (int left = 4; left >= 0; left--) {
            ff(AD);
            View timer = page.findViewById(R.id.tv_wheel_timer);
            AppFlow.waitFor("server's prize", () -> timer.getVisibility() == View.VISIBLE, 5000);
            // The prize is read off the change in the server's total, and it must be one of the
            // wheel's amounts.
            int prize = server.points(sip) - total;
            total += prize;
            today += prize;
            assertTrue(prize + "", Arrays.asList(2, 5, 10, 20, 30, 50).contains(prize));
            ff(SPIN);
            // After the spin animation, the wheel must rest within half a degree of the middle of
            // that prize's segment.
            assertEquals(0f, landedOffset(prize), 0.5f);
            assertEquals(left + "/5", text(page, R.id.tv_today_limit));
            assertEquals(String.valueOf(total), text(page, R.id.tv_credits));
            assertEquals(String.valueOf(today), text(page, R.id.tv_today_credits));
            assertFalse("cooling down", needle.isEnabled());
            // Both clocks move past the cooldown, the server's and the looper's, so neither side
            // still counts it as running.
            server.advanceClock(COOLDOWN);
            ff(COOLDOWN);
            assertEquals(View.GONE, timer.getVisibility());
            // After the fifth spin (left 0), the needle stays disabled.
            assertEquals("enabled only while spins remain", left > 0, needle.isEnabled());
            if (left > 0) needle.performClick();
        }
    }

    @Test
    public void refusedSpinToastsAndNothingTurns() throws Exception {
        openWheelPage();
        View needle = page.findViewById(R.id.prize_wheel_needle);
        AppFlow.waitFor("wheel ad cached", needle::isEnabled, 5000);
        needle.performClick();
        ff(AD);
        AppFlow.waitFor("first spin", () -> text(page, R.id.tv_today_limit).equals("4/5"), 10000);
        // Only the looper passes the cooldown here; the server clock is not advanced, so the next
        // spin is expected to be refused.
        ff(SPIN + COOLDOWN);
        assertTrue(needle.isEnabled());
        int total = server.points(sip);
        float at = rotation();
        needle.performClick();
        ff(AD);
        AppFlow.waitFor("refusal", () -> "Please try again later".equals(ShadowToast.getTextOfLatestToast()), 5000);
        ff(SPIN);
        // A refusal leaves the wheel where it stopped and changes no counts or totals.
        assertEquals(at, rotation(), 0f);
        assertEquals("4/5", text(page, R.id.tv_today_limit));
        assertEquals(String.valueOf(total), text(page, R.id.tv_credits));
        assertEquals(total, server.points(sip));
        assertEquals(View.GONE, page.findViewById(R.id.tv_wheel_timer).getVisibility());
        // Tried again while the server still refuses: the needle stays usable after each refusal.
        AppFlow.waitFor("needle usable", needle::isEnabled, 5000);
        // Cleared so the wait below sees a fresh refusal toast, not the earlier one.
        ShadowToast.reset();
        needle.performClick();
        ff(AD);
        AppFlow.waitFor("refused again", () -> "Please try again later".equals(ShadowToast.getTextOfLatestToast()), 5000);
        AppFlow.waitFor("needle usable again", needle::isEnabled, 5000);
    }

    @Test
    public void watchRewardedVideo() throws Exception {
        openWheelPage();
        View tile = page.findViewById(R.id.ttf_watch_gg), watch = tile.findViewById(R.id.ttf_tv_fun);
        AppFlow.waitFor("video cached", watch::isEnabled, 5000);
        assertEquals("5/5", text(tile, R.id.ttf_tv_count));
        assertEquals("10", text(tile, R.id.ttf_tv_credits));
        int total = server.points(sip);
        // Clears recorded sounds so the later check sees only the coin sound played for this
        // reward.
        coins().clearPlayed();
        watch.performClick();
        assertFalse(watch.isEnabled());
        AppFlow.idle(1000);
        ff(AD);
        Dialog dialog = await("reward dialog", CreditsJobsTest::rewardDialog, 5000);
        assertEquals(total + 10, server.points(sip));
        assertEquals("+10 credits", text(dialog.getWindow().getDecorView(), R.id.tv_points));
        assertEquals("Total credits: " + (total + 10), text(dialog.getWindow().getDecorView(), R.id.tv_total_points));
        // During the cooldown, the watch button shows a countdown ending in " S"; once it ends,
        // the label returns to Watch.
        assertTrue(((TextView) watch).getText().toString().endsWith(" S"));
        dialog.findViewById(R.id.tv_ok).performClick();
        AppFlow.idle(100);
        assertEquals(String.valueOf(total + 10), text(page, R.id.tv_credits));
        assertEquals("4/5", text(tile, R.id.ttf_tv_count));
        assertTrue(coins().wasResourcePlayed(R.raw.gold_coin));
        ff(COOLDOWN);
        assertTrue(watch.isEnabled());
        assertEquals("Watch", text(tile, R.id.ttf_tv_fun));
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void checkInTheCurrentSlotThenAdClicksEarnBonus() throws Exception {
        openWheelPage();
        assertEquals("480", text(page.findViewById(R.id.ttf_check_in), R.id.ttf_tv_credits));
        page.findViewById(R.id.ttf_check_in).findViewById(R.id.ttf_tv_fun).performClick();
        CheckInActivity checkIn = AppFlow.next(CheckInActivity.class, 5000);
        AppFlow.idle(200);
        RecyclerView slots = checkIn.findViewById(R.id.rv_check_in);
        // Six check-in slots of four hours each. At hour 22, for example, now is 5 and other wraps
        // to 0.
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 4, other = (now + 1) % 6;
        int total = server.points(sip);
        assertEquals("Check in", text(slot(slots, now), R.id.tv_state));
        slot(slots, other).performClick();
        AppFlow.idle(500);
        assertEquals("another slot sends nothing", total, server.points(sip));
        // Only the current slot pays, 80 points, and tapping it again once checked in pays
        // nothing.
        slot(slots, now).performClick();
        Dialog dialog = await("reward dialog", CreditsJobsTest::rewardDialog, 5000);
        assertEquals(total + 80, server.points(sip));
        assertEquals("+80 credits", text(dialog.getWindow().getDecorView(), R.id.tv_points));
        dialog.findViewById(R.id.tv_ok).performClick();
        AppFlow.idle(1000);
        assertEquals(String.valueOf(total + 80), text(checkIn.getWindow().getDecorView(), R.id.tv_total_credits));
        assertEquals("Checked in", text(slot(slots, now), R.id.tv_state));
        slot(slots, now).performClick();
        AppFlow.idle(500);
        assertEquals("a slot taken today sends nothing", total + 80, server.points(sip));

        View ad = checkIn.findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, ad.getVisibility());
        total += 80;
        for (int click = 1; click <= 11; click++) {
            ShadowToast.reset();
            ad.findViewById(R.id.gm_ad_headline).performClick();
            // Bonuses land on the 5th click (+20) and the 10th (+40). Every other click, the 11th
            // included, gives no toast and no points.
            int bonus = click == 5 ? 20 : click == 10 ? 40 : 0;
            if (bonus > 0) {
                AppFlow.waitFor("bonus toast", () -> ShadowToast.getTextOfLatestToast() != null, 5000);
                assertEquals("Extra bonus: +" + bonus, ShadowToast.getTextOfLatestToast());
            } else {
                AppFlow.idle(300);
                assertNull(ShadowToast.getTextOfLatestToast());
            }
            total += bonus;
            assertEquals(total, server.points(sip));
        }
        // Each click reported the ad's own unit.
        assertEquals(Collections.nCopies(11, "ca-app-pub-3940256099942544/2247696110"), server.adClicks(sip));
        // Closing the native ad closes the check-in screen as well.
        ad.findViewById(R.id.tv_native_ad_close).performClick();
        assertTrue(checkIn.isFinishing());
    }

    private void openWheelPage() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The first launch signs up through the guide. The started-activity queue is then cleared,
        // so only activities started by the second, signed-in splash launch remain queued.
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

    @SuppressWarnings("unchecked")
    private static <T> T await(String what, Supplier<T> value, long ms) {
        Object[] got = new Object[1];
        // The array cell carries the found value out of the lambda, which cannot assign a local;
        // the wait stops on the first non-null value.
        AppFlow.waitFor(what, () -> (got[0] = value.get()) != null, ms);
        return (T) got[0];
    }

    /** Runs the main looper's clock forward without waiting. */
    private static void ff(long ms) {
        // Runs every task due within that span on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Degrees between the needle (top) and the middle of the prize's segment; 0 when it stopped on it. */
    private float landedOffset(int prize) throws Exception {
        // binarySearch needs PrizeWheel.PRIZES sorted ascending with the prize present. Segment
        // i's middle sits (i + 0.5) segments round; the sum is reduced to 0..360, then mapped to
        // -180..180. With six prizes, index 2 and rotation 210: (210 + 150) % 360 = 0, a
        // dead-centre landing.
        int i = Arrays.binarySearch(PrizeWheel.PRIZES, prize);
        float off = ((rotation() + (i + 0.5f) * 360f / PrizeWheel.PRIZES.length) % 360 + 360) % 360;
        return off > 180 ? off - 360 : off;
    }

    private float rotation() throws Exception {
        // Reads the wheel's private rotation field by reflection, so renaming that field breaks
        // these tests.
        Field f = PrizeWheel.class.getDeclaredField("rotation");
        f.setAccessible(true);
        return f.getFloat(page.findViewById(R.id.prize_wheel));
    }

    private static Dialog rewardDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Returns the first showing reward dialog, or null so await keeps polling.
            if (d instanceof DialogCreditsReward && d.isShowing()) return d;
        }
        return null;
    }

    private static org.robolectric.shadows.ShadowSoundPool coins() throws Exception {
        // Touched first so the singleton is set up before its static soundPool field is read.
        SoundPoolManage.getInstance();
        Field f = SoundPoolManage.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        return shadowOf((SoundPool) f.get(null));
    }

    private static View slot(RecyclerView rv, int position) {
        // Null when that position is not laid out.
        return rv.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
