/*
 * Drives the settings hub and the screens it opens, under Robolectric with a 1000dp-tall screen
 * qualifier. Each test runs start() to reach the main screen as a new user, then opens settings
 * from a tab header. click() drains the application's queue of started intents, so each assertion
 * sees only what one click started. The block and mute tests call FunctionManage and then compare
 * its local flags with the server's per-account lists, including changes made only on the server.
 * Other tests cover language switching, the web pages, rate lists, incoming-call filtering and
 * feedback.
 */
package com.calriza.callsupad.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.calriza.callsupad.App;
import com.calriza.callsupad.AppFlow;
import com.calriza.callsupad.Peer;
import com.calriza.callsupad.Constants;
import com.calriza.callsupad.R;
import com.calriza.callsupad.db.DBRateBean;
import com.calriza.callsupad.domain.message.ui.MessageListFragment;
import com.calriza.callsupad.domain.rate.ui.IsoCallRateActivity;
import com.calriza.callsupad.domain.rate.ui.RateCallFragmentV2;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.manager.FunctionManage;
import com.calriza.callsupad.manager.RateManage;
import com.calriza.callsupad.ui.activity.*;
import com.calriza.callsupad.ui.fragment.ContactsPhoneFragment;
import com.calriza.callsupad.ui.fragment.RateSmsFragment;
import com.calriza.callsupad.ui.fragment.StoreCreditsFragment;
import com.calriza.callsupad.ui.fragment.StoreFragment;
import com.calriza.callsupad.utils.LanguageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import server.BackendServer;

/** Settings hub and the screens it opens; block and mute through FunctionManage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SettingsJobsTest {
    /**
     * Shared with the test; numberList, points and feedback report what the app sent.
     */
    private BackendServer server;
    /**
     * Set by start(); tab() and the recharge check read it.
     */
    private MainActivity main;
    /**
     * The signed-up account's sip, which keys the server's per-account lists.
     */
    private String sip;

    @Before
    public void setUp() {
        server = AppFlow.server();
    }

    /** A new user on the main screen. */
    private void start() {
        // Same path as a first launch: sign-up on the splash, services, then the guide.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppFlow.startServices();
        GuideLoginActivity guide = AppFlow.next(GuideLoginActivity.class, 20000);
        sip = AccountManage.getInstance().getSavedAccount().getSip();
        // This click leads from the guide to the main screen.
        guide.findViewById(R.id.tv_buy_credits).performClick();
        main = AppFlow.next(MainActivity.class, 5000);
        // Lets the main screen's first requests and layout settle before a test reads it.
        AppFlow.idle(500);
    }

    /**
     * Clicks a bottom-bar item and returns the root view of the first attached fragment of the
     * given type; it throws AssertionError if none is attached yet.
     */
    private View tab(int item, Class<? extends Fragment> type) {
        main.findViewById(item).performClick();
        AppFlow.idle(200);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** Settings as the contacts header opens it. */
    private SettingActivity settings() {
        // The avatar in the contacts tab header opens settings.
        tab(R.id.navigation_bar_item0, ContactsPhoneFragment.class).findViewById(R.id.iv_avatar).performClick();
        return AppFlow.next(SettingActivity.class, 3000);
    }

    /** Clicks the view and returns the last activity intent it started. */
    private static Intent click(View v) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The queue was drained just above, so only intents from this click are counted.
        v.performClick();
        AppFlow.idle(100);
        Intent last = null;
        // Keeps the last intent started; null when the click started nothing.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    private static String target(Intent i) {
        // Null for a missing intent or one without an explicit component, such as the share
        // chooser.
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }

    private static String str(int id) {
        return App.getInstance().getString(id);
    }

    /**
     * Checks that a chooser wraps a plain-text ACTION_SEND whose text begins with an https link.
     */
    private static void assertShares(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://"));
    }

    @Test
    public void hubOpensFromEveryHeader_showsAccount_rowsOpenScreens_rechargeAndInvite() {
        start();
        // The messages header, the store credits and the contacts header (via settings()) each
        // open the same hub.
        View messages = tab(R.id.navigation_bar_item2, MessageListFragment.class);
        assertEquals(SettingActivity.class.getName(), target(click(messages.findViewById(R.id.iv_avatar))));
        View store = tab(R.id.navigation_bar_item3, StoreFragment.class);
        assertEquals(SettingActivity.class.getName(), target(click(store.findViewById(R.id.tv_credits))));
        // The store's invite button shares a link.
        assertShares(click(store.findViewById(R.id.tv_invite)));

        SettingActivity s = settings();
        // The header shows the account's sip with a "UID:" prefix.
        assertEquals("UID:" + sip, ((TextView) s.findViewById(R.id.tv_sip)).getText().toString());
        // The credit count matches what the server holds for this sip.
        assertEquals(String.valueOf(server.points(sip)), ((TextView) s.findViewById(R.id.tv_credits)).getText().toString());
        assertNotNull(((android.widget.ImageView) s.findViewById(R.id.iv_avatar)).getDrawable());
        // Each row's view id paired with the activity its click must start; terms and privacy both
        // open ProtocolActivity.
        Object[][] rows = {{R.id.tv_call, CallSettingActivity.class}, {R.id.tv_chat, ChatSettingActivity.class},
                {R.id.tv_language, LanguageActivity.class}, {R.id.tv_recordings, RecordingActivity.class},
                {R.id.tv_blocked, BlockedActivity.class}, {R.id.tv_view_rates, ViewRatesActivity.class},
                {R.id.tv_terms, ProtocolActivity.class}, {R.id.tv_privacy, ProtocolActivity.class},
                {R.id.tv_feedback, FeedbackActivity.class}, {R.id.tv_about, AboutActivity.class},
                {R.id.tv_order, OrderRecordActivity.class}};
        for (Object[] r : rows) assertEquals(((Class<?>) r[1]).getName(), target(click(s.findViewById((Integer) r[0]))));
        assertShares(click(s.findViewById(R.id.tv_invite)));
        // Starting the row screens leaves the hub open.
        assertFalse(s.isFinishing());

        // Recharge from the contacts tab: the main screen turns to the store's credits tab and settings close.
        s.findViewById(R.id.tv_recharge).performClick();
        AppFlow.idle(200);
        assertTrue(s.isFinishing());
        // Index 4 of the main pager is the store, and the store's own pager is on its first tab.
        assertEquals(4, ((ViewPager) main.findViewById(R.id.no_scrollview_pager)).getCurrentItem());
        assertEquals(0, ((ViewPager) store.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void callChatSettingsAndAboutOpenAsWritten() {
        start();
        SettingActivity s = settings();
        s.findViewById(R.id.tv_call).performClick();
        // Each screen's texts include its title, taken from the string resources.
        assertTrue(AppFlow.texts(AppFlow.next(CallSettingActivity.class, 3000).getWindow().getDecorView()).contains(str(R.string.lb_call_setting)));
        s.findViewById(R.id.tv_chat).performClick();
        assertTrue(AppFlow.texts(AppFlow.next(ChatSettingActivity.class, 3000).getWindow().getDecorView()).contains(str(R.string.lb_chat_setting)));
        s.findViewById(R.id.tv_about).performClick();
        AboutActivity about = AppFlow.next(AboutActivity.class, 3000);
        // The version the code states (the start screen and every request carry 1.1.7).
        assertEquals(String.format(str(R.string.str_version), "1.1.7"), ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void languageListsResourceLocales_choiceIsStoredAndAppliedNowAndAtNextStart() {
        start();
        settings().findViewById(R.id.tv_language).performClick();
        LanguageActivity screen = AppFlow.next(LanguageActivity.class, 3000);
        // The language list is built from this resource array; the test needs it to contain
        // "zh-CN".
        String[] tags = screen.getResources().getStringArray(R.array.scr_language_tags);
        RecyclerView list = screen.findViewById(R.id.rv_language);
        AppFlow.idle(200);
        assertEquals(tags.length, list.getAdapter().getItemCount());
        int zh = java.util.Arrays.asList(tags).indexOf("zh-CN");
        Locale chosen = Locale.forLanguageTag(tags[zh]);
        // A row shows the locale's name in that locale; replace drops the separators AppFlow.texts
        // puts between texts.
        assertEquals(chosen.getDisplayName(chosen), AppFlow.texts(list.getChildAt(zh)).replace("| ", ""));
        // The chosen locale must differ from the current one, or the checks below would pass
        // without any change.
        assertNotEquals(chosen, Locale.getDefault());

        // Choosing a row restarts the main screen with a cleared task.
        Intent again = click(list.getChildAt(zh));
        assertEquals(MainActivity.class.getName(), target(again));
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(chosen, Locale.getDefault());
        assertEquals(chosen, App.getInstance().getResources().getConfiguration().getLocales().get(0));
        // The stored choice is Locale.toString(), e.g. "zh_CN".
        assertEquals(chosen.toString(), LanguageUtils.getCurrentLocaleStr());
        // The reopened main screen shows the translated texts (the tab bar's labels).
        String tabs = "联系人 | 键盘 | 赚积分 | 消息";
        assertTrue(AppFlow.texts(Robolectric.buildActivity(MainActivity.class, again).setup().get().getWindow().getDecorView()).contains(tabs));

        // Next start: the process comes up in the system's language and App applies the stored choice.
        Locale.setDefault(Locale.US);
        // Resets both the default and the resources to US English, as a fresh process would start.
        App.getInstance().getResources().getConfiguration().setLocale(Locale.US);
        // Running App.onCreate again stands in for the next start; it must apply the stored
        // choice.
        App.getInstance().onCreate();
        assertEquals(chosen, Locale.getDefault());
        assertEquals(chosen, App.getInstance().getResources().getConfiguration().getLocales().get(0));
        assertTrue(AppFlow.texts(Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView()).contains(tabs));
    }

    @Test
    public void termsAndPrivacyLoadTheirPagesForTheLanguageInAWebView() {
        start();
        SettingActivity s = settings();
        s.findViewById(R.id.tv_terms).performClick();
        WebView terms = AppFlow.next(ProtocolActivity.class, 3000).findViewById(R.id.web_view);
        // The test runs in en_US, so the page URL is the one Constants builds for en_US.
        assertEquals(Constants.getAgreementUrl("en_US"), shadowOf(terms).getLastLoadedUrl());
        s.findViewById(R.id.tv_privacy).performClick();
        WebView privacy = AppFlow.next(ProtocolActivity.class, 3000).findViewById(R.id.web_view);
        assertEquals(Constants.getPrivacyUrl("en_US"), shadowOf(privacy).getLastLoadedUrl());
    }

    private static String rowTexts(RecyclerView rv) {
        // Lets the list bind its rows before their texts are read.
        AppFlow.idle(100);
        return AppFlow.texts(rv);
    }

    @Test
    public void blockedList_showsLocalAndServerBlocks_unblocks_pullRefreshes() {
        start();
        // What every block and mute switch calls.
        FunctionManage.getInstance().setBlack("+1 5550001111", true);
        FunctionManage.getInstance().setMute("+1 5550002222", true);
        // The server keeps numbers without the plus and spaces: "+1 5550001111" is stored as
        // "15550001111".
        AppFlow.waitFor("server lists", () -> server.numberList(sip, 1).contains("15550001111")
                && server.numberList(sip, 2).contains("15550002222"), 5000);
        // The muted number was sent only to the mute list.
        assertFalse(server.numberList(sip, 1).contains("15550002222"));
        // A block known only to the server; the blocked screen must fetch it.
        server.addToList(sip, 1, "447700900123");

        settings().findViewById(R.id.tv_blocked).performClick();
        BlockedActivity screen = AppFlow.next(BlockedActivity.class, 3000);
        RecyclerView rv = screen.findViewById(R.id.rv_blocked);
        // Two rows: the block set here and the one added on the server; the muted number is not
        // shown.
        AppFlow.waitFor("server list", () -> rv.getAdapter().getItemCount() == 2, 5000);
        assertTrue(FunctionManage.getInstance().isBlackByRealNumber("+447700900123"));
        assertTrue(FunctionManage.getInstance().isMuteByRealNumber("+15550002222"));
        // Keeps only digits and the separators so row texts can be compared in order.
        String shown = rowTexts(rv).replaceAll("[^0-9|]", "");
        assertTrue(shown, shown.contains("5550001111") && shown.contains("7700900123"));

        // Picks the row holding 5550001111: index 1 when the server's number is listed first,
        // otherwise index 0.
        rv.getChildAt(shown.indexOf("7700") < shown.indexOf("5550001111") ? 1 : 0).findViewById(R.id.tv_remove).performClick();
        // The local flag follows the server's answer, which arrives on the HTTP thread.
        AppFlow.waitFor("unblocked on server and here", () -> !server.numberList(sip, 1).contains("15550001111")
                && !FunctionManage.getInstance().isBlackByRealNumber("+15550001111"), 5000);
        // Only the server's block is left in the list.
        assertEquals(1, rv.getAdapter().getItemCount());

        server.addToList(sip, 1, "15550003333");
        // A pull starts only once the layout has settled from the last one (autoRefresh says whether it started).
        com.scwang.smart.refresh.layout.SmartRefreshLayout pull = screen.findViewById(R.id.smart_refresh_layout);
        // autoRefresh returns false while the previous refresh is still settling, so the wait
        // keeps trying until a pull starts.
        AppFlow.waitFor("pull started", pull::autoRefresh, 5000);
        AppFlow.waitFor("refreshed", () -> rv.getAdapter().getItemCount() == 2, 10000);
        assertTrue(rowTexts(rv).replaceAll("[^0-9]", "").contains("5550003333"));

        // All taken off elsewhere (after the pull's own re-sends): an empty server list empties the list here, with no toast.
        AppFlow.waitFor("emptied elsewhere", () -> {
            // Removed again on every poll, because the app's re-sends can put the numbers back
            // after a removal.
            server.removeFromList(sip, 1, "447700900123");
            server.removeFromList(sip, 1, "15550003333");
            AppFlow.idle(300);
            return server.numberList(sip, 1).isEmpty();
        }, 5000);
        // Clears earlier toasts so the last assertion sees only what the empty refresh shows.
        ShadowToast.reset();
        AppFlow.waitFor("pull started", pull::autoRefresh, 5000);
        AppFlow.waitFor("emptied", () -> rv.getAdapter().getItemCount() == 0, 10000);
        // The number added on the server is also dropped from the local flags.
        assertFalse(FunctionManage.getInstance().isBlackByRealNumber("+15550003333"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blockRules_failedSetReverts_mainScreenSyncsBothLists() {
        start();
        // The next call to the block-list path fails with code -1 and message "busy".
        server.failNext("user/setNumberBlackList/", -1, "busy");
        FunctionManage.getInstance().setBlack("+1 5550004444", true);
        // The local flag is turned back off once the server refuses the change.
        AppFlow.waitFor("reverted", () -> !FunctionManage.getInstance().isBlackByRealNumber("+15550004444")
                && ShadowToast.getTextOfLatestToast() != null, 5000);
        // The toast is the fixed failure text followed by the server's message.
        assertEquals(str(R.string.str_fail_set_black) + "busy", ShadowToast.getTextOfLatestToast());
        assertFalse(server.numberList(sip, 1).contains("15550004444"));
        // The HTTP thread that toasted went on: none is left looping inside ToastUtil.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement f : stack) assertFalse(f.toString(), f.getClassName().endsWith(".ToastUtil"));

        // Blocked here, later unblocked on another device; others set there: the main screen syncs on start.
        FunctionManage.getInstance().setBlack("+1 5550007777", true);
        AppFlow.waitFor("sent", () -> server.numberList(sip, 1).contains("15550007777"), 5000);
        // Changes made only on the server, to be picked up when a new main screen starts.
        server.removeFromList(sip, 1, "15550007777");
        server.addToList(sip, 1, "15550005555");
        server.addToList(sip, 2, "15550006666");
        // A new main screen stands in for the next start and runs the sync.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppFlow.waitFor("synced", () -> FunctionManage.getInstance().isBlackByRealNumber("+15550005555")
                && FunctionManage.getInstance().isMuteByRealNumber("+15550006666"), 5000);
        // A number removed on the server is cleared here as well.
        assertFalse(FunctionManage.getInstance().isBlackByRealNumber("+15550007777"));
        // Both lists emptied elsewhere, once the sync's own re-sends have landed: the next start clears them here too.
        AppFlow.waitFor("emptied elsewhere", () -> {
            server.removeFromList(sip, 1, "15550005555");
            server.removeFromList(sip, 2, "15550006666");
            AppFlow.idle(300);
            return server.numberList(sip, 1).isEmpty() && server.numberList(sip, 2).isEmpty();
        }, 5000);
        // With both server lists empty, this start must clear both local lists.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppFlow.waitFor("cleared", () -> !FunctionManage.getInstance().isBlackByRealNumber("+15550005555")
                && !FunctionManage.getInstance().isMuteByRealNumber("+15550006666"), 5000);
    }

    @Test
    public void callsFromBlockedNumbersDoNotRing() throws Exception {
        start();
        // The incoming call needs the app's connection to the server to be up.
        AppFlow.waitFor("online", () -> server.online(sip), 15000);
        Peer peer = new Peer(server, true);
        try {
            // The peer's number with a plus, as the app's lookups take it.
            FunctionManage.getInstance().setBlack("+" + peer.number, true);
            // First round with the peer blocked, second after unblocking.
            for (boolean blocked : new boolean[]{true, false}) {
                while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
                // Returns the room that the cancel at the end of the round refers to.
                String room = peer.call(sip);
                // The app acknowledges the signal whether or not it rings.
                peer.next("sip_ringing");
                AppFlow.idle(300);
                Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (blocked) {
                    // A blocked call starts no activity; the block is then lifted for the second
                    // round.
                    assertNull(ring);
                    FunctionManage.getInstance().setBlack("+" + peer.number, false);
                } else {
                    // An unblocked call starts the incoming-call screen.
                    assertEquals(IngoingActivity.class.getName(), target(ring));
                }
                // Ends the call so the next round starts from an idle state.
                peer.signal("sip_cancel", room);
                AppFlow.idle(300);
            }
        } finally {
            // Closed even when an assertion fails, so the peer does not stay connected.
            peer.close();
        }
    }

    private static RecyclerView list(ViewRatesActivity screen, Class<?> type) {
        // The rv_rate list inside the first attached fragment of the given type, or null if none
        // is attached.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView().findViewById(R.id.rv_rate);
        return null;
    }

    @Test
    public void ratesShowDownloadedCallTableAndServerSmsList() {
        start();
        // The call rate table is downloaded after start; the screen reads it from RateManage.
        AppFlow.waitFor("rate table", () -> RateManage.getInstance().hasCallRateData(), 15000);
        settings().findViewById(R.id.tv_view_rates).performClick();
        ViewRatesActivity screen = AppFlow.next(ViewRatesActivity.class, 3000);
        AppFlow.idle(300);
        RecyclerView rv = list(screen, RateCallFragmentV2.class);
        AppFlow.waitFor("call rates", () -> rv.getAdapter().getItemCount() > 0, 5000);
        // Waits until the first row's flag image has been loaded.
        AppFlow.waitFor("flag", () -> ((android.widget.ImageView) rv.getChildAt(0).findViewById(R.id.iv_country_flag)).getDrawable() != null, 5000);
        // One row a country, A to Z, name up to the first comma, a letter over each group.
        assertEquals(7, rv.getAdapter().getItemCount());
        assertTrue(rowTexts(rv), rowTexts(rv).startsWith("| C | Canada | 2/minute | China | 3/minute | G | Germany | 4/minute | I | India"));
        View uk = null;
        for (int i = 0; i < rv.getChildCount(); i++)
            if (AppFlow.texts(rv.getChildAt(i)).contains("United Kingdom")) uk = rv.getChildAt(i);
        Intent country = click(uk);
        // The country row passes its ISO code under "iso".
        assertEquals("GB", country.getStringExtra("iso"));
        // Built from that intent so the route screen reads the same extra.
        IsoCallRateActivity routes = Robolectric.buildActivity(IsoCallRateActivity.class, country).setup().get();
        AppFlow.idle(200);
        String r = AppFlow.texts(routes.findViewById(R.id.rv_rate));
        assertTrue(r, r.contains("United Kingdom,Fixed | 3/minute") && r.contains("United Kingdom,Mobile | 6/minute"));
        // A new country at the top: after a pull each letter heads its own group only.
        DBRateBean al = new DBRateBean();
        al.setIso("AL");
        al.setNamed_route_name("Albania");
        al.setPoint("5");
        // Inserted only into the local table through RateManage, not on the server.
        RateManage.getInstance().insertCallRateData(java.util.Collections.singletonList(al));
        com.scwang.smart.refresh.layout.SmartRefreshLayout pull = ((View) rv.getParent()).findViewById(R.id.smart_refresh_layout);
        AppFlow.waitFor("pull started", pull::autoRefresh, 5000);
        // A pull rebuilds the list, which now starts with the new letter A.
        AppFlow.waitFor("refreshed", () -> rv.getAdapter().getItemCount() == 8, 5000);
        assertTrue(rowTexts(rv), rowTexts(rv).startsWith("| A | Albania | 5/minute | C | Canada | 2/minute | China | 3/minute | G | Germany"));

        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(1);
        RecyclerView srv = list(screen, RateSmsFragment.class);
        AppFlow.waitFor("sms rates", () -> srv.getAdapter().getItemCount() == 5, 5000);
        String t = rowTexts(srv);
        // SMS rows are formatted with the scr_sms_rate string around the server's value.
        assertTrue(t, t.contains("United States | " + String.format(str(R.string.scr_sms_rate), "1"))
                && t.contains("India | " + String.format(str(R.string.scr_sms_rate), "2")));
    }

    @Test
    public void feedbackCarriesItsFieldsAndIsAcknowledged() {
        start();
        settings().findViewById(R.id.tv_feedback).performClick();
        FeedbackActivity screen = AppFlow.next(FeedbackActivity.class, 3000);
        // Recorded so the empty submit can be shown to send nothing.
        int before = server.feedback().size();
        screen.findViewById(R.id.tv_submit).performClick();
        AppFlow.idle(300);
        // An empty submit shows a toast and sends no request.
        assertEquals(str(R.string.scr_feedback_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.feedback().size());

        ((EditText) screen.findViewById(R.id.et_content)).setText("  Calls sound great  ");
        // The next feedback request fails with "Try later", which is shown as a toast while the
        // screen stays open.
        server.failNext("user/feedback/", -1, "Try later");
        screen.findViewById(R.id.tv_submit).performClick();
        AppFlow.waitFor("error", () -> "Try later".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(screen.isFinishing());

        // The same submit succeeds now; the screen closes and shows the sent toast.
        screen.findViewById(R.id.tv_submit).performClick();
        AppFlow.waitFor("sent", screen::isFinishing, 5000);
        assertEquals(str(R.string.scr_feedback_sent), ShadowToast.getTextOfLatestToast());
        List<JSONObject> all = server.feedback();
        JSONObject f = all.get(all.size() - 1);
        assertEquals(sip, f.getString("sip"));
        assertEquals("Calls sound great", f.getString("content"));
        // No images were attached, so imagePaths is sent as an empty string.
        assertEquals("", f.getString("imagePaths"));
        // Package name, version name and version code are sent as strings, alongside the platform.
        assertEquals("com.calriza.callsupad", f.getString("pk"));
        assertEquals("1.1.7", f.getString("version"));
        assertEquals("25", f.getString("versionCode"));
        assertEquals("android", f.getString("platform"));
    }
}
