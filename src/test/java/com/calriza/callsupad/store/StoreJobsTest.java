package com.calriza.callsupad.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.IInAppBillingService;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.calriza.callsupad.App;
import com.calriza.callsupad.AppFlow;
import com.calriza.callsupad.custom.DialogGeneral;
import com.calriza.callsupad.db.DBOrderRecordBean;
import com.calriza.callsupad.ui.activity.OrderRecordActivity;
import com.calriza.callsupad.ui.activity.SettingActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.calriza.callsupad.R;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.ui.activity.GuideLoginActivity;
import com.calriza.callsupad.ui.activity.MainActivity;
import com.calriza.callsupad.ui.activity.SplashActivity;
import com.calriza.callsupad.ui.fragment.StoreCreditsFragment;
import com.calriza.callsupad.ui.fragment.StoreFragment;
import com.calriza.callsupad.ui.fragment.StoreNumberFragment;
import com.calriza.callsupad.ui.activity.BCCountryActivity;
import com.calriza.callsupad.ui.activity.BCNumberActivity;
import com.calriza.callsupad.ui.activity.BCPlanActivity;
import com.calriza.callsupad.ui.activity.ChooseStateActivity;
import com.calriza.callsupad.ui.activity.NumberDetailsActivity;
import com.calriza.callsupad.ui.activity.CallForwardingActivity;
import com.calriza.callsupad.ui.activity.CountryChoiceActivity;
import com.calriza.callsupad.ui.activity.VoiceMailActivity;
import com.calriza.callsupad.utils.FileUtils;
import org.robolectric.shadows.ShadowMediaPlayer;
import android.Manifest;
import java.io.File;
import java.nio.file.Files;
import com.calriza.callsupad.event.EventReqNum;
import org.greenrobot.eventbus.EventBus;
import android.os.Looper;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class StoreJobsTest {
    private BackendServer server;
    private MainActivity main;
    private ActivityController<MainActivity> mainScreen;
    private String sip, myNumber, number;
    private android.app.Activity[] picked;
    /** Products the fake Play store was asked to sell, in order. */
    private final ArrayList<String> launched = new ArrayList<>();

    @Before
    public void setUp() {
        server = AppFlow.server();
    }

    /** Play's billing service as the library binds it: prices for any product, a buy intent for any purchase. */
    private void playStore() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Billing"), new IInAppBillingService.Stub() {
                    public int isBillingSupported(int v, String p, String t) { return 0; }
                    public Bundle getSkuDetails(int v, String p, String type, Bundle q) {
                        ArrayList<String> l = new ArrayList<>();
                        for (String id : q.getStringArrayList("ITEM_ID_LIST"))
                            l.add("{\"productId\":\"" + id + "\",\"type\":\"" + type + "\",\"price\":\"$1.99\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}");
                        Bundle b = ok();
                        b.putStringArrayList("DETAILS_LIST", l);
                        return b;
                    }
                    public Bundle getBuyIntent(int v, String p, String sku, String type, String payload) {
                        launched.add(sku);
                        Bundle b = ok();
                        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                        return b;
                    }
                    public Bundle getPurchases(int v, String p, String type, String token) {
                        Bundle b = ok();
                        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
                        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
                        return b;
                    }
                    public int consumePurchase(int v, String p, String token) { return 0; }
                    public int stub(int v, String p, String t) { return 0; }
                    public Bundle getBuyIntentToReplaceSkus(int v, String p, java.util.List<String> o, String s, String t, String d) { return ok(); }
                    public Bundle getBuyIntentExtraParams(int v, String p, String sku, String type, String d, Bundle e) { return getBuyIntent(v, p, sku, type, d); }
                    public Bundle getPurchaseHistory(int v, String p, String t, String c, Bundle e) { return ok(); }
                    public int isBillingSupportedExtraParams(int v, String p, String t, Bundle e) { return 0; }
                });
    }

    private static Bundle ok() {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        return b;
    }

    /** A new user (owning a US number when asked) on the main screen with the store tab open. */
    private void start(boolean number) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppFlow.startServices();
        GuideLoginActivity guide = AppFlow.next(GuideLoginActivity.class, 20000);
        sip = AccountManage.getInstance().getSavedAccount().getSip();
        if (number) myNumber = server.buyNumber(sip, "US");
        guide.findViewById(R.id.tv_buy_credits).performClick();
        Intent[] i = new Intent[1];
        AppFlow.waitFor("main", () -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        mainScreen = Robolectric.buildActivity(MainActivity.class, i[0]).setup();
        main = mainScreen.get();
        AppFlow.idle(1000);
    }

    private <T extends Fragment> T child(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof StoreFragment)
                for (Fragment c : f.getChildFragmentManager().getFragments())
                    if (type.isInstance(c)) return type.cast(c);
        return null;
    }

    private static TransactionDetails purchase(String productId, String token) {
        return new TransactionDetails(new PurchaseInfo("{\"orderId\":\"GPA.7\",\"packageName\":\"com.calriza.callsupad\",\"productId\":\""
                + productId + "\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}", "sig"));
    }

    private static void toast(String expected) {
        AppFlow.waitFor(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void buyCredits() throws Exception {
        playStore();
        start(false);
        StoreCreditsFragment credits = child(StoreCreditsFragment.class);
        View page = credits.getView();
        AppFlow.waitFor("Play prices", () -> AppFlow.texts(page).contains("$1.99"), 5000);
        RecyclerView firstCharge = page.findViewById(R.id.rv_new_user_plan), grid = page.findViewById(R.id.rv_top_up_plan);
        assertEquals("300 Credits", text(firstCharge.getChildAt(0), R.id.tv_name));
        assertEquals(3, grid.getAdapter().getItemCount());
        firstCharge.getChildAt(0).findViewById(R.id.tv_buy).performClick();
        AppFlow.waitFor("Play purchase", () -> !launched.isEmpty(), 5000);
        assertEquals("points_first_300", launched.get(0));
        String order = server.lastOrder(sip);
        // Play's own answer is refused without a valid signature; a payment Play never took is refused by the server.
        credits.onActivityResult(32459, android.app.Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase("points_first_300", "forged").purchaseInfo.responseData).putExtra("INAPP_DATA_SIGNATURE", "x"));
        credits.onProductPurchased("points_first_300", purchase("points_first_300", "forged"));
        toast("No payment was found for this order");
        assertEquals(0, server.points(sip));
        credits.onProductPurchased("points_first_300", purchase("points_first_300", server.payOrder(order)));
        toast("Purchased successfully");
        assertEquals(300, server.points(sip));
        assertEquals("300", text(main.getWindow().getDecorView(), R.id.tv_credits));
        DBOrderRecordBean record = App.getDaoSession().getDBOrderRecordBeanDao().loadAll().get(0);
        assertEquals(order + " 0 300", record.getOrderNo() + " " + record.getOrderStatus() + " " + record.getPoints());
        // Once the account has bought, the first-charge offer is gone on the next refresh.
        mainScreen.pause().resume();
        AppFlow.waitFor("account refreshed", () -> AccountManage.getInstance().getSavedAccount().isFirstChargeFlag(), 5000);
        page.<SmartRefreshLayout>findViewById(R.id.smart_refresh_layout).autoRefresh();
        AppFlow.waitFor("plans reloaded", () -> firstCharge.getAdapter().getItemCount() == 0, 5000);
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    /** The message of the app's dialog now showing, or null. */
    private static String dialog() {
        List<android.app.Dialog> l = ShadowDialog.getShownDialogs();
        for (int i = l.size() - 1; i >= 0; i--)
            if (l.get(i) instanceof DialogGeneral && l.get(i).isShowing()) return text(l.get(i).getWindow().getDecorView(), R.id.tv_message);
        return null;
    }

    private static void answer(boolean confirm) {
        List<android.app.Dialog> l = ShadowDialog.getShownDialogs();
        for (int i = l.size() - 1; i >= 0; i--)
            if (l.get(i) instanceof DialogGeneral && l.get(i).isShowing()) {
                l.get(i).findViewById(confirm ? R.id.tv_confirm : R.id.tv_cancel).performClick();
                return;
            }
    }

    @Test
    public void failedVerificationRetriesThenOrderHistory() throws Exception {
        playStore();
        start(false);
        StoreCreditsFragment credits = child(StoreCreditsFragment.class);
        View page = credits.getView();
        AppFlow.waitFor("Play prices", () -> AppFlow.texts(page).contains("$1.99"), 5000);
        page.<RecyclerView>findViewById(R.id.rv_top_up_plan).getChildAt(0).findViewById(R.id.tv_buy).performClick();
        AppFlow.waitFor("Play purchase", () -> !launched.isEmpty(), 5000);
        assertEquals("points_100", launched.get(0));
        String retry = "Verification failed because of a network error. Try again?";
        for (int i = 0; i < 4; i++) {
            server.failNext("order/googlePayBuy/", -10010, "Network error");
            if (i == 0) credits.onProductPurchased("points_100", purchase("points_100", server.payOrder(server.lastOrder(sip))));
            else answer(true);
            String expected = i < 3 ? retry : "Verification stopped. You can check the order later in Order records.";
            AppFlow.waitFor(expected, () -> expected.equals(dialog()), 5000);
        }
        assertEquals(0, server.points(sip));
        answer(true);
        main.findViewById(R.id.iv_avatar).performClick();
        AppFlow.next(SettingActivity.class, 3000).findViewById(R.id.tv_order).performClick();
        OrderRecordActivity orders = AppFlow.next(OrderRecordActivity.class, 3000);
        RecyclerView rows = orders.findViewById(R.id.rv_order);
        AppFlow.idle(100);
        assertEquals("Not verified, tap to verify again", text(rows.getChildAt(0), R.id.tv_status));
        rows.getChildAt(0).performClick();
        toast("Purchased successfully");
        assertEquals(100, server.points(sip));
        AppFlow.idle(100);
        assertEquals("Completed", text(rows.getChildAt(0), R.id.tv_status));
    }

    /** Clicks the view showing this text (or the first clickable one around it). */
    private static void tap(View root, String label) {
        View v = find(root, label);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        return null;
    }

    /** Waits for the list's first rows and returns the first one. */
    private static View first(android.app.Activity a, int list) {
        RecyclerView rv = a.findViewById(list);
        AppFlow.waitFor("rows", () -> rv.getChildCount() > 0, 5000);
        return rv.getChildAt(0);
    }

    @Test
    public void numbersTabListsOwnedNumbers() {
        start(true);
        tap(main.getWindow().getDecorView(), "Numbers");
        View page = child(StoreNumberFragment.class).getView();
        RecyclerView rv = page.findViewById(R.id.rv_numbers);
        AppFlow.waitFor("my number", () -> rv.getAdapter().getItemCount() == 1, 5000);
        assertEquals(View.GONE, page.findViewById(R.id.tv_no_number).getVisibility());
        String other = server.buyNumber(sip, "GB");
        EventBus.getDefault().post(new EventReqNum());
        AppFlow.waitFor("re-pulled", () -> rv.getAdapter().getItemCount() == 2, 5000);
        AppFlow.idle(100);
        assertTrue(AppFlow.texts(rv).contains("+" + other));
        tap(rv, "+" + myNumber);
        assertEquals("+" + myNumber, text(AppFlow.next(NumberDetailsActivity.class, 3000).getWindow().getDecorView(), R.id.tv_number));
        page.findViewById(R.id.tv_buy_number).performClick();
        AppFlow.next(BCCountryActivity.class, 3000);
    }

    /** Country (by name) → first state → first number → plan screen with Play prices; the pickers are kept in picked. */
    private BCPlanActivity pick(String country) {
        BCCountryActivity countries = AppFlow.next(BCCountryActivity.class, 3000);
        first(countries, R.id.rv_country);
        tap(countries.getWindow().getDecorView(), country);
        ChooseStateActivity states = AppFlow.next(ChooseStateActivity.class, 3000);
        first(states, R.id.rv_state).performClick();
        BCNumberActivity numbers = AppFlow.next(BCNumberActivity.class, 3000);
        View row = first(numbers, R.id.rv_number);
        picked = new android.app.Activity[]{countries, states, numbers};
        number = text(row, R.id.tv_number).substring(1);
        row.performClick();
        BCPlanActivity plan = AppFlow.next(BCPlanActivity.class, 3000);
        AppFlow.waitFor("Play prices", () -> plan.isFinishing() || AppFlow.texts(plan.getWindow().getDecorView()).contains("$1.99"), 5000);
        return plan;
    }

    @Test
    public void buySecondNumber() {
        playStore();
        start(false);
        tap(main.getWindow().getDecorView(), "Numbers");
        View page = child(StoreNumberFragment.class).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_no_number).getVisibility());
        main.findViewById(R.id.tv_s_card).performClick();
        BCPlanActivity plan = pick("Canada");
        assertEquals("+" + number, text(plan.getWindow().getDecorView(), R.id.tv_number));
        // The plan screen holds the number for 15 minutes, then closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertFalse(plan.isFinishing());
        assertTrue(text(plan.getWindow().getDecorView(), R.id.tv_time_out).matches("0[01]:\\d\\d left"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(plan.isFinishing());
        ((BCNumberActivity) picked[2]).<RecyclerView>findViewById(R.id.rv_number).getChildAt(0).performClick();
        BCPlanActivity again = AppFlow.next(BCPlanActivity.class, 3000);
        AppFlow.waitFor("Play prices", () -> AppFlow.texts(again.getWindow().getDecorView()).contains("$1.99"), 5000);
        first(again, R.id.rv_plan).findViewById(R.id.tv_buy).performClick();
        AppFlow.waitFor("Play subscription", () -> !launched.isEmpty(), 5000);
        assertEquals("number_1_month", launched.get(0));
        assertNull("not yet paid", server.ownedNumber(number));
        again.onProductPurchased("number_1_month", purchase("number_1_month", server.payOrder(server.lastOrder(sip))));
        NumberDetailsActivity details = AppFlow.next(NumberDetailsActivity.class, 5000);
        assertEquals("+" + number, text(details.getWindow().getDecorView(), R.id.tv_number));
        assertEquals(server.ownedNumber(number).getString("validDate"), text(details.getWindow().getDecorView(), R.id.tv_renewal_date));
        assertTrue(again.isFinishing() && picked[0].isFinishing() && picked[1].isFinishing() && picked[2].isFinishing());
        AppFlow.idle(200);
        assertTrue(AppFlow.texts(page).contains("+" + number));
    }

    @Test
    public void takenNumberIsReplacedWithoutPayingAgain() {
        playStore();
        start(false);
        main.findViewById(R.id.tv_s_card).performClick();
        BCPlanActivity plan = pick("Canada");
        String taken = number, other = server.newAccount();
        first(plan, R.id.rv_plan).findViewById(R.id.tv_buy).performClick();
        AppFlow.waitFor("Play subscription", () -> !launched.isEmpty(), 5000);
        String token = server.payOrder(server.lastOrder(sip));
        assertNull("held for the order", server.buyNumber(other, "CA", taken));
        server.advanceClock(16 * 60000L);
        assertEquals(taken, server.buyNumber(other, "CA", taken));
        plan.onProductPurchased("number_1_month", purchase("number_1_month", token));
        AppFlow.waitFor("taken", () -> "This number has been taken. Please choose another one.".equals(dialog()), 5000);
        answer(true);
        BCPlanActivity replaced = pick("Canada");
        assertNotEquals(taken, number);
        NumberDetailsActivity details = AppFlow.next(NumberDetailsActivity.class, 5000);
        assertEquals("+" + number, text(details.getWindow().getDecorView(), R.id.tv_number));
        assertNotNull(server.ownedNumber(number));
        assertEquals("paid once", 1, launched.size());
        assertTrue(replaced.isFinishing());
    }

    /** An owner of a US number, its details opened from the numbers tab. */
    private NumberDetailsActivity details() {
        start(true);
        tap(main.getWindow().getDecorView(), "Numbers");
        RecyclerView rv = child(StoreNumberFragment.class).getView().findViewById(R.id.rv_numbers);
        AppFlow.waitFor("my number", () -> rv.getChildCount() == 1, 5000);
        rv.getChildAt(0).performClick();
        return AppFlow.next(NumberDetailsActivity.class, 3000);
    }

    @Test
    public void numberDetailsShareRenameFlagsAndOutboundPlan() {
        playStore();
        NumberDetailsActivity d = details();
        View w = d.getWindow().getDecorView();
        d.findViewById(R.id.tv_title_tool).performClick();
        Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(myNumber, share.getStringExtra(Intent.EXTRA_TEXT));
        AppFlow.waitFor("Play prices", () -> AppFlow.texts(w).contains("$1.99"), 5000);
        first(d, R.id.rv_packages).findViewById(R.id.tv_buy).performClick();
        AppFlow.waitFor("Play purchase", () -> !launched.isEmpty(), 5000);
        assertEquals("outbound_100", launched.get(0));
        d.onProductPurchased("outbound_100", purchase("outbound_100", server.payOrder(server.lastOrder(sip))));
        toast("Outbound plan updated");
        assertEquals("100 Minutes", text(first(d, R.id.rv_my_outbound_plan), R.id.tv_name));
        d.findViewById(R.id.v_edit).performClick();
        ShadowDialog.getLatestDialog().<TextView>findViewById(R.id.et_content).setText("Work");
        answer(true);
        assertEquals("Work", text(w, R.id.tv_num_name));
        d.findViewById(R.id.sb_mute).performClick();
        d.findViewById(R.id.sb_underline).performClick();
        assertEquals("", server.ownedNumber(myNumber).getString("nickname"));
        d.onBackPressed();
        toast("Updated");
        assertTrue(d.isFinishing());
        com.alibaba.fastjson.JSONObject n = server.ownedNumber(myNumber);
        assertEquals("Work true true", n.getString("nickname") + " " + n.get("muteFlag") + " " + n.get("ariplaneModeFlag"));
    }

    @Test
    public void callForwardingSavesOnlyAfterLoading() {
        NumberDetailsActivity d = details();
        server.failNext("phoneNumber/getTransferNumber/", -1, "Busy");
        d.findViewById(R.id.ll_forwarding).performClick();
        CallForwardingActivity f = AppFlow.next(CallForwardingActivity.class, 3000);
        toast("Busy");
        f.<TextView>findViewById(R.id.et_number).setText("7700900123");
        f.findViewById(R.id.tv_title_tool).performClick();
        toast("No data, pull down to refresh");
        f.<SmartRefreshLayout>findViewById(R.id.smartRefreshLayout).autoRefresh();
        AppFlow.waitFor("loaded", () -> f.<TextView>findViewById(R.id.et_number).length() == 0, 5000);
        f.findViewById(R.id.tv_code).performClick();
        CountryChoiceActivity c = AppFlow.next(CountryChoiceActivity.class, 3000);
        c.<TextView>findViewById(R.id.et_search).setText("United Kingdom");
        first(c, R.id.rv_country).performClick();
        shadowOf(f).receiveResult(new Intent(f, CountryChoiceActivity.class), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals("44", text(f.getWindow().getDecorView(), R.id.tv_code));
        f.findViewById(R.id.sb_call_forwarding).performClick();
        f.<TextView>findViewById(R.id.et_number).setText("7700900123");
        f.findViewById(R.id.tv_title_tool).performClick();
        toast("Updated");
        com.alibaba.fastjson.JSONObject n = server.ownedNumber(myNumber);
        assertEquals("true 447700900123 GB", n.get("openTransfer") + " " + n.get("transferNumber") + " " + n.get("transferIso"));
    }

    @Test
    public void voicemailGreetingRecordPlayUploadAndSwitch() throws Exception {
        NumberDetailsActivity d = details();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        d.findViewById(R.id.ll_voice_mail).performClick();
        VoiceMailActivity v = AppFlow.next(VoiceMailActivity.class, 3000);
        View w = v.getWindow().getDecorView();
        v.findViewById(R.id.tv_custom).performClick();
        v.findViewById(R.id.tv_confirm).performClick();
        assertEquals("No voicemail recorded", ShadowToast.getTextOfLatestToast());
        v.findViewById(R.id.tv_record).performClick();
        assertEquals("Stop", text(w, R.id.tv_record));
        v.findViewById(R.id.tv_confirm).performClick();
        assertEquals(v.getString(R.string.str_recording), ShadowToast.getTextOfLatestToast());
        // The recording stops by itself after 30 seconds; the microphone's file is written here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("Record", text(w, R.id.tv_record));
        File greeting = new File(FileUtils.getVoiceMailPath(), myNumber + "voicemail.mp3");
        Files.write(greeting.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        v.findViewById(R.id.tv_player).performClick();
        assertEquals("00:03 Stop", text(w, R.id.tv_time) + " " + text(w, R.id.tv_player));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Play", text(w, R.id.tv_player));
        v.findViewById(R.id.sb_voice_mail).performClick();
        v.findViewById(R.id.tv_confirm).performClick();
        toast("Set up successfully");
        com.alibaba.fastjson.JSONObject n = server.ownedNumber(myNumber);
        assertEquals("true false", n.get("openVoiceMail") + " " + n.get("defaultVoiceMail"));
        assertTrue(n.getString("voiceMailGreet").contains("voicemail.mp3"));
        v.findViewById(R.id.tv_default).performClick();
        v.findViewById(R.id.sb_voice_mail).performClick();
        ShadowToast.reset();
        v.findViewById(R.id.tv_confirm).performClick();
        toast("Set up successfully");
        n = server.ownedNumber(myNumber);
        assertEquals("false true", n.get("openVoiceMail") + " " + n.get("defaultVoiceMail"));
    }
}
