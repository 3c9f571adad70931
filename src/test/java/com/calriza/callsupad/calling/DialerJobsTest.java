/*
 * Checks the dialer, in its tab and full-screen forms, against the backend. It covers the country,
 * rate, credits and minutes shown, the refusals before a call starts, the country and contact
 * pickers, caller ID choice, and quick calls from a contact row. Robolectric records started
 * activities without launching them. So each picker opened for a result is built here from the
 * recorded intent, and its result is fed back to the host.
 */
package com.calriza.callsupad.calling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.calriza.callsupad.AppFlow;
import com.calriza.callsupad.Peer;
import com.calriza.callsupad.R;
import com.calriza.callsupad.bean.CallSignalBean;
import com.calriza.callsupad.db.DBRecordBean;
import com.calriza.callsupad.event.EventReqNum;
import com.calriza.callsupad.manager.*;
import com.calriza.callsupad.ui.activity.*;
import com.calriza.callsupad.utils.*;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Dialer (tab and full screen), its gates, the country and contact pickers, caller ID and quick calls. */
@RunWith(RobolectricTestRunner.class)
public class DialerJobsTest extends Calls {

    private static void contact(String name, String number) {
        // Stores a contact directly through ContactManager, so lists and suggestions have a row to
        // show.
        ContactManager.INSTANCE.insertContact(ContactManager.INSTANCE.buildContact(name, number, "", "1", false, false), 0);
    }

    private static void pick(RecyclerView list) {
        // Idles first so the list has laid out. Only the first row is clicked, so callers narrow
        // the list to one match.
        AppFlow.idle(200);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /** Picks the country by name in the picker that the host screen opened for a result. */
    private static void pickCountry(Activity host, String name) {
        ShadowActivity shadow = shadowOf(host);
        // The host must have started the picker for a result. Its recorded intent builds the
        // picker, and the picker's result code and intent are handed back through receiveResult.
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        CountryChoiceActivity countries = Robolectric.buildActivity(CountryChoiceActivity.class, asked.intent).setup().get();
        ((EditText) countries.findViewById(R.id.et_search)).setText(name);
        pick(countries.findViewById(R.id.rv_country));
        assertTrue(countries.isFinishing());
        shadow.receiveResult(asked.intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        AppFlow.idle(300);
    }

    @Test
    public void fullScreenDialerShowsCountryRateCreditsMinutesAndMatchingContacts() throws Exception {
        // Code 49 is saved before launch, so the dialer opens on that country at 4 credits/min.
        PhoneNumUtils.saveCurrentCountry(PhoneNumUtils.getCountryByCode("49"));
        startMain(R.id.tv_call_now);
        DialerActivity dialer = AppFlow.next(DialerActivity.class, 5000);
        AppFlow.waitFor("start rate", () -> text(dialer, R.id.tv_rate).equals("4 credits/min"), 5000);
        server.grantPoints(mySip(), 100);
        AppFlow.waitFor("credits", () -> text(dialer, R.id.rtv_credits).equals("100"), 5000);
        dialer.findViewById(R.id.tv_country_name).performClick();
        pickCountry(dialer, "United Kingdom");
        AppFlow.waitFor("picked rate", () -> text(dialer, R.id.tv_rate).equals("3 credits/min"), 5000);
        // 100 credits at 3 credits/min allow 33 whole minutes.
        assertEquals("Available: 33 min", text(dialer, R.id.tv_available_time));
        contact("Ann", "+447700900123");
        SoundPool pool = sounds();

        View screen = dialer.getWindow().getDecorView();
        type(screen, "+447700900123");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.dtmf_7));
        assertEquals("United Kingdom", text(screen, R.id.tv_country_name));
        // The full number gets its own rate of 6 credits/min, so 100 credits allow 16 minutes. The
        // country shown stays United Kingdom.
        AppFlow.waitFor("rate", () -> text(screen, R.id.tv_rate).equals("6 credits/min"), 5000);
        assertEquals("Available: 16 min", text(screen, R.id.tv_available_time));

        screen.findViewById(R.id.iv_delete).performLongClick();
        // The partial digits match Ann's stored number. Picking the one suggestion fills her name
        // and the number, split after its country code.
        type(screen, "7700900");
        RecyclerView suggestions = screen.findViewById(R.id.rv_contacts);
        assertEquals(1, suggestions.getAdapter().getItemCount());
        pick(suggestions);
        assertEquals("Ann", text(screen, R.id.tv_contact_name));
        assertEquals("+44 7700900123", text(screen, R.id.et_number));
    }

    @Test
    public void callGates_emptyNumber_noRate_sameNumberRule_lowLimitRule() throws Exception {
        // Adds a rate entry for GB prefix 4455 with rate "0" and a name ending ",Closed". Below, a
        // +4455 number and a +33 number must each be refused with the can't-call toast.
        server.setRate("GB", "4455", "0", "United Kingdom,Closed");
        View dialer = dialerTab(startMain(R.id.tv_buy_credits));
        // Waits until the app has stored key_call_limit_rule before any limit check is exercised.
        AppFlow.waitFor("call limit rule", () -> !SPUtils.getString("key_call_limit_rule").isEmpty(), 5000);
        server.grantPoints(mySip(), 100);
        while (nextStarted() != null) ;

        dialer.findViewById(R.id.iv_call).performClick();
        assertEquals(str(R.string.str_number_not_empty), ShadowToast.getTextOfLatestToast());
        for (String number : new String[]{"+445512345678", "+33612345678"}) {
            ShadowToast.reset();
            dialer.findViewById(R.id.iv_delete).performLongClick();
            type(dialer, number);
            dialer.findViewById(R.id.iv_call).performClick();
            assertEquals(number, str(R.string.str_cant_call_the_area_temporarily), ShadowToast.getTextOfLatestToast());
        }
        // The started-intent queue was drained above and must still be empty: each refusal is a
        // toast, never a call screen.
        assertNull(nextStarted());

        String offline = new Peer(server, false).number;
        // Three unanswered calls go to one offline number. The field still holds that number, so a
        // fourth tap shows the harass dialog and opens no call.
        for (int i = 0; i < 3; i++) state(dial(dialer, offline), R.string.scr_call_no_answer);
        dialer.findViewById(R.id.iv_call).performClick();
        assertEquals(str(R.string.str_harass_limit_rule_hint), dialogMessage());
        assertNull(nextStarted());

        String other = new Peer(server, false).number;
        // Two unanswered calls to another number bring the total to five. A call to a new number
        // then gets the low limit dialog.
        for (int i = 0; i < 2; i++) state(dial(dialer, other), R.string.scr_call_no_answer);
        dialer.findViewById(R.id.iv_delete).performLongClick();
        type(dialer, "+447700900123");
        dialer.findViewById(R.id.iv_call).performClick();
        assertEquals(str(R.string.str_low_limit_rule_hint), dialogMessage());
        assertNull(nextStarted());
    }

    @Test
    public void countryAndContactPickersFillTheDialer() throws Exception {
        MainActivity main = startMain(R.id.tv_buy_credits);
        contact("Bob", "+12135550100");
        View dialer = dialerTab(main);
        ShadowActivity shadowMain = shadowOf(main);

        dialer.findViewById(R.id.tv_country_name).performClick();
        pickCountry(main, "France");
        assertEquals("France", text(dialer, R.id.tv_country_name));
        assertEquals("33", text(dialer, R.id.tv_country_code));
        assertNotNull(((ImageView) dialer.findViewById(R.id.iv_national_flag)).getDrawable());
        // Also checks that a flag resource exists for ISO code DO.
        assertTrue(DataUtils.getResIdByIso("DO", main) != 0);

        dialer.findViewById(R.id.iv_contact).performClick();
        // The contact picker follows the same for-result path as pickCountry. Picking Bob fills
        // the +1 number, his name and United States.
        ShadowActivity.IntentForResult asked = shadowMain.getNextStartedActivityForResult();
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, asked.intent).setup().get();
        pick(contacts.findViewById(R.id.rv_contacts));
        shadowMain.receiveResult(asked.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        AppFlow.idle(300);
        assertEquals("+1 2135550100", text(dialer, R.id.et_number));
        assertEquals("Bob", text(dialer, R.id.tv_contact_name));
        assertEquals("United States", text(dialer, R.id.tv_country_name));
    }

    @Test
    public void callerIdIsPickedWhenNoDefaultIsStoredAndGoesWithTheCall() throws Exception {
        View dialer = dialerWithPeer();
        String mine = server.buyNumber(mySip(), "US");
        // After EventReqNum is posted, waits until AlternateNumberManager holds the bought number.
        EventBus.getDefault().post(new EventReqNum());
        AppFlow.waitFor("my number", () -> !AlternateNumberManager.INSTANCE.findAll().isEmpty(), 5000);

        type(dialer, "+" + peer.number);
        dialer.findViewById(R.id.iv_call).performClick();
        // With no default caller ID stored, tapping call opens a chooser listing the one bought
        // number. Ticking cb_default before picking the row must send that number as the caller
        // and save it as the default.
        Dialog choose = ShadowDialog.getLatestDialog();
        ListView rows = choose.findViewById(R.id.lv_numbers);
        assertEquals(1, rows.getCount());
        assertEquals("+" + mine, rows.getItemAtPosition(0).toString().trim());
        ((CheckBox) choose.findViewById(R.id.cb_default)).setChecked(true);
        rows.performItemClick(null, 0, 0);

        AppFlow.next(ConverseActivity.class, 5000);
        assertEquals("+" + mine, peer.next("sip_calling").getString("caller"));
        assertEquals(mine, AlternateNumberManager.INSTANCE.getDefaultAlternateNumber().getPhoneNumber());
    }

    @Test
    public void contactRowQuickCallsThroughMainCallOut_andKeepsTheRiskGate() throws Exception {
        MainActivity main = startMain(R.id.tv_buy_credits);
        main.findViewById(R.id.navigation_bar_item0).performClick();
        contact("Cai", "+447700900555");
        AppFlow.idle(500);
        // The drain below leaves only intents started by the taps that follow.
        View row = ((RecyclerView) main.findViewById(R.id.rv_contact)).findViewHolderForAdapterPosition(0).itemView;
        while (nextStarted() != null) ;

        row.findViewById(R.id.v_call).performClick();
        Intent call = nextStarted();
        assertEquals(ConverseActivity.class.getName(), call.getComponent().getClassName());
        // The quick call starts ConverseActivity directly. The callee in its CallSignalBean is the
        // number's digits after "91".
        assertEquals("91447700900555", ((CallSignalBean) call.getSerializableExtra("key_intent_call_signal")).getCallee());

        // Five empty call records are stored before the second tap. That tap must show the low
        // limit dialog and start no activity.
        for (int i = 0; i < 5; i++) RecordManage.getInstance().insertRecord(new DBRecordBean());
        row.findViewById(R.id.v_call).performClick();
        assertEquals(str(R.string.str_low_limit_rule_hint), dialogMessage());
        assertNull(nextStarted());
    }
}
