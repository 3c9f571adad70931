package com.calriza.callsupad.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.calriza.callsupad.AppFlow;
import com.calriza.callsupad.Constants;
import com.calriza.callsupad.R;
import com.calriza.callsupad.bean.AccountBean;
import com.calriza.callsupad.bean.ResponseBean;
import com.calriza.callsupad.bean.res.ResBCNumberBean;
import com.calriza.callsupad.bean.res.ResBuildOrderBean;
import com.calriza.callsupad.bean.res.ResNumFunctionBean;
import com.calriza.callsupad.bean.res.ResVerifyOrderBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.custom.DialogNotice;
import com.calriza.callsupad.db.DBMyNumberBean;
import com.calriza.callsupad.helper.Back;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.manager.AlternateNumberManager;
import com.calriza.callsupad.manager.FunctionManage;
import com.calriza.callsupad.netty.ConnectionClient;
import com.calriza.callsupad.ui.activity.GuideLoginActivity;
import com.calriza.callsupad.ui.activity.MainActivity;
import com.calriza.callsupad.ui.activity.SplashActivity;
import com.calriza.callsupad.utils.SPUtils;
import com.google.firebase.installations.FirebaseInstallations;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

/** The HTTP API jobs through the app's own request layer, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class ApiJobsTest {
    /**
     * Read for what the app sent (points, push token, lists) and written to seed state before the
     * app runs.
     */
    private BackendServer server;
    private NetRequestContract api;

    @Before
    public void setUp() {
        server = AppFlow.server();
        api = NetRequestContract.getInstance();
    }

    @After
    public void tearDown() {
        // Removes the notices this test added so they do not carry over to a test that gets the
        // same server from AppFlow.
        server.clearNotices();
    }

    /** A Back that keeps the reply for the test thread. */
    static class Got<T> extends Back<T> {
        /**
         * Released by the first onBack; a later onBack overwrites bean, but the latch stays at
         * zero.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * onBack can run on a thread other than the test's, so the reply is published through a
         * volatile field.
         */
        private volatile ResponseBean<T> bean;

        @Override
        public void onBack(ResponseBean<T> backBean) {
            bean = backBean;
            done.countDown();
        }

        /**
         * Fails the test if no reply comes within 15 seconds; since the latch stays released,
         * repeated calls return at once with the same bean.
         */
        ResponseBean<T> get() throws InterruptedException {
            assertTrue("no reply", done.await(15, TimeUnit.SECONDS));
            return bean;
        }

        /**
         * Requires code 0 and uses the reply's msg as the failure text, so a refused request shows
         * the server's reason.
         */
        T ok() throws InterruptedException {
            ResponseBean<T> b = get();
            assertEquals(b.getMsg(), 0, b.getCode());
            return b.data;
        }
    }

    private static AccountManage accounts() {
        return AccountManage.getInstance();
    }

    /** Signs up through the app's request and saves the account, as the splash screen does. */
    private AccountBean signUp() throws InterruptedException {
        // The trailing {} makes an anonymous subclass, which keeps the type argument readable at
        // runtime through its generic superclass.
        Got<AccountBean> up = new Got<AccountBean>() {};
        api.reqSignUp(up);
        AccountBean account = up.ok();
        // Saved so that later requests and getSavedAccount work with this account, as after a real
        // first launch.
        accounts().updateAccount(account);
        return account;
    }

    /** First launch up to the guide screen: signed up, ad data saved, connection service running. */
    private static GuideLoginActivity launch() {
        // setup() runs the splash through create, start and resume, and that is what starts the
        // sign-up.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Services start before ConnectionClient.getInstance() below, which binds to them.
        AppFlow.startServices();
        // It binds the service once per process: here, after the service is up.
        ConnectionClient.getInstance();
        // Waits up to 20 seconds for the splash to start the guide and returns that activity.
        return AppFlow.next(GuideLoginActivity.class, 20000);
    }

    /** The guide's way into the main screen. */
    private static ActivityController<MainActivity> enterMain(GuideLoginActivity guide) {
        // On the guide this click leads to the main screen.
        guide.findViewById(R.id.tv_buy_credits).performClick();
        // A one-element array so the lambda can hand out the intent it finds.
        Intent[] found = new Intent[1];
        AppFlow.waitFor("main screen", () -> {
            Intent i;
            // Drains every started intent on each poll and keeps the last one aimed at
            // MainActivity, so intents for other screens do not end the wait.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) found[0] = i;
            }
            return found[0] != null;
        }, 5000);
        // Built from the started intent so MainActivity gets whatever extras the guide put on it.
        return Robolectric.buildActivity(MainActivity.class, found[0]).setup();
    }

    @Test
    public void launchSignsUpFirstAndSignsInWithTheSavedAccountLater() throws Exception {
        // A fresh install: the splash signs up and saves the account before moving on to the
        // guide.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppFlow.next(GuideLoginActivity.class, 20000);
        AccountBean first = accounts().getSavedAccount();
        assertNotNull(first);
        assertFalse(first.getSip().isEmpty());
        assertFalse(first.getPassword().isEmpty());
        // The saved account carries the TCP port of the server's connection endpoint, as a string.
        assertEquals(String.valueOf(server.tcpPort()), first.getImTcpPort());
        assertEquals(0, server.points(first.getSip()));

        // A later launch signs in with the saved sip and password; the reply replaces the saved account.
        AccountBean stale = accounts().getSavedAccount();
        // Marks the token so the wait below can tell when the sign-in reply has overwritten the
        // saved account.
        stale.setToken("stale");
        accounts().updateAccount(stale);
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppFlow.waitFor("sign-in", () -> !"stale".equals(accounts().getSavedAccount().getToken()), 15000);
        assertEquals(first.getSip(), accounts().getSavedAccount().getSip());
        // Signing in again returns the same token the sign-up gave.
        assertEquals(first.getToken(), accounts().getSavedAccount().getToken());
        AppFlow.next(GuideLoginActivity.class, 15000);

        // A refused sign-in still goes on with the saved account.
        stale.setToken(first.getToken());
        // The server refuses this password, yet the splash must still reach the guide.
        stale.setPassword("wrong-password");
        accounts().updateAccount(stale);
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppFlow.next(GuideLoginActivity.class, 15000);
        // A refused sign-in leaves the saved account as it was, wrong password included.
        assertEquals("wrong-password", accounts().getSavedAccount().getPassword());
    }

    @Test
    public void mainScreenRefreshesAccountShowsNewNoticesOnlyAndSendsThePushToken() throws Exception {
        GuideLoginActivity guide = launch();
        AccountBean account = accounts().getSavedAccount();
        // Changed on another device: the refresh brings the new password, which the next sign-in needs.
        Got<Object> changed = new Got<Object>() {};
        api.reqChangePwd(account.getPassword(), "newSecret42", changed);
        changed.ok();
        // Granted only on the server after the account was saved, so the 50 below can only come
        // from the main screen's refresh.
        server.grantPoints(account.getSip(), 50);
        server.addNotice("Welcome", "Calls to Canada are cheaper today");
        ActivityController<MainActivity> main = enterMain(guide);

        AppFlow.waitFor("account refresh", () -> "newSecret42".equals(accounts().getSavedAccount().getPassword()), 15000);
        assertEquals(50, accounts().getSavedAccount().getTotalPoints());
        // The refresh replaces password and points but keeps the token.
        assertEquals(account.getToken(), accounts().getSavedAccount().getToken());
        AppFlow.waitFor("notice", () -> ShadowDialog.getLatestDialog() instanceof DialogNotice, 15000);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Calls to Canada are cheaper today"));
        // The notice cursor is stored under key_last_req_notice once the notices have been
        // fetched.
        AppFlow.waitFor("cursor", () -> !SPUtils.getString("key_last_req_notice").isEmpty(), 5000);
        String token = FirebaseInstallations.getInstance().getToken(false).getResult().getToken();
        // The main screen sends the Firebase installation token, which the server records against
        // the sip.
        AppFlow.waitFor("push token", () -> token.equals(server.fcmToken(account.getSip())), 5000);
        // Lets pending requests finish so the cursor read next is the final one.
        AppFlow.idle(1000);

        // The next refresh sends the saved cursor and gets only what came after it.
        String cursor = SPUtils.getString("key_last_req_notice");
        // Kept so the wait below notices a new dialog rather than the first one.
        Dialog before = ShadowDialog.getLatestDialog();
        server.addNotice("Update", "Voicemail greetings are here");
        // Pause then resume makes the main screen refresh again.
        main.pause().resume();
        AppFlow.waitFor("second notice", () -> ShadowDialog.getLatestDialog() != before, 15000);
        String shown = texts(ShadowDialog.getLatestDialog());
        assertTrue(shown, shown.contains("Voicemail greetings are here"));
        // The first notice must not come back, because the request sent the cursor.
        assertFalse(shown, shown.contains("Calls to Canada"));
        AppFlow.waitFor("cursor moves", () -> !cursor.equals(SPUtils.getString("key_last_req_notice")), 5000);
    }

    @Test
    public void mainScreenSyncsBlockedAndMutedNumbersAndTheOwnedNumbers() throws Exception {
        GuideLoginActivity guide = launch();
        Got<List<ResBCNumberBean>> forSale = new Got<List<ResBCNumberBean>>() {};
        // Numbers for sale in GB, page 1; the first one is bought below.
        api.reqNumber("GB", "", "", "", 1, forSale);
        ResBCNumberBean number = forSale.ok().get(0);
        Got<ResBuildOrderBean> order = new Got<ResBuildOrderBean>() {};
        // A one-month order for that number; the order type comes from Constants.OrderType.NUMBER.
        api.reqBuildOrder(4.99, "$4.99", "USD", "number_1_month", Constants.OrderType.NUMBER.getStatus(),
                number.getNumber(), number.getIso(), "1", "1 Month", order);
        ResBuildOrderBean built = order.ok();
        Got<ResVerifyOrderBean> verified = new Got<ResVerifyOrderBean>() {};
        // server.payOrder supplies, for this order number, the value the verify request sends
        // along with the product id.
        api.reqVerifyOrder(built.getProductId(), built.getOrderNo(), server.payOrder(built.getOrderNo()),
                Constants.environment, "GPA.1", verified);
        verified.ok();
        // What another install of this account set: one blocked and one muted number.
        Got<String> block = new Got<String>() {};
        // Type 1 is the block list and type 2 the mute list, as listOn(1) and listOn(2) read them
        // back; numbers are sent without a plus, while the app's lookups take one.
        api.reqSetFunctionNum(1, 1, 0, "447700900123", block);
        block.ok();
        Got<String> mute = new Got<String>() {};
        api.reqSetFunctionNum(2, 1, 0, "4915112345678", mute);
        mute.ok();

        enterMain(guide);
        AppFlow.waitFor("blocked", () -> FunctionManage.getInstance().isBlackByRealNumber("+447700900123"), 15000);
        AppFlow.waitFor("muted", () -> FunctionManage.getInstance().isMuteByRealNumber("+4915112345678"), 15000);
        // The muted number must not land on the block list.
        assertFalse(FunctionManage.getInstance().isBlackByRealNumber("+4915112345678"));
        AppFlow.waitFor("owned number", () -> !AlternateNumberManager.INSTANCE.findAll().isEmpty(), 15000);
        DBMyNumberBean owned = AlternateNumberManager.INSTANCE.findAll().get(0);
        assertEquals(number.getNumber(), owned.getPhoneNumber());
        assertEquals("GB", owned.getIso());
        // numberId holds the local row id as a string.
        assertEquals(String.valueOf(owned.getId()), owned.getNumberId());
        assertFalse(owned.getValidDate().isEmpty());
        // Lets the sync's re-sends finish before the server's lists are read.
        AppFlow.idle(1000);

        // The sync sends each entry back; the server's lists stay as they were.
        assertEquals("[447700900123]", listOn(1));
        assertEquals("[4915112345678]", listOn(2));
    }

    /**
     * Joins the server's numbers for one list type in reply order, e.g. one entry gives
     * "[447700900123]" and an empty list gives "[]".
     */
    private String listOn(int type) throws InterruptedException {
        Got<List<ResNumFunctionBean>> got = new Got<List<ResNumFunctionBean>>() {};
        api.reqFunctionNum(type, got);
        StringBuilder sb = new StringBuilder();
        for (ResNumFunctionBean b : got.ok()) sb.append(sb.length() == 0 ? "" : ",").append(b.getPhoneNumber());
        return "[" + sb + "]";
    }

    @Test
    public void fifthAndTenthAdClickEarnTheExtraBonusOnce() throws Exception {
        AccountBean account = signUp();
        // Eleven clicks: nothing by the fourth, 20 points at the fifth, 40 more at the tenth (20 +
        // 40 = 60), and nothing more at the eleventh.
        for (int click = 1; click <= 11; click++) {
            // What the ad helpers do on a click.
            api.reqClickAd("native", "admob", "ca-app-pub-3940256099942544/2247696110", "account", null);
            // The client-side click count that decides when the extra bonus is asked for.
            accounts().clickAdExtraBonus();
            if (click == 4) {
                AppFlow.idle(500);
                assertEquals(0, accounts().getSavedAccount().getTotalPoints());
            } else if (click == 5) {
                AppFlow.waitFor("click5 bonus", () -> accounts().getSavedAccount().getTotalPoints() == 20, 15000);
            } else if (click == 10) {
                AppFlow.waitFor("click10 bonus", () -> accounts().getSavedAccount().getTotalPoints() == 60, 15000);
            } else {
                AppFlow.idle(100);
            }
        }
        AppFlow.idle(500);
        // The server also holds 60, so each bonus was credited only once.
        assertEquals(60, server.points(account.getSip()));
        assertEquals(60, accounts().getSavedAccount().getTotalPoints());
    }

    @Test
    public void replyWithoutTheEnvelopeAndNetworkFailureReachTheCallbackAsNetworkErrors() throws Exception {
        String networkError = RuntimeEnvironment.getApplication().getString(R.string.str_network_connection_error);
        // Saved so the finally block can put back the API address the other tests use.
        String saved = System.getProperty("callsupad.api");
        // Held in an array so the handler always sends the current body, which the loop below
        // changes.
        final String[] body = {"<html><body>502 Bad Gateway</body></html>"};
        // Port 0 on loopback picks a free port; the handler below answers every path.
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", ex -> {
            byte[] b = body[0].getBytes(StandardCharsets.UTF_8);
            // Status 502 with the body length set, so the client reads a complete body.
            ex.sendResponseHeaders(502, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        proxy.start();
        try {
            System.setProperty("callsupad.api", "http://127.0.0.1:" + proxy.getAddress().getPort());
            // An HTML error page and JSON whose data field cannot be decrypted: both must become
            // code -10010 with the network-error text and no data.
            for (String reply : new String[]{body[0], "{\"data\":\"not an AES text\"}"}) {
                body[0] = reply;
                Got<AccountBean> got = new Got<AccountBean>() {};
                api.reqSignUp(got);
                ResponseBean<AccountBean> r = got.get();
                assertEquals(reply, -10010, r.getCode());
                assertEquals(networkError, r.getMsg());
                assertNull(r.data);
            }
            int closed;
            // Binds a free port and closes it at once, so the next request finds nothing listening
            // there.
            try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                closed = s.getLocalPort();
            }
            System.setProperty("callsupad.api", "http://127.0.0.1:" + closed);
            Got<AccountBean> got = new Got<AccountBean>() {};
            api.reqSignUp(got);
            // get() may be called twice because the latch stays released.
            assertEquals(-10010, got.get().getCode());
            assertEquals(networkError, got.get().getMsg());
        } finally {
            System.setProperty("callsupad.api", saved);
            proxy.stop(0);
        }
    }

    /**
     * The texts of every view in the dialog's window, gathered by AppFlow.texts.
     */
    private static String texts(Dialog dialog) {
        return AppFlow.texts(dialog.getWindow().getDecorView());
    }
}
