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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    private BackendServer server;
    private MainActivity main;
    private ActivityController<MainActivity> mainScreen;
    private String sip, myNumber;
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
        androidx.viewpager.widget.ViewPager vp = main.findViewById(R.id.view_pager);
        System.out.println("[screen] " + other + " " + myNumber + AppFlow.texts(rv) + " children=" + rv.getChildCount() + " shown=" + rv.isShown() + " h=" + rv.getHeight() + " w=" + rv.getWidth() + " vp=" + vp.getCurrentItem() + " pw=" + page.getWidth() + " ph=" + page.getHeight() + " attached=" + rv.isAttachedToWindow());
        assertTrue(AppFlow.texts(rv).contains("+" + other));
        tap(rv, "+" + myNumber);
        assertEquals("+" + myNumber, text(AppFlow.next(NumberDetailsActivity.class, 3000).getWindow().getDecorView(), R.id.tv_number));
        page.findViewById(R.id.tv_buy_number).performClick();
        AppFlow.next(BCCountryActivity.class, 3000);
    }

    @Test
    public void buySecondNumber() {
        playStore();
        start(false);
        tap(main.getWindow().getDecorView(), "Numbers");
        View page = child(StoreNumberFragment.class).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_no_number).getVisibility());
        main.findViewById(R.id.tv_s_card).performClick();
        BCCountryActivity countries = AppFlow.next(BCCountryActivity.class, 3000);
        View us = first(countries, R.id.rv_country);
        assertEquals("United States", text(us, R.id.tv_name));
        us.performClick();
        ChooseStateActivity states = AppFlow.next(ChooseStateActivity.class, 3000);
        View state = first(states, R.id.rv_state);
        assertEquals("California", text(state, R.id.tv_name));
        state.performClick();
        BCNumberActivity numbers = AppFlow.next(BCNumberActivity.class, 3000);
        View row = first(numbers, R.id.rv_number);
        String number = text(row, R.id.tv_number).substring(1);
        row.performClick();
        BCPlanActivity plan = AppFlow.next(BCPlanActivity.class, 3000);
        AppFlow.waitFor("Play prices", () -> AppFlow.texts(plan.getWindow().getDecorView()).contains("$1.99"), 5000);
        assertEquals("+" + number, text(plan.getWindow().getDecorView(), R.id.tv_number));
        // The plan screen holds the number for 15 minutes, then closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertFalse(plan.isFinishing());
        assertTrue(text(plan.getWindow().getDecorView(), R.id.tv_time_out).matches("0[01]:\\d\\d left"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(plan.isFinishing());
        row.performClick();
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
        assertTrue(again.isFinishing() && numbers.isFinishing() && states.isFinishing() && countries.isFinishing());
        AppFlow.idle(200);
        assertTrue(AppFlow.texts(page).contains("+" + number));
    }
}
