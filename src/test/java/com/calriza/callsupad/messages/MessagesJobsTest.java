/*
 * Robolectric UI tests for the Messages tab, run on a tall h1500dp screen so the RecyclerViews lay
 * out every row as a child, which the helpers read. Each test calls start first. start signs up a
 * new account through the splash and guide screens, grants credits, optionally buys a US number
 * and opens the tab. It then waits for the number and the TCP login. rows and bubbles turn the
 * conversation list and chat threads into short strings such as "Bea Service(1)" or "<hi >yes!".
 * menu, more, chooseNumber and shake drive long-press popups, dialogs and a shadowed
 * accelerometer. BackendServer plays every other party: peer accounts, SMS delivery and inboxes,
 * customer service and voicemail.
 */
package com.calriza.callsupad.messages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.calriza.callsupad.AppFlow;
import com.calriza.callsupad.R;
import com.calriza.callsupad.custom.DialogPlayVoiceMail;
import com.calriza.callsupad.custom.SelectCallNumDialog;
import com.calriza.callsupad.db.DBContactBean;
import com.calriza.callsupad.domain.chat.ui.ChatActivity;
import com.calriza.callsupad.domain.contact.ui.ContactInformationActivity;
import com.calriza.callsupad.manager.*;
import com.calriza.callsupad.ui.activity.*;
import com.calriza.callsupad.utils.FileUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Supplier;

import server.BackendServer;

/** Messages (main screen tab 3): conversations, their actions, new SMS, chat threads, customer service, voicemail, settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class MessagesJobsTest {
    /**
     * main is set by openTab; sip and myNumber are set by start, and myNumber stays null after
     * start(false).
     */
    private BackendServer server;
    private MainActivity main;
    private String sip, myNumber;

    @Before
    public void setUp() {
        server = AppFlow.server();
    }

    /** A new user (with credits, and a number when asked) on the main screen, tab 3 shown. */
    private void start(boolean number) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppFlow.startServices();
        GuideLoginActivity guide = AppFlow.next(GuideLoginActivity.class, 20000);
        sip = AccountManage.getInstance().getSavedAccount().getSip();
        // Credits are granted before the guide's button is tapped, so the account already holds
        // them when the main screen opens.
        server.grantPoints(sip, 50);
        if (number) myNumber = server.buyNumber(sip, "US");
        guide.findViewById(R.id.tv_buy_credits).performClick();
        openTab(AppFlow.next(MainActivity.class, 5000));
        // Only with a bought number does the test wait for it to reach the local list, so from()
        // and the number picker have exactly one entry.
        if (number) AppFlow.waitFor("my number", () -> AlternateNumberManager.INSTANCE.findAll().size() == 1, 5000);
        AppFlow.waitFor("TCP login", () -> server.online(sip), 15000);
    }

    private void openTab(MainActivity m) {
        main = m;
        // The accelerometer is added before the tab opens so the tab can register its shake
        // listener; a later test counts that listener.
        shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        main.findViewById(R.id.navigation_bar_item2).performClick();
        AppFlow.idle(500);
    }

    /** A second account owning a number of the country: {sip, number}. */
    private String[] peer(String iso) {
        // The first element of signUp's result is the new account's SIP.
        String p = server.signUp()[0];
        server.grantPoints(p, 50);
        return new String[]{p, server.buyNumber(p, iso)};
    }

    /**
     * Opens the number picker, checks it is a SelectCallNumDialog, and selects its first entry
     * with a null view.
     */
    private void chooseNumber(View screen) {
        screen.findViewById(R.id.tv_alternate_number).performClick();
        AppFlow.idle(300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SelectCallNumDialog);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_numbers)).performItemClick(null, 0, 0);
    }

    /** The conversation rows as shown: name, and "(unread)" when the badge shows. */
    private String rows() {
        // The short idle lets pending list updates lay out before children are read. A row shows
        // as its name plus "(n)" only when the unread badge is visible, for example "Service(1)".
        AppFlow.idle(300);
        RecyclerView rv = main.findViewById(R.id.rv_message);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView unread = rv.getChildAt(i).findViewById(R.id.tv_unread);
            l.add(text(rv.getChildAt(i), R.id.tv_name) + (unread.getVisibility() == View.VISIBLE ? "(" + unread.getText() + ")" : ""));
        }
        return String.join(" ", l);
    }

    /**
     * Polls up to 5 s; on timeout it compares once more with assertEquals, so the failure shows
     * expected against actual text.
     */
    private static void waitEq(String expected, Supplier<String> actual) {
        try {
            AppFlow.waitFor(expected, () -> expected.equals(actual.get()), 5000);
        } catch (AssertionError e) {
            assertEquals(expected, actual.get());
        }
    }

    /**
     * Returns the first laid-out row with that exact name; otherwise it fails with the current
     * rows in the message.
     */
    private View row(String name) {
        RecyclerView rv = main.findViewById(R.id.rv_message);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (text(rv.getChildAt(i), R.id.tv_name).equals(name)) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + rows());
    }

    /** Long-presses the row and picks the popup menu item: 0 pin, 1 more, 2 delete. */
    private void menu(String name, int item) {
        row(name).performLongClick();
        AppFlow.idle(300);
        ListView menu = null;
        // The popup sits in its own window outside the activity's views, so every window root is
        // searched and the last ListView found is used.
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String n : wm.getViewRootNames()) {
            ListView found = find(wm.getRootView(n));
            if (found != null) menu = found;
        }
        // The adapter supplies the item id for the chosen position, like a real tap.
        menu.performItemClick(null, item, menu.getItemIdAtPosition(item));
        AppFlow.idle(300);
    }

    /**
     * Opens the "more" entry of the row's menu, then taps the given view in the dialog it shows.
     */
    private void more(String name, int id) {
        menu(name, 1);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppFlow.idle(300);
    }

    /**
     * Depth-first search that returns v itself when it is a ListView, never looks inside a
     * ListView, and returns the first one found below a group, or null.
     */
    private static ListView find(View v) {
        for (int i = 0; v instanceof ViewGroup && !(v instanceof ListView) && i < ((ViewGroup) v).getChildCount(); i++) {
            if (find(((ViewGroup) v).getChildAt(i)) != null) return find(((ViewGroup) v).getChildAt(i));
        }
        return v instanceof ListView ? (ListView) v : null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The "send from" row's text for the account's one number. */
    private String from() {
        // Only meaningful after start(true), since it formats myNumber into the "from" string.
        return String.format(str(R.string.str_from_number), myNumber);
    }

    private String str(int id) {
        return main.getString(id);
    }

    private void shake() {
        SensorManager sm = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        // A strong x-axis reading with gravity on z; the idle afterwards gives the tab time to
        // react before rows are read.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{40f, 0f, 9.8f}).build());
        AppFlow.idle(1100);
    }

    /** The bubbles of a thread, in order; a failed send ends with "!". */
    private static String bubbles(View screen, int listId) {
        AppFlow.idle(300);
        RecyclerView rv = screen.findViewById(listId);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            // A row counts as outgoing when tv_out is visible and takes its text from there,
            // otherwise from tv_in; a visible tv_fail adds "!".
            boolean out = r.findViewById(R.id.tv_out).getVisibility() == View.VISIBLE;
            l.add((out ? ">" : "<") + text(r, out ? R.id.tv_out : R.id.tv_in) + (r.findViewById(R.id.tv_fail).getVisibility() == View.VISIBLE ? "!" : ""));
        }
        return String.join(" ", l);
    }

    private static void type(View screen, int id, String s) {
        ((EditText) screen.findViewById(id)).setText(s);
    }

    /**
     * Types the text, taps send and idles; the callers then check whether the field was cleared or
     * kept.
     */
    private static void send(View screen, String content) {
        type(screen, R.id.et_sms_content, content);
        screen.findViewById(R.id.v_sms_send).performClick();
        AppFlow.idle(300);
    }

    @Test
    public void conversationsOneRowEachUnreadCountsPinnedFirstAndTapOpensThread() {
        start(true);
        // A new account starts with a customer-service conversation holding one unread message.
        waitEq("Service(1)", this::rows);
        assertEquals(View.GONE, main.findViewById(R.id.tv_not_msg).getVisibility());
        String[] p = peer("US");
        server.sendSms(p[0], p[1], myNumber, "hello one");
        server.sendSms(p[0], p[1], myNumber, "hello two");
        String them = "+" + p[1];
        waitEq(them + "(2) Service(1)", this::rows);
        // Pinning Service moves it above the newer conversation; choosing item 0 again unpins it
        // and the date order returns.
        menu("Service", 0);
        assertEquals("Service(1) " + them + "(2)", rows());
        menu("Service", 0);
        assertEquals(them + "(2) Service(1)", rows());
        row(them).performClick();
        ChatActivity chat = AppFlow.next(ChatActivity.class, 3000);
        assertEquals(them, text(chat.getWindow().getDecorView(), R.id.tv_name));
        // Opening the conversation titles the thread with the number and shows both SMS as
        // incoming, oldest first.
        assertEquals("<hello one <hello two", bubbles(chat.getWindow().getDecorView(), R.id.rv_messages));
    }

    @Test
    public void menuMutesHidesWithShakeAndDeletes() {
        start(false);
        // start(false) buys no number, so the SMS are injected straight to the account's SIP.
        server.smsIn(sip, "15550001111", "15557770000", "first");
        server.smsIn(sip, "15550002222", "15557770000", "second");
        waitEq("+15550002222(1) +15550001111(1) Service(1)", this::rows);

        more("+15550001111", R.id.tv_mute);
        AppFlow.idle(500);
        assertTrue(FunctionManage.getInstance().isMuteByRealNumber("+15550001111"));
        menu("+15550001111", 1);
        Dialog d = ShadowDialog.getLatestDialog();
        // Once muted, the dialog shows unmute in place of mute.
        assertEquals(View.GONE, d.findViewById(R.id.tv_mute).getVisibility());
        d.findViewById(R.id.tv_unmute).performClick();
        AppFlow.idle(500);
        assertFalse(FunctionManage.getInstance().isMuteByRealNumber("+15550001111"));

        // Hiding explains the shake first; with "don't show again" the next hide applies at once.
        more("+15550001111", R.id.tv_hide);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Ticking "don't show again" before OK means the next hide, of Service, opens no dialog.
        ask.findViewById(R.id.cb_not_show).performClick();
        ask.findViewById(R.id.tv_ok).performClick();
        AppFlow.idle(300);
        more("Service", R.id.tv_hide);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        SensorManager sm = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        // Exactly one shake listener is registered while the tab is shown.
        assertEquals(1, shadowOf(sm).getListeners().size());
        shake();
        // The first shake leaves only the conversation that was not hidden; the second brings the
        // hidden ones back.
        assertEquals("+15550002222(1)", rows());
        shake();
        assertEquals("+15550002222(1) +15550001111(1) Service(1)", rows());

        menu("+15550001111", 2);
        menu("+15550002222", 2);
        // The empty hint stays gone while any conversation remains and appears after the last is
        // deleted.
        assertEquals(View.GONE, main.findViewById(R.id.tv_not_msg).getVisibility());
        menu("Service", 2);
        assertEquals("", rows());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_not_msg).getVisibility());

        main.findViewById(R.id.navigation_bar_item0).performClick();
        AppFlow.idle(300);
        // Leaving the tab unregisters the shake listener.
        assertEquals(0, shadowOf(sm).getListeners().size());
    }

    @Test
    public void newSmsWithoutNumberOffersBuyNow() {
        start(false);
        main.findViewById(R.id.iv_new_msg).performClick();
        AppFlow.idle(300);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.str_not_purchased_num_hint), text(d.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(str(R.string.str_buy_now), text(d.getWindow().getDecorView(), R.id.tv_confirm));
        d.findViewById(R.id.tv_confirm).performClick();
        AppFlow.next(BCCountryActivity.class, 3000);
        // Buy Now opens the country picker and nothing else; a null next activity shows no other
        // screen was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void newSmsToOneOpensItsThreadAndToSeveralSendsEach() {
        start(true);
        String[] a = peer("US"), b = peer("US"), d = peer("US");
        // Bea is saved as a contact for peer b, so the contact search below can find her by name.
        ContactManager.INSTANCE.insertContact(ContactManager.INSTANCE.buildContact("Bea", "+" + b[1], "", "1", false, false), 0);

        main.findViewById(R.id.iv_new_msg).performClick();
        SMSNewActivity sms = AppFlow.next(SMSNewActivity.class, 3000);
        View s = sms.getWindow().getDecorView();
        // Sending without a number only shows a toast; the text and the hint on the number row
        // stay.
        send(s, "to a");
        assertEquals(str(R.string.str_select_send_sms_num_hint), ShadowToast.getTextOfLatestToast());
        assertEquals("to a", text(s, R.id.et_sms_content));
        assertEquals(str(R.string.str_select_send_sms_num_hint), text(s, R.id.tv_alternate_number));
        // On this screen a tap on the number row fills in the account's only number directly, with
        // no picker.
        s.findViewById(R.id.tv_alternate_number).performClick();
        assertEquals(from(), text(s, R.id.tv_alternate_number));
        send(s, "to a");
        assertEquals(str(R.string.str_please_set_recipient), ShadowToast.getTextOfLatestToast());
        // Drops the first character of a's number; the recipient is entered in that form and
        // becomes the thread's title.
        String national = a[1].substring(1);
        type(s, R.id.et_search, national);
        s.findViewById(R.id.v_hook).performClick();
        send(s, "to a");
        ChatActivity chat = AppFlow.next(ChatActivity.class, 3000);
        // Sending to a single recipient closes the new-SMS screen and opens that recipient's
        // thread.
        assertTrue(sms.isFinishing());
        View c = chat.getWindow().getDecorView();
        assertEquals(national, text(c, R.id.tv_name));
        // In the thread a number must be picked again, this time through the picker dialog.
        chooseNumber(c);
        assertEquals(from(), text(c, R.id.tv_alternate_number));
        send(c, "again");
        assertEquals("", text(c, R.id.et_sms_content));
        assertEquals(">to a >again", bubbles(c, R.id.rv_messages));
        assertEquals("1", MessageManager.INSTANCE.getMessageByHNum(national).get(1).getHCode());
        // The server delivers both messages to a, each prefixed with the sending number.
        AppFlow.waitFor("delivered", () -> server.smsInbox(a[0]).equals(Arrays.asList(myNumber + ": to a", myNumber + ": again")), 5000);

        main.findViewById(R.id.iv_new_msg).performClick();
        sms = AppFlow.next(SMSNewActivity.class, 3000);
        s = sms.getWindow().getDecorView();
        s.findViewById(R.id.tv_alternate_number).performClick();
        // The checks below show all three receive the message: a through the text ending in "*", d
        // through Enter, and Bea by tapping her contact.
        type(s, R.id.et_search, "+" + a[1] + "*");
        type(s, R.id.et_search, "+" + d[1]);
        sms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        type(s, R.id.et_search, "Be");
        AppFlow.idle(300);
        RecyclerView contacts = s.findViewById(R.id.rv_contacts);
        assertEquals(1, contacts.getChildCount());
        contacts.getChildAt(0).performClick();
        send(s, "to all");
        SMSNewActivity closing = sms;
        // With several recipients the screen closes without opening a thread; the wait counts a's
        // two earlier messages plus this one.
        AppFlow.waitFor("sent to both", () -> closing.isFinishing() && server.smsInbox(b[0]).equals(Arrays.asList(myNumber + ": to all"))
                && server.smsInbox(a[0]).size() == 3 && server.smsInbox(d[0]).size() == 1, 5000);
        // Bea's conversation is now the newest row and shows her contact name, with no unread
        // badge.
        assertTrue(rows(), rows().startsWith("Bea "));
    }

    @Test
    public void threadSendsWithChosenNumberMarksFailureAndShowsIncomingLive() {
        start(true);
        String[] p = peer("GB");
        server.sendSms(p[0], p[1], myNumber, "are you there");
        AppFlow.waitFor("sms", () -> rows().startsWith("+" + p[1]), 5000);
        // A contact for the sender, saved after the SMS arrived, renames its conversation to Ann.
        DBContactBean ann = ContactManager.INSTANCE.buildContact("Ann", "+" + p[1], "", "2", false, false);
        ContactManager.INSTANCE.insertContact(ann, 0);
        ChatActivity.startThisActivity(main, ann);
        ChatActivity chat = AppFlow.next(ChatActivity.class, 3000);
        View c = chat.getWindow().getDecorView();
        assertEquals("Ann", text(c, R.id.tv_name));
        assertEquals("<are you there", bubbles(c, R.id.rv_messages));
        // With the thread open, the conversation shows no unread badge.
        assertEquals("Ann Service(1)", rows());
        server.sendSms(p[0], p[1], myNumber, "live");
        // An SMS arriving while the thread is open appears in it live and stays read in the list.
        waitEq("<are you there <live", () -> bubbles(c, R.id.rv_messages));
        assertEquals("Ann Service(1)", rows());

        send(c, "yes");
        assertEquals(str(R.string.str_select_send_sms_num_hint), ShadowToast.getTextOfLatestToast());
        assertEquals("yes", text(c, R.id.et_sms_content));
        chooseNumber(c);
        // After the picker the typed text was kept, so a bare tap on send sends "yes" and clears
        // the field.
        c.findViewById(R.id.v_sms_send).performClick();
        assertEquals("", text(c, R.id.et_sms_content));
        AppFlow.waitFor("delivered", () -> server.smsInbox(p[0]).equals(Arrays.asList(myNumber + ": yes")), 5000);

        // Setting the balance to zero makes the next send fail: its bubble gets the failure mark
        // and a credits toast is shown.
        server.grantPoints(sip, -server.points(sip));
        send(c, "broke");
        waitEq("<are you there <live >yes >broke!", () -> bubbles(c, R.id.rv_messages));
        assertEquals("Not enough credits", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerServiceSendsFromTheAccountWithoutCallButton() {
        start(false);
        waitEq("Service(1)", this::rows);
        row("Service").performClick();
        ChatActivity chat = AppFlow.next(ChatActivity.class, 3000);
        View c = chat.getWindow().getDecorView();
        // The customer-service thread has no call button and no number picker; it always sends
        // from the account.
        assertEquals(View.GONE, c.findViewById(R.id.v_call).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.tv_alternate_number).getVisibility());
        assertEquals("<" + str(R.string.str_cs_fast_msg), bubbles(c, R.id.rv_messages));
        send(c, "help me");
        // The message goes to the server's customer-service inbox for this SIP, and the reply
        // shows up live in the thread.
        AppFlow.waitFor("cs inbox", () -> server.csInbox(sip).equals(Arrays.asList("help me")), 5000);
        server.csReply(sip, "sure");
        waitEq("<" + str(R.string.str_cs_fast_msg) + " >help me <sure", () -> bubbles(c, R.id.rv_messages));
        c.findViewById(R.id.tv_name).performClick();
        AppFlow.idle(300);
        // Tapping the title here opens no contact screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void voicemailIsDownloadedOnceAndPlayed() throws Exception {
        start(true);
        byte[] audio = {1, 2, 3, 4, 5};
        server.addVoiceMail(myNumber, "+12125550100", audio, 5);
        // The list is fetched when the app starts again.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppFlow.startServices();
        openTab(AppFlow.next(MainActivity.class, 20000));
        AppFlow.waitFor("voicemail", () -> rows().startsWith("+12125550100"), 5000);
        row("+12125550100").performClick();
        ChatActivity chat = AppFlow.next(ChatActivity.class, 3000);
        // Storage permissions and a 5000 ms media duration let the download and playback run under
        // Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        File dir = new File(FileUtils.getVoiceMailPath());
        // Plays the voicemail twice, dismissing the player between plays. The checks after the
        // loop show one file was written, with the server's bytes, so the second play reuses it.
        for (int i = 0; i < 2; i++) {
            RecyclerView rv = chat.findViewById(R.id.rv_messages);
            assertEquals(str(R.string.str_voice_mail), text(rv.getChildAt(0), R.id.tv_in));
            rv.getChildAt(0).findViewById(R.id.tv_in).performClick();
            AppFlow.waitFor("playing", () -> ShadowDialog.getLatestDialog() instanceof DialogPlayVoiceMail && ShadowDialog.getLatestDialog().isShowing()
                    && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_play).equals(str(R.string.ui_pause)), 5000);
            ShadowDialog.getLatestDialog().dismiss();
            AppFlow.idle(1100);
        }
        assertEquals(1, dir.listFiles().length);
        assertArrayEquals(audio, Files.readAllBytes(dir.listFiles()[0].toPath()));
    }

    @Test
    public void settingsToggleMuteBlockPinSearchHistoryAndDeleteClosesThread() {
        start(true);
        String[] p = peer("US");
        String them = "+" + p[1];
        server.sendSms(p[0], p[1], myNumber, "alpha one");
        server.sendSms(p[0], p[1], myNumber, "beta two");
        AppFlow.waitFor("sms", () -> rows().startsWith(them + "(2)"), 5000);
        row(them).performClick();
        ChatActivity chat = AppFlow.next(ChatActivity.class, 3000);
        chat.findViewById(R.id.tv_name).performClick();
        ContactInformationActivity info = AppFlow.next(ContactInformationActivity.class, 3000);
        assertEquals(them, text(info.getWindow().getDecorView(), R.id.tv_name));

        // Mute, block and pin are toggled on the contact screen; the idle lets all three be saved.
        info.findViewById(R.id.sb_mute).performClick();
        info.findViewById(R.id.sb_block).performClick();
        info.findViewById(R.id.sb_stick_top).performClick();
        AppFlow.idle(800);
        assertTrue(FunctionManage.getInstance().getFunctionByDisNum(them).getMute());
        assertTrue(FunctionManage.getInstance().getFunctionByDisNum(them).getTop());
        server.sendSms(p[0], p[1], myNumber, "blocked");
        // After blocking, the server drops the peer's third SMS, so the account's inbox keeps two.
        assertEquals(2, server.smsInbox(sip).size());

        // Calling from this screen asks which number to use.
        info.findViewById(R.id.iv_call_out).performClick();
        AppFlow.idle(300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SelectCallNumDialog);
        ShadowDialog.getLatestDialog().dismiss();

        info.findViewById(R.id.tv_history).performClick();
        SearchHistoryActivity search = AppFlow.next(SearchHistoryActivity.class, 3000);
        type(search.getWindow().getDecorView(), R.id.tv_search, "beta");
        // The history search shows only messages containing "beta".
        assertEquals("<beta two", bubbles(search.getWindow().getDecorView(), R.id.rv_sms_history));

        info.findViewById(R.id.cv_delete_history).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        AppFlow.idle(300);
        assertEquals(str(R.string.str_successfully_deleted), ShadowToast.getTextOfLatestToast());
        // Deleting the history closes both the thread and the contact screen and removes the
        // stored messages.
        assertTrue(chat.isFinishing());
        assertTrue(info.isFinishing());
        assertTrue(MessageManager.INSTANCE.getMessageByHNum(p[1].substring(1)).isEmpty());
        assertEquals("Service(1)", rows());
        server.smsIn(sip, them, myNumber, "blocked too");
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppFlow.startServices();
        openTab(AppFlow.next(MainActivity.class, 20000));
        // After a restart, an SMS from the blocked number still adds no conversation.
        assertEquals("Service(1)", rows());
    }
}
