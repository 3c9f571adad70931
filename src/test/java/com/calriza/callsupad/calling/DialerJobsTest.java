package com.calriza.callsupad.calling;

import static com.calriza.callsupad.calling.Calls.str;
import static com.calriza.callsupad.calling.Calls.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.calriza.callsupad.AppFlow;
import com.calriza.callsupad.R;
import com.calriza.callsupad.db.DBRecordBean;
import com.calriza.callsupad.event.EventReqNum;
import com.calriza.callsupad.manager.AlternateNumberManager;
import com.calriza.callsupad.manager.ContactManager;
import com.calriza.callsupad.manager.RecordManage;
import com.calriza.callsupad.manager.SoundPoolManage;
import com.calriza.callsupad.ui.activity.ContactActivity;
import com.calriza.callsupad.ui.activity.ConverseActivity;
import com.calriza.callsupad.ui.activity.CountryChoiceActivity;
import com.calriza.callsupad.ui.activity.DialerActivity;
import com.calriza.callsupad.ui.activity.MainActivity;
import com.calriza.callsupad.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import server.BackendServer;

/** Dialer (tab and full screen), its gates, the country and contact pickers, caller ID and quick calls. */
@RunWith(RobolectricTestRunner.class)
public class DialerJobsTest {
    private BackendServer server;
    private Calls.Peer peer;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.server();
        Calls.fresh();
    }

    @After
    public void tearDown() throws Exception {
        if (peer != null) peer.close();
        Calls.fresh();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void drainStarted() {
        while (nextStarted() != null) ;
    }

    private static void contact(String name, String number) {
        ContactManager.INSTANCE.insertContact(ContactManager.INSTANCE.buildContact(name, number, "", "1", false, false), 0);
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        return text(d.getWindow().getDecorView(), R.id.tv_message);
    }

    /** Dials a number nobody answers (its owner is offline) and waits for the call screen's verdict. */
    private static void unansweredCall(View dialer, String number) {
        dialer.findViewById(R.id.iv_delete).performLongClick();
        Calls.type(dialer, "+" + number);
        dialer.findViewById(R.id.iv_call).performClick();
        ConverseActivity call = AppFlow.next(ConverseActivity.class, 5000);
        AppFlow.waitFor("no answer", () -> text(call, R.id.tv_state).equals(str(R.string.scr_call_no_answer)), 5000);
    }

    @Test
    public void fullScreenDialerShowsCountryRateCreditsMinutesAndMatchingContacts() throws Exception {
        MainActivity main = Calls.startMain(server, R.id.tv_call_now);
        DialerActivity dialer = AppFlow.next(DialerActivity.class, 5000);
        server.grantPoints(Calls.mySip(), 100);
        AppFlow.waitFor("credits", () -> text(dialer, R.id.rtv_credits).equals("100"), 5000);
        contact("Ann", "+447700900123");
        Field pool = SoundPoolManage.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        shadowOf((android.media.SoundPool) pool.get(null)).clearPlayed();

        View screen = dialer.getWindow().getDecorView();
        Calls.type(screen, "+447700900123");
        assertTrue(shadowOf((android.media.SoundPool) pool.get(null)).wasResourcePlayed(R.raw.dtmf_7));
        assertEquals("United Kingdom", text(screen, R.id.tv_country_name));
        AppFlow.waitFor("rate", () -> text(screen, R.id.tv_rate).equals("6 credits/min"), 5000);
        assertEquals("Available: 16 min", text(screen, R.id.tv_available_time));

        screen.findViewById(R.id.iv_delete).performLongClick();
        Calls.type(screen, "7700900");
        RecyclerView suggestions = screen.findViewById(R.id.rv_contacts);
        assertEquals(1, suggestions.getAdapter().getItemCount());
        AppFlow.idle(100);
        suggestions.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Ann", text(screen, R.id.tv_contact_name));
        assertEquals("+44 7700900123", text(screen, R.id.et_number));
    }

    @Test
    public void callGates_emptyNumber_noRate_sameNumberRule_lowLimitRule() throws Exception {
        server.setRate("GB", "4455", "0", "United Kingdom,Closed");
        MainActivity main = Calls.startMain(server);
        AppFlow.waitFor("call limit rule", () -> !SPUtils.getString("key_call_limit_rule").isEmpty(), 5000);
        server.grantPoints(Calls.mySip(), 100);
        View dialer = Calls.dialerTab(main);
        drainStarted();

        dialer.findViewById(R.id.iv_call).performClick();
        assertEquals(str(R.string.str_number_not_empty), ShadowToast.getTextOfLatestToast());
        for (String number : new String[]{"+445512345678", "+33612345678"}) {
            ShadowToast.reset();
            dialer.findViewById(R.id.iv_delete).performLongClick();
            Calls.type(dialer, number);
            dialer.findViewById(R.id.iv_call).performClick();
            assertEquals(number, str(R.string.str_cant_call_the_area_temporarily), ShadowToast.getTextOfLatestToast());
        }
        assertNull(nextStarted());

        String offline = new Calls.Peer(server, true, false).number;
        for (int i = 0; i < 3; i++) unansweredCall(dialer, offline);
        dialer.findViewById(R.id.iv_call).performClick();
        assertEquals(str(R.string.str_harass_limit_rule_hint), dialogMessage());
        assertNull(nextStarted());

        String other = new Calls.Peer(server, true, false).number;
        for (int i = 0; i < 2; i++) unansweredCall(dialer, other);
        dialer.findViewById(R.id.iv_delete).performLongClick();
        Calls.type(dialer, "+447700900123");
        dialer.findViewById(R.id.iv_call).performClick();
        assertEquals(str(R.string.str_low_limit_rule_hint), dialogMessage());
        assertNull(nextStarted());
    }

    @Test
    public void countryAndContactPickersFillTheDialer() throws Exception {
        MainActivity main = Calls.startMain(server);
        contact("Bob", "+12135550100");
        View dialer = Calls.dialerTab(main);
        ShadowActivity shadowMain = shadowOf(main);

        dialer.findViewById(R.id.tv_country_name).performClick();
        ShadowActivity.IntentForResult asked = shadowMain.getNextStartedActivityForResult();
        CountryChoiceActivity countries = Robolectric.buildActivity(CountryChoiceActivity.class, asked.intent).setup().get();
        ((android.widget.EditText) countries.findViewById(R.id.et_search)).setText("France");
        AppFlow.idle(200);
        ((RecyclerView) countries.findViewById(R.id.rv_country)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(countries.isFinishing());
        shadowMain.receiveResult(asked.intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        AppFlow.idle(300);
        assertEquals("France", text(dialer, R.id.tv_country_name));
        assertEquals("33", text(dialer, R.id.tv_country_code));

        dialer.findViewById(R.id.iv_contact).performClick();
        asked = shadowMain.getNextStartedActivityForResult();
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, asked.intent).setup().get();
        AppFlow.idle(200);
        ((RecyclerView) contacts.findViewById(R.id.rv_contacts)).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowMain.receiveResult(asked.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        AppFlow.idle(300);
        assertEquals("+1 2135550100", text(dialer, R.id.et_number));
        assertEquals("Bob", text(dialer, R.id.tv_contact_name));
        assertEquals("United States", text(dialer, R.id.tv_country_name));
    }

    @Test
    public void callerIdIsPickedWhenNoDefaultIsStoredAndGoesWithTheCall() throws Exception {
        MainActivity main = Calls.startMain(server);
        server.grantPoints(Calls.mySip(), 100);
        String mine = server.buyNumber(Calls.mySip(), "US");
        EventBus.getDefault().post(new EventReqNum());
        AppFlow.waitFor("my number", () -> !AlternateNumberManager.INSTANCE.findAll().isEmpty(), 5000);
        peer = new Calls.Peer(server, true, true);
        View dialer = Calls.dialerTab(main);

        Calls.type(dialer, "+" + peer.number);
        dialer.findViewById(R.id.iv_call).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        ListView rows = pick.findViewById(R.id.lv_numbers);
        assertEquals(1, rows.getCount());
        assertEquals("+" + mine, rows.getItemAtPosition(0).toString().trim());
        ((android.widget.CheckBox) pick.findViewById(R.id.cb_default)).setChecked(true);
        rows.performItemClick(null, 0, 0);

        AppFlow.next(ConverseActivity.class, 5000);
        JSONObject in = peer.next("sip_calling");
        assertEquals("+" + mine, in.getString("caller"));
        assertEquals(mine, AlternateNumberManager.INSTANCE.getDefaultAlternateNumber().getPhoneNumber());
    }

    @Test
    public void contactRowQuickCallsThroughMainCallOut_andKeepsTheRiskGate() throws Exception {
        MainActivity main = Calls.startMain(server);
        main.findViewById(R.id.navigation_bar_item0).performClick();
        contact("Cai", "+447700900555");
        AppFlow.idle(500);
        RecyclerView list = main.findViewById(R.id.rv_contact);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        drainStarted();

        row.findViewById(R.id.v_call).performClick();
        Intent call = nextStarted();
        assertEquals(ConverseActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("91447700900555", ((com.calriza.callsupad.bean.CallSignalBean) call.getSerializableExtra("key_intent_call_signal")).getCallee());

        for (int i = 0; i < 5; i++) {
            DBRecordBean r = new DBRecordBean();
            r.setNumber("20" + i);
            r.setCallTiming(System.currentTimeMillis());
            r.setEndTiming(r.getCallTiming() + 1000);
            RecordManage.getInstance().insertRecord(r);
        }
        row.findViewById(R.id.v_call).performClick();
        assertEquals(str(R.string.str_low_limit_rule_hint), dialogMessage());
        assertNull(nextStarted());
    }
}
