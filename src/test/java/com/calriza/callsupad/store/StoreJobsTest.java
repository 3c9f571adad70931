/*
 * Exercises the store tab's credit and number purchases, order history and an owned number's
 * details, forwarding and voicemail screens, under Robolectric on a tall screen. A stubbed billing
 * service answers price queries for any SKU with $1.99 and records each SKU whose purchase starts
 * in launched. The fake backend then marks the account's last order paid and hands back the token
 * that tests pass to the screens' onProductPurchased. Each test signs up through start(),
 * optionally owning a US number. Label- and id-based helpers then walk the UI, waiting on AppFlow
 * for asynchronous loads. sip, myNumber, number and picked carry state from start() and pick()
 * into test bodies.
 */
package com.calriza.callsupad.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.android.vending.billing.IInAppBillingService;
import com.anjlab.android.iab.v3.*;
import com.calriza.callsupad.App;
import com.calriza.callsupad.AppFlow;
import com.calriza.callsupad.R;
import com.calriza.callsupad.custom.DialogGeneral;
import com.calriza.callsupad.custom.SwitchButton;
import com.calriza.callsupad.db.DBOrderRecordBean;
import com.calriza.callsupad.event.EventReqNum;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.manager.AlternateNumberManager;
import com.calriza.callsupad.ui.activity.*;
import com.calriza.callsupad.ui.fragment.*;
import com.calriza.callsupad.utils.FileUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.*;

import server.BackendServer;

/** Store tab (credits, numbers), buying a second number, order history and the number's own screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class StoreJobsTest {
    private BackendServer server;
    /**
     * The main screen built by start() from the intent the guide screen started.
     */
    private MainActivity main;
    /**
     * start() sets sip, and myNumber when the account owns a number; pick() sets number to the
     * picked row's digits without the leading plus.
     */
    private String sip, myNumber, number;
    /**
     * The country, state and number screens from the last pick(), kept so tests can check they
     * finish or reuse the number list.
     */
    private Activity[] picked;
    /**
     * SKUs the stub was asked to start purchases for, in order; its size counts purchase flows
     * launched.
     */
    private final List<String> launched = new ArrayList<>();

    @Before
    public void setUp() {
        server = AppFlow.server();
    }

    /**
     * Component name reported for the billing bind; buySecondNumber passes it again when it
     * connects the stub by hand.
     */
    private static final ComponentName PLAY = new ComponentName("com.android.vending", "Billing");
    /**
     * The stub registered by playStore(), kept so a later bind can be connected to it manually.
     */
    private IInAppBillingService.Stub billing;

    /** Play's billing service as the library binds it: prices and buy intents; it takes no payment. */
    private void playStore() {
        // Any bindService with the billing bind intent connects to this stub. getSkuDetails
        // answers every requested id with the same JSON (1990000 micros, USD, $1.99) and echoes
        // the requested type, which is the text prices() waits for.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                PLAY, billing = new IInAppBillingService.Stub() {
                    public int isBillingSupported(int v, String p, String t) { return 0; }
                    public Bundle getSkuDetails(int v, String p, String type, Bundle q) {
                        ArrayList<String> l = new ArrayList<>();
                        for (String id : q.getStringArrayList("ITEM_ID_LIST"))
                            l.add("{productId:'" + id + "',type:'" + type + "',price:'$1.99',price_amount_micros:1990000,price_currency_code:'USD'}");
                        return ok("DETAILS_LIST", l);
                    }
                    // Starting a purchase only records the SKU and returns a PendingIntent over an
                    // empty Intent, so no payment happens; bought() stands in for paying.
                    // getBuyIntentExtraParams delegates here, so both entry points fill launched.
                    public Bundle getBuyIntent(int v, String p, String sku, String type, String d) {
                        launched.add(sku);
                        Bundle b = ok(null, null);
                        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                        return b;
                    }
                    public Bundle getPurchases(int v, String p, String type, String t) { return ok("INAPP_PURCHASE_DATA_LIST", new ArrayList<>()); }
                    public int consumePurchase(int v, String p, String t) { return 0; }
                    public int stub(int v, String p, String t) { return 0; }
                    public Bundle getBuyIntentToReplaceSkus(int v, String p, List<String> o, String s, String t, String d) { return ok(null, null); }
                    public Bundle getBuyIntentExtraParams(int v, String p, String s, String t, String d, Bundle e) { return getBuyIntent(v, p, s, t, d); }
                    public Bundle getPurchaseHistory(int v, String p, String t, String c, Bundle e) { return ok(null, null); }
                    public int isBillingSupportedExtraParams(int v, String p, String t, Bundle e) { return 0; }
                });
    }

    /**
     * Builds a Bundle holding list under key; callers with nothing to return pass null for both.
     */
    private static Bundle ok(String key, ArrayList<String> list) {
        Bundle b = new Bundle();
        b.putStringArrayList(key, list);
        return b;
    }

    /** What Play hands the billing handler once paid; only the server tells a real token. */
    private static TransactionDetails purchase(String productId, String token) {
        // Lets tests call onProductPurchased directly, bypassing the activity-result path. Only
        // the token varies, so the server alone decides whether it matches a paid order.
        return new TransactionDetails(new PurchaseInfo("{\"orderId\":\"GPA.7\",\"productId\":\"" + productId
                + "\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}", "sig"));
    }

    /** A new user (owning a US number when asked) on the main screen, store tab open. */
    private void start(boolean owner) {
        // The US number is bought on the server after the account exists but before main opens, so
        // the store loads it on first display. The one-element array lets the lambda hand the
        // started intent out; the last idle lets the store tab's first loads run.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppFlow.startServices();
        GuideLoginActivity guide = AppFlow.next(GuideLoginActivity.class, 20000);
        sip = AccountManage.getInstance().getSavedAccount().getSip();
        if (owner) myNumber = server.buyNumber(sip, "US");
        guide.findViewById(R.id.tv_buy_credits).performClick();
        Intent[] i = new Intent[1];
        AppFlow.waitFor("main", () -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        main = Robolectric.buildActivity(MainActivity.class, i[0]).setup().get();
        AppFlow.idle(1000);
    }

    /**
     * Returns the first child fragment of the given type inside the main screen's StoreFragment,
     * or null if none is attached yet.
     */
    private <T extends Fragment> T child(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof StoreFragment)
                for (Fragment c : f.getChildFragmentManager().getFragments()) if (type.isInstance(c)) return type.cast(c);
        return null;
    }

    private static View w(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Waits up to 5 s for the latest toast to equal expected. An earlier toast with the same text
     * already passes, which is why some tests call ShadowToast.reset() before waiting.
     */
    private static void toast(String expected) {
        AppFlow.waitFor(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /**
     * Passes once any text under v contains the stub's $1.99, meaning SKU details came back and
     * were bound to rows.
     */
    private static void prices(View v) {
        AppFlow.waitFor("prices", () -> AppFlow.texts(v).contains("$1.99"), 5000);
    }

    /**
     * Checks the most recent SKU launched and then has the server pay this account's last order.
     * The returned token is the one the server will accept.
     */
    private String bought(String productId) {
        AppFlow.waitFor("Play purchase", () -> !launched.isEmpty(), 5000);
        assertEquals(productId, launched.get(launched.size() - 1));
        return server.payOrder(server.lastOrder(sip));
    }

    /**
     * Keeps the last DialogGeneral in shown order that is still showing, so after confirming one
     * dialog a newer one is found; returns null if none shows.
     */
    private static Dialog shown() {
        Dialog d = null;
        for (Dialog x : ShadowDialog.getShownDialogs()) if (x instanceof DialogGeneral && x.isShowing()) d = x;
        return d;
    }

    /**
     * Matches by prefix, so a message with extra detail after the given text still passes.
     */
    private static void dialog(String message) {
        AppFlow.waitFor(message, () -> shown() != null && text(shown().getWindow().getDecorView(), R.id.tv_message).startsWith(message), 5000);
    }

    /** Clicks the shown text, or the clickable view around it. */
    private static void tap(View root, String label) {
        // find() returns null when no shown view carries the label, and the loop then throws;
        // otherwise it climbs to the nearest clickable ancestor.
        View v = find(root, label);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Depth-first search for the first shown TextView whose text equals label exactly. The loop
     * condition stops visiting children once a match is found, and hidden views such as other
     * pager pages never match.
     */
    private static View find(View v, String label) {
        View f = v instanceof TextView && label.contentEquals(((TextView) v).getText()) && v.isShown() ? v : null;
        for (int i = 0; f == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) f = find(((ViewGroup) v).getChildAt(i), label);
        return f;
    }

    /**
     * Waits up to 5 s for the list to lay out a row, then returns its top row.
     */
    private static View first(Activity a, int list) {
        RecyclerView rv = a.findViewById(list);
        AppFlow.waitFor("rows", () -> rv.getChildCount() > 0, 5000);
        return rv.getChildAt(0);
    }

    /**
     * The credits page has a first-charge list, whose first row is "300 Credits", and a top-up
     * grid of 3 plans. Buying the first-charge plan is delivered three times. The activity result
     * with a bad signature adds nothing; a forged token is refused with zero points. Only the real
     * token gives 300 points, updates main's credit count and stores one local order row. The
     * first-charge offer then stays gone across a pull-to-refresh, and invite starts a chooser.
     */
    @Test
    public void buyCredits() {
        playStore();
        start(false);
        StoreCreditsFragment credits = child(StoreCreditsFragment.class);
        View page = credits.getView();
        prices(page);
        RecyclerView firstCharge = page.findViewById(R.id.rv_new_user_plan), grid = page.findViewById(R.id.rv_top_up_plan);
        assertEquals("300 Credits", text(firstCharge.getChildAt(0), R.id.tv_name));
        assertEquals(3, grid.getAdapter().getItemCount());
        firstCharge.getChildAt(0).findViewById(R.id.tv_buy).performClick();
        String token = bought("points_first_300"), order = server.lastOrder(sip);
        // Play's own answer needs a valid signature; a payment Play never took is refused by the server.
        credits.onActivityResult(32459, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase("points_first_300", token).purchaseInfo.responseData).putExtra("INAPP_DATA_SIGNATURE", "x"));
        // The forged token goes first, so the refusal toast and the zero balance can only come
        // from it.
        credits.onProductPurchased("points_first_300", purchase("points_first_300", "forged"));
        toast("No payment was found for this order");
        assertEquals(0, server.points(sip));
        credits.onProductPurchased("points_first_300", purchase("points_first_300", token));
        toast("Purchased successfully");
        assertEquals(300, server.points(sip));
        assertEquals("300", text(w(main), R.id.tv_credits));
        // This is the only local order, so loadAll().get(0) is it; its fields are joined for one
        // comparison.
        DBOrderRecordBean r = App.getDaoSession().getDBOrderRecordBeanDao().loadAll().get(0);
        assertEquals(order + " 0 300", r.getOrderNo() + " " + r.getOrderStatus() + " " + r.getPoints());
        // Once bought, the first-charge offer is gone, also after a refresh.
        assertEquals(0, firstCharge.getAdapter().getItemCount());
        SmartRefreshLayout refresh = page.findViewById(R.id.smart_refresh_layout);
        // autoRefresh returns true when a refresh starts; waiting for the state to leave None and
        // return ensures the reload finished before the list is checked.
        assertTrue(refresh.autoRefresh());
        AppFlow.waitFor("plans reloading", () -> refresh.getState() != RefreshState.None, 5000);
        AppFlow.waitFor("plans reloaded", () -> refresh.getState() == RefreshState.None, 5000);
        assertEquals(0, firstCharge.getAdapter().getItemCount());
        page.findViewById(R.id.tv_invite).performClick();
        // The started activity is a chooser whose EXTRA_INTENT carries the share text.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.app-share.example/download.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void failedVerificationRetriesThenOrderHistory() {
        // Saved so it can be restored before the row is tapped. The new offset is 15 minus the
        // current UTC hour, making local time 15:xx; for example, UTC 9 gives +6. The offset
        // ranges from -8 to 15, within ZoneOffset's ±18 limit.
        TimeZone zone = TimeZone.getDefault();
        // An afternoon hour, where the 24-hour clock differs from the 12-hour one.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(15 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        playStore();
        start(false);
        StoreCreditsFragment credits = child(StoreCreditsFragment.class);
        prices(credits.getView());
        credits.getView().<RecyclerView>findViewById(R.id.rv_top_up_plan).getChildAt(0).findViewById(R.id.tv_buy).performClick();
        String token = bought("points_100");
        // Each pass queues one -10010 failure for the verify call. Pass 0 delivers the purchase;
        // passes 1 to 3 retry from the dialog's confirm. Passes 0 to 2 show "Verification failed"
        // and pass 3 shows "Verification stopped", so retries end after four attempts.
        for (int i = 0; i < 4; i++) {
            server.failNext("order/googlePayBuy/", -10010, "Network error");
            if (i == 0) credits.onProductPurchased("points_100", purchase("points_100", token));
            else shown().findViewById(R.id.tv_confirm).performClick();
            dialog(i < 3 ? "Verification failed" : "Verification stopped");
        }
        assertEquals(0, server.points(sip));
        // Confirming the stopped dialog closes it with the order still unverified; the test then
        // reaches order history through the avatar and settings.
        shown().findViewById(R.id.tv_confirm).performClick();
        main.findViewById(R.id.iv_avatar).performClick();
        AppFlow.next(SettingActivity.class, 3000).findViewById(R.id.tv_order).performClick();
        OrderRecordActivity orders = AppFlow.next(OrderRecordActivity.class, 3000);
        View row = first(orders, R.id.rv_order);
        assertEquals("Not verified, tap to verify again", text(row, R.id.tv_status));
        // The hour must be 15, or 16 if the clock rolls over during the run, in 24-hour form; a
        // 12-hour clock would show 03 or 04.
        assertTrue(text(row, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d 1[56]:\\d\\d:\\d\\d"));
        TimeZone.setDefault(zone);
        // No failure is queued now, so tapping the row re-sends the stored purchase and the server
        // credits it.
        row.performClick();
        toast("Purchased successfully");
        assertEquals(100, server.points(sip));
        AppFlow.idle(100);
        assertEquals("Completed", text(first(orders, R.id.rv_order), R.id.tv_status));
    }

    /**
     * The owned US number is listed alone. A GB number bought on the server appears only after
     * EventReqNum makes the tab fetch again. Tapping the US row opens its details, and buy-number
     * opens the country picker.
     */
    @Test
    public void numbersTabListsOwnedNumbers() {
        start(true);
        tap(w(main), "Numbers");
        View page = child(StoreNumberFragment.class).getView();
        RecyclerView rv = page.findViewById(R.id.rv_numbers);
        AppFlow.waitFor("my number", () -> rv.getAdapter().getItemCount() == 1, 5000);
        server.buyNumber(sip, "GB");
        EventBus.getDefault().post(new EventReqNum());
        AppFlow.waitFor("re-pulled", () -> rv.getAdapter().getItemCount() == 2, 5000);
        AppFlow.idle(100);
        tap(rv, "+" + myNumber);
        assertEquals("+" + myNumber, text(w(AppFlow.next(NumberDetailsActivity.class, 3000)), R.id.tv_number));
        page.findViewById(R.id.tv_buy_number).performClick();
        AppFlow.next(BCCountryActivity.class, 3000);
    }

    /** Country → first state → first number (picked screens kept) → plan screen. */
    private BCPlanActivity pick(String country) {
        // Waits for the country list before tapping by label, since the label only exists once
        // rows are bound.
        BCCountryActivity countries = AppFlow.next(BCCountryActivity.class, 3000);
        first(countries, R.id.rv_country);
        tap(w(countries), country);
        ChooseStateActivity states = AppFlow.next(ChooseStateActivity.class, 3000);
        first(states, R.id.rv_state).performClick();
        BCNumberActivity numbers = AppFlow.next(BCNumberActivity.class, 3000);
        View row = first(numbers, R.id.rv_number);
        picked = new Activity[]{countries, states, numbers};
        // The row shows the number with a leading plus; substring(1) stores it in the server's
        // form.
        number = text(row, R.id.tv_number).substring(1);
        row.performClick();
        return AppFlow.next(BCPlanActivity.class, 3000);
    }

    /**
     * With no number, the store shows its empty view and tv_s_card starts the buy flow. The plan
     * screen is checked at 14 and 15 minutes. Afterwards a null bind is registered, so the next
     * plan screen shows rows before billing connects and gets prices once the stub is connected by
     * hand. The number is owned only after verification; details then show it with the server's
     * validDate, all three picking screens finish, and the store lists it.
     */
    @Test
    public void buySecondNumber() {
        playStore();
        start(false);
        tap(w(main), "Numbers");
        View page = child(StoreNumberFragment.class).getView();
        assertTrue(page.findViewById(R.id.tv_no_number).isShown());
        main.findViewById(R.id.tv_s_card).performClick();
        BCPlanActivity plan = pick("Canada");
        prices(w(plan));
        assertEquals("+" + number, text(w(plan), R.id.tv_number));
        // The plan screen holds the number for 15 minutes, then closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        // One minute before the limit the countdown reads 00:xx or 01:xx depending on rounding.
        assertTrue(!plan.isFinishing() && text(w(plan), R.id.tv_time_out).matches("0[01]:\\d\\d left"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(plan.isFinishing());
        // Play's service connects only after the plans are shown: their prices still come.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), null, null);
        // The number list kept by pick() is still open, so its first row starts a new plan screen.
        picked[2].<RecyclerView>findViewById(R.id.rv_number).getChildAt(0).performClick();
        BCPlanActivity again = AppFlow.next(BCPlanActivity.class, 3000);
        first(again, R.id.rv_plan);
        // The newest bound connection is taken as the new plan screen's, and it is connected to
        // the saved stub.
        List<ServiceConnection> bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        bound.get(bound.size() - 1).onServiceConnected(PLAY, billing);
        prices(w(again));
        first(again, R.id.rv_plan).findViewById(R.id.tv_buy).performClick();
        String token = bought("number_1_month");
        assertNull("not before verification", server.ownedNumber(number));
        again.onProductPurchased("number_1_month", purchase("number_1_month", token));
        NumberDetailsActivity details = AppFlow.next(NumberDetailsActivity.class, 5000);
        assertEquals("+" + number, text(w(details), R.id.tv_number));
        assertEquals(server.ownedNumber(number).getString("validDate"), text(w(details), R.id.tv_renewal_date));
        for (Activity a : picked) assertTrue(a.isFinishing());
        AppFlow.idle(200);
        assertTrue(AppFlow.texts(page).contains("+" + number));
    }

    /**
     * While the paid order is pending, the server refuses the picked number to another account.
     * After 16 minutes on the server clock that account takes it, and verifying reports "This
     * number has been taken". Confirming leads to a second pick, which completes with no new
     * billing launch (launched keeps one entry), so the single payment covers the replacement
     * number.
     */
    @Test
    public void takenNumberIsReplacedWithoutPayingAgain() {
        playStore();
        start(false);
        main.findViewById(R.id.tv_s_card).performClick();
        BCPlanActivity plan = pick("Canada");
        String taken = number, other = server.newAccount();
        prices(w(plan));
        first(plan, R.id.rv_plan).findViewById(R.id.tv_buy).performClick();
        String token = bought("number_1_month");
        assertNull("held for the order", server.buyNumber(other, "CA", taken));
        // 16 × 60000 ms is 16 minutes, longer than the 15 minutes the plan screen holds a number.
        server.advanceClock(16 * 60000L);
        assertEquals(taken, server.buyNumber(other, "CA", taken));
        plan.onProductPurchased("number_1_month", purchase("number_1_month", token));
        dialog("This number has been taken");
        shown().findViewById(R.id.tv_confirm).performClick();
        BCPlanActivity replaced = pick("Canada");
        assertNotEquals(taken, number);
        assertEquals("+" + number, text(w(AppFlow.next(NumberDetailsActivity.class, 5000)), R.id.tv_number));
        assertNotNull(server.ownedNumber(number));
        assertEquals("paid once", 1, launched.size());
        assertTrue(replaced.isFinishing() && plan.isFinishing());
    }

    /**
     * Signs up owning one US number and opens its details from the Numbers tab's only row.
     */
    private NumberDetailsActivity details() {
        start(true);
        tap(w(main), "Numbers");
        RecyclerView rv = child(StoreNumberFragment.class).getView().findViewById(R.id.rv_numbers);
        AppFlow.waitFor("my number", () -> rv.getChildCount() == 1, 5000);
        rv.getChildAt(0).performClick();
        return AppFlow.next(NumberDetailsActivity.class, 3000);
    }

    /**
     * The share button's chooser carries the number without a plus. Mute is toggled before buying
     * outbound_100 and is still checked after the purchase refreshes the page to 100 Minutes. The
     * rename shows "Work" at once.
     */
    @Test
    public void numberDetailsShareRenameFlagsAndOutboundPlan() {
        playStore();
        NumberDetailsActivity d = details();
        AppFlow.waitFor("flag", () -> ((android.widget.ImageView) d.findViewById(R.id.iv_country)).getDrawable() != null, 5000);
        d.findViewById(R.id.tv_title_tool).performClick();
        Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(myNumber, share.getStringExtra(Intent.EXTRA_TEXT));
        prices(w(d));
        d.findViewById(R.id.sb_mute).performClick();
        first(d, R.id.rv_packages).findViewById(R.id.tv_buy).performClick();
        d.onProductPurchased("outbound_100", purchase("outbound_100", bought("outbound_100")));
        toast("Outbound plan updated");
        assertEquals("100 Minutes", text(first(d, R.id.rv_my_outbound_plan), R.id.tv_name));
        assertTrue("pending mute kept", d.<SwitchButton>findViewById(R.id.sb_mute).isChecked());
        d.findViewById(R.id.v_edit).performClick();
        shown().<TextView>findViewById(R.id.et_content).setText("Work");
        shown().findViewById(R.id.tv_confirm).performClick();
        assertEquals("Work", text(w(d), R.id.tv_num_name));
        d.findViewById(R.id.sb_underline).performClick();
        // After the rename and both toggles the server nickname is still empty: edits are sent
        // only when Back is pressed, which then stores the name and both flags as true.
        assertEquals("sent on Back only", "", server.ownedNumber(myNumber).getString("nickname"));
        d.onBackPressed();
        toast("Updated");
        assertTrue(d.isFinishing());
        JSONObject n = server.ownedNumber(myNumber);
        assertEquals("Work true true", n.getString("nickname") + " " + n.get("muteFlag") + " " + n.get("ariplaneModeFlag"));
    }

    /**
     * The first load fails with "Busy", and saving before any successful load is refused with a
     * refresh hint. After a pull-to-refresh, the code comes from the device country (1), so
     * 2025550123 saves as 12025550123 with ISO US. Picking the United Kingdom sets code 44;
     * turning the switch on and saving 7700900123 stores 44 + 7700900123 = 447700900123 with GB.
     */
    @Test
    public void callForwardingSavesOnlyAfterLoading() {
        NumberDetailsActivity d = details();
        server.failNext("phoneNumber/getTransferNumber/", -1, "Busy");
        d.findViewById(R.id.ll_forwarding).performClick();
        CallForwardingActivity f = AppFlow.next(CallForwardingActivity.class, 3000);
        toast("Busy");
        TextView et = f.findViewById(R.id.et_number);
        et.setText("7700900123");
        f.findViewById(R.id.tv_title_tool).performClick();
        toast("No data, pull down to refresh");
        f.<SmartRefreshLayout>findViewById(R.id.smartRefreshLayout).autoRefresh();
        AppFlow.waitFor("loaded", () -> et.length() == 0, 5000);
        // No forwarding yet: the country shown (the device's) is the one saved.
        assertEquals("1", text(w(f), R.id.tv_code));
        et.setText("2025550123");
        f.findViewById(R.id.tv_title_tool).performClick();
        toast("Updated");
        assertEquals("12025550123 US", server.ownedNumber(myNumber).get("transferNumber") + " " + server.ownedNumber(myNumber).get("transferIso"));
        // Cleared so the next wait for "Updated" needs a new toast, not the one just shown.
        ShadowToast.reset();
        f.findViewById(R.id.tv_code).performClick();
        CountryChoiceActivity c = AppFlow.next(CountryChoiceActivity.class, 3000);
        c.<TextView>findViewById(R.id.et_search).setText("United Kingdom");
        first(c, R.id.rv_country).performClick();
        // The picker's result code and intent are handed to the forwarding screen explicitly with
        // receiveResult, as if the picker had returned.
        shadowOf(f).receiveResult(new Intent(f, CountryChoiceActivity.class), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals("44", text(w(f), R.id.tv_code));
        f.findViewById(R.id.sb_call_forwarding).performClick();
        et.setText("7700900123");
        f.findViewById(R.id.tv_title_tool).performClick();
        toast("Updated");
        JSONObject n = server.ownedNumber(myNumber);
        assertEquals("true 447700900123 GB", n.get("openTransfer") + " " + n.get("transferNumber") + " " + n.get("transferIso"));
    }

    /**
     * Confirming a custom greeting with nothing recorded, or while recording, shows a toast.
     * Recording stops by itself after 30 s. Play fails while the file is missing, then plays a 3 s
     * file. Saving with the switch on stores openVoiceMail true, defaultVoiceMail false and a
     * greeting path. Reopening shows the saved state, and playing fetches the server's greeting.
     */
    @Test
    public void voicemailGreetingRecordPlayUploadAndSwitch() throws Exception {
        NumberDetailsActivity d = details();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        d.findViewById(R.id.ll_voice_mail).performClick();
        VoiceMailActivity v = AppFlow.next(VoiceMailActivity.class, 3000);
        v.findViewById(R.id.tv_custom).performClick();
        v.findViewById(R.id.tv_confirm).performClick();
        assertEquals("No voicemail recorded", ShadowToast.getTextOfLatestToast());
        v.findViewById(R.id.tv_record).performClick();
        assertEquals("Stop", text(w(v), R.id.tv_record));
        v.findViewById(R.id.tv_confirm).performClick();
        assertEquals(v.getString(R.string.str_recording), ShadowToast.getTextOfLatestToast());
        // Recording stops by itself after 30 s; the test writes the microphone's file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("Record", text(w(v), R.id.tv_record));
        // The microphone's file is not there yet: nothing plays.
        String recorded = FileUtils.getVoiceMailPath() + "/" + myNumber + "voicemail.mp3";
        // The registered exception makes the media player's data source for this path fail as a
        // missing file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(recorded), new FileNotFoundException(recorded));
        v.findViewById(R.id.tv_player).performClick();
        assertEquals("No voicemail recorded Play", ShadowToast.getTextOfLatestToast() + " " + text(w(v), R.id.tv_player));
        // Drops that exception so the file written next can be prepared and played.
        ShadowMediaPlayer.resetStaticState();
        Files.write(new File(FileUtils.getVoiceMailPath(), myNumber + "voicemail.mp3").toPath(), new byte[]{1, 2, 3});
        // Every source reports a 3000 ms duration, which the screen shows as 00:03.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        v.findViewById(R.id.tv_player).performClick();
        assertEquals("00:03 Stop", text(w(v), R.id.tv_time) + " " + text(w(v), R.id.tv_player));
        // Stopped, then a new recording: only its countdown shows.
        v.findViewById(R.id.tv_player).performClick();
        v.findViewById(R.id.tv_record).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // 1.5 s into a 30 s countdown reads 00:28 or 00:29 depending on rounding; the message
        // argument shows the actual text on failure.
        assertTrue(text(w(v), R.id.tv_time), text(w(v), R.id.tv_time).matches("00:2[89]"));
        v.findViewById(R.id.tv_record).performClick();
        v.findViewById(R.id.tv_player).performClick();
        // 4 s outlasts the 3 s clip, so playback has completed and the button is back to Play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Play", text(w(v), R.id.tv_player));
        v.findViewById(R.id.sb_voice_mail).performClick();
        v.findViewById(R.id.tv_confirm).performClick();
        toast("Set up successfully");
        JSONObject n = server.ownedNumber(myNumber);
        assertEquals("true false", n.get("openVoiceMail") + " " + n.get("defaultVoiceMail"));
        assertTrue(n.getString("voiceMailGreet").contains("voicemail.mp3"));
        // Reopened from the same details screen: the saved setting shows, and the server's greeting is kept and played.
        AppFlow.waitFor("saved row", () -> AlternateNumberManager.INSTANCE.findDBMyNumberByPhoneNumberOrNull(myNumber).getOpenVoiceMail(), 5000);
        d.findViewById(R.id.ll_voice_mail).performClick();
        VoiceMailActivity again = AppFlow.next(VoiceMailActivity.class, 3000);
        assertTrue(again.<SwitchButton>findViewById(R.id.sb_voice_mail).isChecked() && again.findViewById(R.id.tv_custom).isSelected());
        ShadowToast.reset();
        again.findViewById(R.id.tv_confirm).performClick();
        toast("Set up successfully");
        assertEquals("true false", server.ownedNumber(myNumber).get("openVoiceMail") + " " + server.ownedNumber(myNumber).get("defaultVoiceMail"));
        again.findViewById(R.id.tv_player).performClick();
        AppFlow.waitFor("greeting fetched", () -> "Stop".equals(text(w(again), R.id.tv_player)), 5000);
        // The greeting fetched from the server is written as voice_mail.wav and holds the same
        // three bytes uploaded earlier.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(FileUtils.getVoiceMailPath(), myNumber + "voice_mail.wav").toPath()));
    }
}
