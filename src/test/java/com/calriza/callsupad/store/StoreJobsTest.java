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
import com.calriza.callsupad.AppFlow;
import com.calriza.callsupad.R;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.ui.activity.GuideLoginActivity;
import com.calriza.callsupad.ui.activity.MainActivity;
import com.calriza.callsupad.ui.activity.SplashActivity;
import com.calriza.callsupad.ui.fragment.StoreCreditsFragment;
import com.calriza.callsupad.ui.fragment.StoreFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    private BackendServer server;
    private MainActivity main;
    private String sip;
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

    /** A new user on the main screen with the store tab open. */
    private void start() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppFlow.startServices();
        GuideLoginActivity guide = AppFlow.next(GuideLoginActivity.class, 20000);
        sip = AccountManage.getInstance().getSavedAccount().getSip();
        guide.findViewById(R.id.tv_buy_credits).performClick();
        main = AppFlow.next(MainActivity.class, 5000);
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
        start();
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
        System.out.println("[screen] " + AppFlow.texts(main.getWindow().getDecorView()));
    }
}
