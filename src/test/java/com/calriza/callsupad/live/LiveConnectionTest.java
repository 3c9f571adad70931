/*
 * Robolectric tests that run the app against the in-process BackendServer from AppFlow, with a
 * Peer standing in as a second account on its own TCP connection. setUp registers the test on the
 * default EventBus, so every EventCallSignal, EventRecord, EventSms and EventUpdateCredits the app
 * posts lands in events. count, signal and AppFlow.waitFor poll that list, or server and manager
 * state, until a condition holds or the timeout fails the test. Tests that need an account call
 * signedIn first; peerLogin is optional, and tearDown closes the peer it made.
 */
package com.calriza.callsupad.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calriza.callsupad.App;
import com.calriza.callsupad.AppFlow;
import com.calriza.callsupad.Peer;
import com.calriza.callsupad.bean.AccountBean;
import com.calriza.callsupad.bean.CallSignalBean;
import com.calriza.callsupad.bean.DisMessageBean;
import com.calriza.callsupad.db.DBRecordBean;
import com.calriza.callsupad.db.DBMessageBeanDao;
import com.calriza.callsupad.event.EventCallSignal;
import com.calriza.callsupad.event.EventRecord;
import com.calriza.callsupad.event.EventSms;
import com.calriza.callsupad.event.EventUpdateCredits;
import com.calriza.callsupad.event.SMSEvent;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.manager.FunctionManage;
import com.calriza.callsupad.manager.MessageManager;
import com.calriza.callsupad.manager.RateManage;
import com.calriza.callsupad.netty.ConnectionClient;
import com.calriza.callsupad.netty.NettyClient;
import com.calriza.callsupad.service.ConnectionService;
import com.calriza.callsupad.ui.activity.IngoingActivity;
import com.calriza.callsupad.ui.activity.SplashActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.BackendServer;

/** The live TCP connection: login, reconnect, pushes (SMS, credits, missed calls), call signalling, rate table. */
@RunWith(RobolectricTestRunner.class)
public class LiveConnectionTest {
    private BackendServer server;
    /**
     * Events can be posted from the connection's own threads while the test thread loops over the
     * list; a copy-on-write list lets those loops run without ConcurrentModificationException.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * Set only by peerLogin; stays null in tests without a second account.
     */
    private Peer peer;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.server();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        if (peer != null) peer.close();
    }

    @Subscribe
    public void on(EventCallSignal e) { events.add(e); }

    @Subscribe
    public void on(EventRecord e) { events.add(e); }

    @Subscribe
    public void on(EventSms e) { events.add(e); }

    @Subscribe
    public void on(EventUpdateCredits e) { events.add(e); }

    /**
     * Counts events that are instances of type, subclasses included.
     */
    private int count(Class<?> type) {
        int n = 0;
        for (Object e : events) if (type.isInstance(e)) n++;
        return n;
    }

    /**
     * Returns null until an account is saved, so polling conditions can call it before sign-up
     * finishes.
     */
    private static String sip() {
        AccountBean a = AccountManage.getInstance().getSavedAccount();
        return a == null ? null : a.getSip();
    }

    /** The launcher signs a new account up; its service then connects and logs in over TCP. */
    private String signedIn() {
        // Running the splash lifecycle starts sign-up. The test waits up to 15 s for the server to
        // see the saved account online, then idles 1 s so work after login settles before
        // assertions.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppFlow.waitFor("TCP login", () -> sip() != null && server.online(sip()), 15000);
        AppFlow.idle(1000);
        return sip();
    }

    /**
     * Used where no account exists, or where the service must run again for a fresh rate download.
     */
    private static void startService() {
        Application app = RuntimeEnvironment.getApplication();
        app.startForegroundService(new Intent(app, ConnectionService.class));
        AppFlow.startServices();
    }

    // ---- a second account: a plain TCP client
    private String peerLogin() throws Exception {
        peer = new Peer(server, true);
        return peer.sip;
    }

    /** The app's EventCallSignal for the room and tag. */
    private CallSignalBean signal(String room, String tag) {
        // A one-element array lets the lambda hand back its match. Each poll rescans every event
        // and keeps the last signal matching both room and tag, failing after 5 s.
        CallSignalBean[] found = new CallSignalBean[1];
        AppFlow.waitFor("signal " + tag, () -> {
            for (Object e : events) {
                CallSignalBean b = e instanceof EventCallSignal ? ((EventCallSignal) e).getCallSignalBean() : null;
                if (b != null && room.equals(b.getRoomID()) && tag.equals(b.getMsgtag())) found[0] = b;
            }
            return found[0] != null;
        }, 5000);
        return found[0];
    }

    @Test
    public void connectsAfterLoginAndReconnectsAfterDrop_missedCallIsStoredAsMissed() throws Exception {
        String sip = signedIn();
        peerLogin();
        long unread = MessageManager.INSTANCE.inquireUnreadCount();
        // The app's IM link is dropped, and the peer's call must happen while the app is offline;
        // the peer is told sip_no_response and no EventRecord exists yet.
        server.dropIm(sip);
        AppFlow.waitFor("drop", () -> !server.online(sip), 5000);
        String room = peer.call(sip);
        peer.next("sip_no_response");
        assertEquals(0, count(EventRecord.class));
        AppFlow.waitFor("reconnect", () -> server.online(sip), 15000);
        // Only after the app reconnects does exactly one EventRecord arrive for the call missed
        // while offline.
        AppFlow.waitFor("missed call", () -> count(EventRecord.class) == 1, 5000);

        // Stored as a missed received call: in the Messages list, unread, and on the badge.
        DisMessageBean row = null;
        // The conversation is found by "+" plus the peer's number as its display number.
        for (DisMessageBean b : MessageManager.INSTANCE.inquireSmsByNameOrNum("", false)) if (("+" + peer.number).equals(b.getHDisNum())) row = b;
        assertEquals(1, row.getUnreadCount());
        assertEquals(MessageManager.PHONE_TYPE, row.getMsgType());
        // The row's attach field holds the call record as JSON, parsed back here to check room,
        // status and the unconnected flag.
        DBRecordBean call = JSON.parseObject(row.getAttach(), DBRecordBean.class);
        assertEquals(room, call.getRoomId());
        assertEquals(1, call.getCallStatus());
        assertFalse(call.getConnect());
        assertEquals(unread + 1, MessageManager.INSTANCE.inquireUnreadCount());
    }

    @Test
    public void loggedOutAppDoesNotConnect() {
        // imAccepted counts connections the server has taken; an unchanged count means the service
        // opened none while no account was saved.
        int before = server.imAccepted();
        startService();
        AppFlow.idle(1500);
        assertEquals(before, server.imAccepted());
        assertFalse(NettyClient.getInstance().isConnected());
    }

    @Test
    public void liveSmsIsSavedUnlessSenderIsBlocked() {
        String sip = signedIn();
        FunctionManage.getInstance().setBlack("+15550001111", true);
        // The server drops SMS from numbers on its list: take it off there, so the app's own check is what drops it.
        AppFlow.waitFor("server list", () -> server.numberList(sip, 1).contains("15550001111"), 5000);
        server.removeFromList(sip, 1, "15550001111");
        long unread = MessageManager.INSTANCE.inquireUnreadCount();
        // Both SMS go to the same number; only the one from the blocked sender must be dropped by
        // the app.
        server.smsIn(sip, "15550001111", "15550009999", "spam");
        server.smsIn(sip, "15550002222", "15550009999", "hello");
        AppFlow.waitFor("unread badge event", () -> {
            for (Object e : events) {
                // Matches a RECEIVE event whose first message is "hello", so events from other
                // pushes do not end the wait.
                if (e instanceof EventSms && ((EventSms) e).getType() == SMSEvent.RECEIVE.getType() && ((EventSms) e).getMessages() != null
                        && "hello".equals(((EventSms) e).getMessages().get(0).getContent())) return true;
            }
            return false;
        }, 5000);
        assertEquals(1, saved("hello"));
        assertEquals(0, saved("spam"));
        // The unread total rises by one: only "hello" was stored.
        assertEquals(unread + 1, MessageManager.INSTANCE.inquireUnreadCount());
    }

    private static long saved(String content) {
        return App.getDaoSession().getDBMessageBeanDao().queryBuilder().where(DBMessageBeanDao.Properties.Content.eq(content)).count();
    }

    @Test
    public void pushedCreditChangeUpdatesSavedAccount() {
        String sip = signedIn();
        // Both baselines are taken before the grant, so the wait below looks for exactly one new
        // credits event.
        int before = AccountManage.getInstance().getSavedAccount().getTotalPoints(), posted = count(EventUpdateCredits.class);
        server.grantPoints(sip, 70);
        AppFlow.waitFor("credits event", () -> count(EventUpdateCredits.class) == posted + 1, 5000);
        assertEquals(before + 70, AccountManage.getInstance().getSavedAccount().getTotalPoints());
        // The saved account and the server now agree on the balance.
        assertEquals(server.points(sip), before + 70);
    }

    @Test
    public void callSignallingBetweenTwoAccounts() throws Exception {
        String sip = signedIn();
        String peerSip = peerLogin();
        ConnectionClient client = ConnectionClient.getInstance();
        // The nano-time prefix keeps room IDs distinct between runs, and the suffixes a to d keep
        // the four calls apart.
        String room = "live" + System.nanoTime();

        // Out, answered, DTMF both ways, hung up by the app.
        CallSignalBean call = client.sipCallOut(sip, peerSip, "AUDIO", "YES", room + "a", "out", "");
        signal(room + "a", "sip_calling_res");
        JSONObject in = peer.next("sip_calling");
        assertEquals("in", in.getString("direction"));
        assertEquals(sip, in.getString("caller"));
        assertEquals(peerSip, in.getString("callee"));
        // The peer acknowledges with an info naming sip_calling as the original tag; the app
        // surfaces it as sip_ringing.
        peer.send("info", "oriMsgTag", "sip_calling", "roomID", room + "a");
        signal(room + "a", "sip_ringing");
        peer.send("sip_connected", "roomID", room + "a");
        peer.next("sip_connected_res");
        signal(room + "a", "sip_connected");
        client.sipDtmf(sip, call.getCallee(), "AUDIO", "YES", room + "a", "out", "5");
        assertEquals("5", peer.next("sip_dtmf").getString("dtmf"));
        // DTMF runs both ways: the app's "5" reaches the peer, and the peer's "7" comes back as a
        // sip_dtmf signal.
        peer.send("sip_dtmf", "roomID", room + "a", "dtmf", "7");
        assertEquals("7", signal(room + "a", "sip_dtmf").getDtmf());
        client.sipDisconnect(sip, call.getCallee(), "AUDIO", "YES", room + "a", "out");
        signal(room + "a", "sip_disconnected_res");
        // The event field "app" tells the peer the hang-up came from the app's side.
        assertEquals("app", peer.next("sip_disconnected").getString("event"));

        // Cancelled before the answer: a missed call for the peer.
        client.sipCallOut(sip, peerSip, "AUDIO", "YES", room + "b", "out", "");
        peer.next("sip_calling");
        // The cancel names the callee as "91" plus the peer's SIP, unlike the call-out, which
        // passed the bare SIP.
        client.sipCancel(sip, "91" + peerSip, "AUDIO", "YES", room + "b", "out");
        signal(room + "b", "sip_cancel_res");
        peer.next("sip_cancel");
        // Cancelling before the answer makes the server send the peer unhandle_income_call for
        // that room, the missed-call notice.
        assertEquals(room + "b", peer.next("unhandle_income_call").getString("roomID"));

        // Rejected by the peer.
        client.sipCallOut(sip, peerSip, "AUDIO", "YES", room + "c", "out", "");
        peer.next("sip_calling");
        peer.send("sip_rejected", "roomID", room + "c");
        peer.next("sip_rejected_res");
        signal(room + "c", "sip_rejected");

        // In from the peer: the ring screen opens with the signal, the app answers, the peer hangs up.
        peer.send("sip_calling", "roomID", room + "d", "caller", peerSip, "callee", "91" + sip, "callerNick", "",
                "callType", "AUDIO", "isSip", "YES", "direction", "out");
        peer.next("sip_calling_res");
        CallSignalBean ring = (CallSignalBean) started(IngoingActivity.class).getSerializableExtra("key_intent_call_signal");
        assertEquals("in", ring.getDirection());
        assertEquals(peerSip, ring.getCaller());
        peer.next("sip_ringing");
        // The answer is built entirely from the ring screen's signal fields.
        client.sipAnswerCall(ring.getCaller(), ring.getCallee(), ring.getCallType(), ring.getIsSip(), ring.getRoomID(), ring.getDirection());
        signal(room + "d", "sip_connected_res");
        peer.next("sip_connected");
        peer.send("sip_disconnected", "roomID", room + "d");
        peer.next("sip_disconnected_res");
        signal(room + "d", "sip_disconnected");
    }

    /**
     * Each poll drains Robolectric's queue of started activities and keeps the last one of type,
     * so other started activities are discarded.
     */
    private static Intent started(Class<?> type) {
        Intent[] found = new Intent[1];
        AppFlow.waitFor(type.getSimpleName(), () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        }, 5000);
        return found[0];
    }

    @Test
    public void rateTableIsStoredOnlyWhenFileMatchesMd5() {
        // With the file not matching its MD5, the service must store no rates and no version. The
        // finally block restores the file even if an assertion fails.
        server.corruptRateFile(true);
        try {
            startService();
            AppFlow.idle(2000);
            assertFalse(RateManage.getInstance().hasCallRateData());
            assertNull(RateManage.getInstance().getCallRateVersion());
        } finally {
            server.corruptRateFile(false);
        }
        // A second service start downloads the good file, and the test waits up to 10 s for both
        // version and data.
        startService();
        AppFlow.waitFor("rates", () -> RateManage.getInstance().getCallRateVersion() != null
                && RateManage.getInstance().hasCallRateData(), 10000);
        // A number covered by the served table resolves to its point value, "6".
        assertEquals("6", RateManage.getInstance().queryCycleRateByNumber("447700900123", null).getPoint());
    }
}
