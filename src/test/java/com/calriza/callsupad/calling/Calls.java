/*
 * Provides shared setup for the calling tests. Each test gets the backend from AppFlow and walks
 * the launcher and guide to the main screen. It can also add a connected Peer, which tearDown
 * closes. The static helpers press keypad keys, dial, wait for call-state text, and read the app's
 * sound pool and recorder by reflection.
 */
package com.calriza.callsupad.calling;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calriza.callsupad.App;
import com.calriza.callsupad.AppFlow;
import com.calriza.callsupad.Peer;
import com.calriza.callsupad.R;
import com.calriza.callsupad.manager.*;
import com.calriza.callsupad.ui.activity.*;
import com.calriza.callsupad.ui.fragment.DialerFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import server.BackendServer;

/** Calling tests' support: the app started, its keypad and call screens, a second account (Peer). */
public abstract class Calls {
    BackendServer server;
    /**
     * Only dialerWithPeer sets this. It is null otherwise, which tearDown allows for.
     */
    Peer peer;

    @Before
    public void setUp() {
        server = AppFlow.server();
    }

    @After
    public void tearDown() throws Exception {
        if (peer != null) peer.close();
    }

    /** Launcher, guide, main screen (tv_call_now also opens the full-screen dialer), online with the rates. */
    MainActivity startMain(int guideButton) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppFlow.startServices();
        AppFlow.next(GuideLoginActivity.class, 20000).findViewById(guideButton).performClick();
        MainActivity main = AppFlow.next(MainActivity.class, 5000);
        // Returns only once call rates are loaded and the backend reports this account online, so
        // each test starts with rate data and a live connection.
        AppFlow.waitFor("online", () -> RateManage.getInstance().hasCallRateData() && server.online(mySip()), 15000);
        return main;
    }

    /** Main screen with 100 credits, a second account online with a number, and the dialer tab. */
    View dialerWithPeer() throws Exception {
        MainActivity main = startMain(R.id.tv_buy_credits);
        server.grantPoints(mySip(), 100);
        // Credits are granted before the peer exists. The peer is created online so it can answer
        // and send signals.
        peer = new Peer(server, true);
        return dialerTab(main);
    }

    static String mySip() {
        return AccountManage.getInstance().getSavedAccount().getSip();
    }

    static View dialerTab(MainActivity main) {
        main.findViewById(R.id.navigation_bar_item1).performClick();
        AppFlow.idle(100);
        // The tab's view is taken from the DialerFragment in the fragment manager, after the click
        // has been idled through.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialerFragment) return f.getView();
        }
        throw new AssertionError("no dialer tab");
    }

    /** Taps the keypad keys of the text ("+" is a long press on 0). */
    static void type(View screen, String keys) {
        ViewGroup pad = screen.findViewById(R.id.keyboard_view);
        for (char c : keys.toCharArray()) {
            // Index i maps to row i/3, column i%3. For example, "5" is index 4, row 1, column 1.
            // "+" uses index 10, the 0 key at row 3, column 1, pressed with a long click. Any
            // character outside the layout gives -1 and no key.
            int i = c == '+' ? 10 : "123456789*0#".indexOf(c);
            View key = ((ViewGroup) pad.getChildAt(i / 3)).getChildAt(i % 3);
            if (c == '+') key.performLongClick();
            else key.performClick();
        }
        AppFlow.idle(300);
    }

    /** Clears the field, types "+number", taps call and returns the call screen opened. */
    static ConverseActivity dial(View dialer, String number) {
        dialer.findViewById(R.id.iv_delete).performLongClick();
        type(dialer, "+" + number);
        dialer.findViewById(R.id.iv_call).performClick();
        return AppFlow.next(ConverseActivity.class, 5000);
    }

    static void state(Activity call, int res) {
        // Polls until tv_state equals the resource string, with that string passed as the wait's
        // description.
        AppFlow.waitFor(str(res), () -> text(call, R.id.tv_state).equals(str(res)), 5000);
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String str(int id) {
        return App.getInstance().getString(id);
    }

    static Intent nextStarted() {
        // Pops the next intent the application started, or null once none is left. Tests loop on
        // it to drain earlier starts.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The app's sound pool, its record of plays cleared. */
    static SoundPool sounds() throws Exception {
        // soundPool is static, hence get(null). Clearing its play record lets wasResourcePlayed
        // see only later plays.
        Field f = SoundPoolManage.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        Shadows.shadowOf((SoundPool) f.get(null)).clearPlayed();
        return (SoundPool) f.get(null);
    }

    /** AudioManage's recorder (null when none). */
    static MediaRecorder recorder() throws Exception {
        Field f = AudioManage.class.getDeclaredField("mediaRecorder");
        f.setAccessible(true);
        // mediaRecorder is an instance field, read from the AudioManage singleton.
        return (MediaRecorder) f.get(AudioManage.getInstance());
    }

    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing dialog's tv_message is read. A latest dialog that is no longer showing
        // gives "no dialog", which the failed assertion then displays.
        return d.isShowing() ? ((TextView) d.findViewById(R.id.tv_message)).getText().toString() : "no dialog";
    }
}
