package com.calriza.callsupad.calling;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calriza.callsupad.App;
import com.calriza.callsupad.AppFlow;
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
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

import server.BackendServer;

/** Calling tests' support: the app started, its keypad and call screens, a second account on a plain TCP client. */
public abstract class Calls {
    BackendServer server;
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
        AppFlow.waitFor("online", () -> RateManage.getInstance().hasCallRateData() && server.online(mySip()), 15000);
        return main;
    }

    /** Main screen with 100 credits, a second account online with a number, and the dialer tab. */
    View dialerWithPeer() throws Exception {
        MainActivity main = startMain(R.id.tv_buy_credits);
        server.grantPoints(mySip(), 100);
        peer = new Peer(server, true);
        return dialerTab(main);
    }

    static String mySip() {
        return AccountManage.getInstance().getSavedAccount().getSip();
    }

    static View dialerTab(MainActivity main) {
        main.findViewById(R.id.navigation_bar_item1).performClick();
        AppFlow.idle(100);
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialerFragment) return f.getView();
        }
        throw new AssertionError("no dialer tab");
    }

    /** Taps the keypad keys of the text ("+" is a long press on 0). */
    static void type(View screen, String keys) {
        ViewGroup pad = screen.findViewById(R.id.keyboard_view);
        for (char c : keys.toCharArray()) {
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
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The app's sound pool, its record of plays cleared. */
    static SoundPool sounds() throws Exception {
        Field f = SoundPoolManage.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        Shadows.shadowOf((SoundPool) f.get(null)).clearPlayed();
        return (SoundPool) f.get(null);
    }

    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d.isShowing() ? ((TextView) d.findViewById(R.id.tv_message)).getText().toString() : "no dialog";
    }

    /** A second account with a US number (server hooks); online, it is a plain TCP client. */
    static final class Peer {
        final String sip, number;
        private Socket socket;
        private Writer out;
        private final LinkedBlockingQueue<JSONObject> inbox = new LinkedBlockingQueue<>();

        Peer(BackendServer server, boolean online) throws Exception {
            String[] acc = server.signUp();
            sip = acc[0];
            number = server.buyNumber(sip, "US");
            if (!online) return;
            socket = new Socket("127.0.0.1", server.tcpPort());
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader r = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Thread t = new Thread(() -> {
                try {
                    for (String l; (l = r.readLine()) != null; ) inbox.add(JSON.parseObject(l));
                } catch (IOException ignore) {
                }
            });
            t.setDaemon(true);
            t.start();
            send("login", "token", acc[1], "sip", sip);
            if (next("login").getIntValue("errcode") != 0) throw new AssertionError("peer login");
        }

        void send(String tag, Object... kv) throws Exception {
            JSONObject m = new JSONObject();
            m.put("msgtag", tag);
            m.put("msgid", String.valueOf(System.currentTimeMillis()));
            for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
            out.write(m.toJSONString() + "\n");
            out.flush();
        }

        /** A call signal of the room (the server keys calls by room). */
        void signal(String tag, String room) throws Exception {
            send(tag, "roomID", room, "callType", "AUDIO", "isSip", "YES");
        }

        /** Calls the account of that sip from this account's number; returns the room. */
        String call(String calleeSip) throws Exception {
            String room = "peer" + System.nanoTime();
            send("sip_calling", "roomID", room, "caller", sip, "callee", "91" + calleeSip, "callerNick", number,
                    "callType", "AUDIO", "isSip", "YES", "direction", "out");
            return room;
        }

        /** The next message with this tag (others skipped) while the app's main looper runs. */
        JSONObject next(String tag) {
            JSONObject[] found = new JSONObject[1];
            AppFlow.waitFor("peer " + tag, () -> {
                for (JSONObject m; (m = inbox.poll()) != null; ) {
                    if (tag.equals(m.getString("msgtag"))) found[0] = m;
                    if (found[0] != null) return true;
                }
                return false;
            }, 10000);
            return found[0];
        }

        void close() throws Exception {
            if (socket != null) socket.close();
        }
    }
}
