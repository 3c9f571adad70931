package com.calriza.callsupad.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calriza.callsupad.App;
import com.calriza.callsupad.AppFlow;
import com.calriza.callsupad.R;
import com.calriza.callsupad.db.DBRecordBean;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.manager.RateManage;
import com.calriza.callsupad.ui.activity.ConverseActivity;
import com.calriza.callsupad.ui.activity.GuideLoginActivity;
import com.calriza.callsupad.ui.activity.IngoingActivity;
import com.calriza.callsupad.ui.activity.MainActivity;
import com.calriza.callsupad.ui.activity.SplashActivity;
import com.calriza.callsupad.ui.fragment.DialerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.BackendServer;

/** The issue's end-to-end check: a dialer call to a second account's number, then that account calling back. */
@RunWith(RobolectricTestRunner.class)
public class CallFlowTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppFlow.server();
    }

    /** Launcher, guide ("buy credits"), main screen; waits until the app is signed in with its rates. */
    static MainActivity startMain() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppFlow.startServices();
        GuideLoginActivity guide = AppFlow.next(GuideLoginActivity.class, 20000);
        guide.findViewById(R.id.tv_buy_credits).performClick();
        MainActivity main = AppFlow.next(MainActivity.class, 5000);
        AppFlow.waitFor("rates", () -> RateManage.getInstance().hasCallRateData(), 10000);
        return main;
    }

    static View dialerTab(MainActivity main) {
        main.findViewById(R.id.navigation_bar_item1).performClick();
        AppFlow.idle(100);
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialerFragment) return f.getView();
        }
        throw new AssertionError("no dialer tab");
    }

    /** Taps the keypad keys of the given text. */
    static void type(View screen, String keys) {
        ViewGroup pad = screen.findViewById(R.id.keyboard_view);
        for (char c : keys.toCharArray()) {
            int i = "123456789*0#".indexOf(c);
            if (c == '+') ((ViewGroup) pad.getChildAt(3)).getChildAt(1).performLongClick();
            else ((ViewGroup) pad.getChildAt(i / 3)).getChildAt(i % 3).performClick();
        }
        AppFlow.idle(300);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String str(int id) {
        return App.getInstance().getString(id);
    }

    @Test
    public void dialerCallsSecondAccountWhichAnswersThenHangsUp_andItsCallBackRings() throws Exception {
        MainActivity main = startMain();
        String mySip = AccountManage.getInstance().getSavedAccount().getSip();
        server.grantPoints(mySip, 100);
        Peer peer = new Peer(server).buyNumber().connect();

        View dialer = dialerTab(main);
        type(dialer, "+" + peer.number);
        assertEquals("2 credits/min", ((TextView) dialer.findViewById(R.id.tv_rate)).getText().toString());
        dialer.findViewById(R.id.iv_call).performClick();
        ConverseActivity call = AppFlow.next(ConverseActivity.class, 5000);
        assertEquals("+" + peer.number, text(call, R.id.tv_number));

        JSONObject in = peer.next("sip_calling");
        assertEquals("in", in.getString("direction"));
        assertEquals(peer.number, in.getString("callee"));
        peer.send("info", "oriMsgTag", "sip_calling", "roomID", in.getString("roomID"));
        AppFlow.waitFor("ringing", () -> text(call, R.id.tv_state).equals(str(R.string.scr_call_ringing)), 5000);

        peer.signal("sip_connected", in);
        AppFlow.waitFor("connected", () -> text(call, R.id.tv_state).equals(str(R.string.scr_call_connected)), 5000);
        assertEquals(View.VISIBLE, call.findViewById(R.id.ch_duration).getVisibility());

        peer.signal("sip_disconnected", in);
        AppFlow.waitFor("ended", () -> text(call, R.id.tv_state).equals(str(R.string.scr_call_ended)), 5000);
        List<DBRecordBean> records = App.getDaoSession().getDBRecordBeanDao().loadAll();
        assertEquals(1, records.size());
        assertTrue(records.get(0).getConnect());
        assertEquals(in.getString("roomID"), records.get(0).getRoomId());

        // The second account calls the app's account back.
        peer.send("sip_calling", "roomID", "peer" + System.nanoTime(), "caller", peer.sip(), "callee", "91" + mySip,
                "callerNick", peer.number, "callType", "AUDIO", "isSip", "YES", "direction", "out");
        IngoingActivity ring = AppFlow.next(IngoingActivity.class, 5000);
        assertEquals(str(R.string.scr_call_incoming), text(ring, R.id.tv_state));
        assertEquals(View.VISIBLE, ring.findViewById(R.id.iv_answer).getVisibility());
        peer.close();
    }
}
