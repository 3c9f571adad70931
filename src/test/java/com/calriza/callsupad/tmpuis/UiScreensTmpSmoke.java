package com.calriza.callsupad.tmpuis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calriza.callsupad.AppFlow;
import com.calriza.callsupad.R;
import com.calriza.callsupad.bean.AccountBean;
import com.calriza.callsupad.bean.CallSignalBean;
import com.calriza.callsupad.db.DBMessageBean;
import com.calriza.callsupad.event.EventCallSignal;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.ui.activity.*;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiScreensTmpSmoke {

    private static String texts(Activity a) {
        return AppFlow.texts(a.getWindow().getDecorView());
    }

    @Test
    public void screens() throws Exception {
        AppFlow.server();
        AccountBean acc = new AccountBean();
        acc.setSip("100200");
        acc.setToken("t"); acc.setImIp("127.0.0.1"); acc.setImTcpPort("1");
        AccountManage.getInstance().updateAccount(acc);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.calriza.callsupad.service.ConnectionService svc = Robolectric.buildService(com.calriza.callsupad.service.ConnectionService.class).create().get();
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, com.calriza.callsupad.service.ConnectionService.class),
                new android.content.ComponentName(app, com.calriza.callsupad.service.ConnectionService.class), svc.onBind(new Intent()));
        Class<?>[] plain = {BCCountryActivity.class, GuideLoginActivity.class, ResetPasswordActivity.class, CountryChoiceActivity.class,
                ContactActivity.class, RecordingActivity.class, OrderRecordActivity.class, LanguageActivity.class,
                ProtocolActivity.class, FeedbackActivity.class, AboutActivity.class, BCCountryActivity.class};
        for (Class<?> c : plain) {
            Activity a = Robolectric.buildActivity((Class<Activity>) c).setup().get();
            idle(c == BCCountryActivity.class ? 2000 : 300);
            System.out.println("[uis] " + c.getSimpleName() + ": " + texts(a) + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        Intent bcn = new Intent(RuntimeEnvironmentHolder.app(), BCNumberActivity.class).putExtra("key_intent_num_iso", "US");
        Activity n = Robolectric.buildActivity(BCNumberActivity.class, bcn).setup().get();
        idle(1500);
        System.out.println("[uis] BCNumber: " + texts(n) + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        CallSignalBean s = new CallSignalBean();
        s.setRoomID("room1"); s.setCaller("100200"); s.setCallee("9144123456"); s.setDirection("out");
        DBMessageBean m = new DBMessageBean();
        m.setHNum("44123456"); m.setHDisNum("+4444123456"); m.setMNum("15550001");
        Intent ci = new Intent(RuntimeEnvironmentHolder.app(), ConverseActivity.class)
                .putExtra("key_intent_call_signal", s).putExtra("key_intent_message", m);
        ConverseActivity conv = Robolectric.buildActivity(ConverseActivity.class, ci).setup().get();
        System.out.println("[uis] Converse: " + texts(conv));
        CallSignalBean ring = new CallSignalBean(); ring.setRoomID("room1"); ring.setMsgtag("sip_ringing");
        EventBus.getDefault().post(new EventCallSignal(ring));
        assertEquals("Ringing…", ((TextView) conv.findViewById(R.id.tv_state)).getText().toString());
        CallSignalBean con = new CallSignalBean(); con.setRoomID("room1"); con.setMsgtag("sip_connected");
        EventBus.getDefault().post(new EventCallSignal(con));
        idle(1200);
        System.out.println("[uis] Converse connected: " + texts(conv));
        conv.findViewById(R.id.iv_hang_up).performClick();
        System.out.println("[uis] Converse ended: " + texts(conv));
        idle(1700);
        assertTrue(conv.isFinishing());

        CallSignalBean in = new CallSignalBean();
        in.setRoomID("room2"); in.setCaller("+4477001122"); in.setCallee("15550001"); in.setDirection("in"); in.setMsgtag("sip_calling");
        IngoingActivity ing = Robolectric.buildActivity(IngoingActivity.class,
                new Intent(RuntimeEnvironmentHolder.app(), IngoingActivity.class).putExtra("key_intent_call_signal", in)).setup().get();
        System.out.println("[uis] Ingoing: " + texts(ing));
        ing.findViewById(R.id.iv_answer).performClick();
        System.out.println("[uis] Ingoing answered: " + texts(ing));
        CallSignalBean bye = new CallSignalBean(); bye.setRoomID("room2"); bye.setMsgtag("sip_disconnected");
        EventBus.getDefault().post(new EventCallSignal(bye));
        System.out.println("[uis] Ingoing ended: " + texts(ing));
    }

    static void idle(long ms) throws Exception {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        Thread.sleep(ms);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static class RuntimeEnvironmentHolder {
        static android.content.Context app() {
            return org.robolectric.RuntimeEnvironment.getApplication();
        }
    }
}
