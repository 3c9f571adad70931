package com.calriza.callsupad.calling;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calriza.callsupad.App;
import com.calriza.callsupad.AppFlow;
import com.calriza.callsupad.R;
import com.calriza.callsupad.manager.RateManage;
import com.calriza.callsupad.netty.NettyClient;
import com.calriza.callsupad.ui.activity.GuideLoginActivity;
import com.calriza.callsupad.ui.activity.MainActivity;
import com.calriza.callsupad.ui.activity.SplashActivity;
import com.calriza.callsupad.ui.fragment.DialerFragment;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

import server.BackendServer;

/** Support for the calling tests: starting the app, its keypad, and a second account on a plain TCP client. */
final class Calls {
    private Calls() {
    }

    /** Statics outlive a Robolectric test: a new event bus drops other tests' subscribers; the socket client goes offline. */
    static void fresh() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        do {
            NettyClient.getInstance().disconnect();
            AppFlow.idle(300);
        } while (NettyClient.getInstance().isConnected());
    }

    /** Launcher, guide, main screen; waits until the app is online with its rate table. */
    static MainActivity startMain(BackendServer server) {
        return startMain(server, R.id.tv_buy_credits);
    }

    /** As above, leaving the guide by the given button (tv_call_now opens the full-screen dialer on top). */
    static MainActivity startMain(BackendServer server, int guideButton) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppFlow.startServices();
        GuideLoginActivity guide = AppFlow.next(GuideLoginActivity.class, 20000);
        guide.findViewById(guideButton).performClick();
        MainActivity main = AppFlow.next(MainActivity.class, 5000);
        AppFlow.waitFor("online with rates", () -> RateManage.getInstance().hasCallRateData() && server.online(mySip()), 15000);
        return main;
    }

    static String mySip() {
        return com.calriza.callsupad.manager.AccountManage.getInstance().getSavedAccount().getSip();
    }

    static View dialerTab(MainActivity main) {
        main.findViewById(R.id.navigation_bar_item1).performClick();
        AppFlow.idle(100);
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialerFragment) return f.getView();
        }
        throw new AssertionError("no dialer tab");
    }

    /** Taps the keypad keys of the given text ("+" is a long press on 0). */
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

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String str(int id) {
        return App.getInstance().getString(id);
    }

    /** A second account on a plain TCP client, signed up (and given a number) through the server's hooks. */
    static final class Peer {
        final String sip, token;
        String number;
        private final Socket socket;
        private final Writer out;
        private final LinkedBlockingQueue<JSONObject> inbox = new LinkedBlockingQueue<>();

        Peer(BackendServer server, boolean withNumber, boolean online) throws Exception {
            String[] acc = server.signUp();
            sip = acc[0];
            token = acc[1];
            if (withNumber) number = server.buyNumber(sip, "US");
            socket = online ? new Socket("127.0.0.1", server.tcpPort()) : null;
            out = online ? new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8) : null;
            if (!online) return;
            Thread t = new Thread(() -> {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String l; (l = r.readLine()) != null; ) inbox.add(JSON.parseObject(l));
                } catch (Exception ignore) {
                }
            });
            t.setDaemon(true);
            t.start();
            send("login", "token", token, "sip", sip);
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

        /** Sends a call signal of the given room (the server keys calls by room). */
        void signal(String tag, String room) throws Exception {
            send(tag, "roomID", room, "callType", "AUDIO", "isSip", "YES");
        }

        /** Calls the app's account (by its sip) from this account's number; returns the room. */
        String call(String calleeSip) throws Exception {
            String room = "peer" + System.nanoTime();
            send("sip_calling", "roomID", room, "caller", sip, "callee", "91" + calleeSip, "callerNick", number,
                    "callType", "AUDIO", "isSip", "YES", "direction", "out");
            return room;
        }

        /** The next message with this tag (others skipped) while the app's main looper runs; fails after 10 s. */
        JSONObject next(String tag) {
            JSONObject[] found = new JSONObject[1];
            AppFlow.waitFor("peer " + tag, () -> {
                for (JSONObject m; (m = inbox.poll()) != null; ) {
                    if (tag.equals(m.getString("msgtag"))) {
                        found[0] = m;
                        return true;
                    }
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
