/*
 * Drives the contacts tab through whole user journeys under Robolectric. Each test signs up
 * through the splash and login screens, lands on the main screen's tab 0, and then acts through
 * real views and dialogs. A fake contacts provider, registered under the contacts authority, hands
 * the app whatever phone rows a test sets, and setUp empties those rows before each test. Every
 * test first answers the dialog shown when the tab opens. Helpers read the list back as text, find
 * rows by name, answer the latest dialog and fill the add/edit screen, so the tests can compare
 * what is shown with what ContactManager stored.
 */
package com.calriza.callsupad.contacts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calriza.callsupad.AppFlow;
import com.calriza.callsupad.R;
import com.calriza.callsupad.custom.SelectCallNumDialog;
import com.calriza.callsupad.custom.SwitchButton;
import com.calriza.callsupad.db.DBContactBean;
import com.calriza.callsupad.db.DBHelper;
import com.calriza.callsupad.domain.chat.ui.ChatActivity;
import com.calriza.callsupad.event.EventReqNum;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.manager.AlternateNumberManager;
import com.calriza.callsupad.manager.ContactManager;
import com.calriza.callsupad.manager.FunctionManage;
import com.calriza.callsupad.manager.MessageManager;
import com.calriza.callsupad.ui.activity.ContactDetailsActivity;
import com.calriza.callsupad.ui.activity.ContactUpdateActivity;
import com.calriza.callsupad.ui.activity.GuideLoginActivity;
import com.calriza.callsupad.ui.activity.MainActivity;
import com.calriza.callsupad.ui.activity.SplashActivity;
import com.calriza.callsupad.ui.fragment.ContactsPhoneFragment;
import com.calriza.callsupad.utils.SPUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Contacts tab (main screen tab 0): import, browse, favourite, add, view, edit, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ContactsJobsTest {
    private MainActivity main;
    /**
     * Root view of the contacts fragment, set by openTab; it stays null if no
     * ContactsPhoneFragment is attached, and every list helper reads through it.
     */
    private View tab;

    /** The phone's contacts provider, fed with the test's own rows: contact id, name, number. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Each inner array is one row, and its cells must match the projection the app asks for in
         * count and order, because MatrixCursor.addRow rejects a row of the wrong length. The
         * field is static so a test can set it before the app queries.
         */
        static String[][] rows = {};

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            // Selection, arguments and sort order are ignored, so every query returns all rows
            // under the caller's own column names.
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] r : rows) c.addRow(r);
            return c;
        }
    }

    @Before
    public void setUp() {
        AppFlow.server();
        // Emptied before each test so phone contacts set by one test never reach the next; tests
        // that import assign the rows before openTab.
        PhoneContacts.rows = new String[0][];
        // Registers the fake under the contacts authority so the app's ContactsContract queries
        // land in query above.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    /** Signs up as a new user (with points, a number), reaches the main screen and opens tab 0. */
    private void openTab(int points, boolean number) {
        // Points and a number are granted on the server after sign-up has produced a SIP account
        // and before the main screen is reached.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppFlow.startServices();
        GuideLoginActivity guide = AppFlow.next(GuideLoginActivity.class, 20000);
        String sip = AccountManage.getInstance().getSavedAccount().getSip();
        if (points > 0) AppFlow.server().grantPoints(sip, points);
        if (number) AppFlow.server().buyNumber(sip, "US");
        guide.findViewById(R.id.tv_buy_credits).performClick();
        main = AppFlow.next(MainActivity.class, 5000);
        AppFlow.idle(300);
        // The bought number arrives asynchronously, so this waits until the local store holds
        // exactly one before switching tabs.
        if (number) AppFlow.waitFor("my number", () -> AlternateNumberManager.INSTANCE.findAll().size() == 1, 5000);
        main.findViewById(R.id.navigation_bar_item0).performClick();
        AppFlow.idle(600);
        // The fragment's view is looked up only after the tab click and idle, once tab 0 has been
        // shown.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactsPhoneFragment) tab = f.getView();
        }
    }

    private static void grantContacts() {
        // Granted on the application shadow, so it must come before openTab for the import prompt
        // to read contacts at once; allowAccessAsksForPermissionAndImportsWhenGranted grants only
        // after the request instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
    }

    /** Answers the latest dialog: optionally ticks "don't show again", then confirm or cancel. */
    private static String answer(boolean tick, boolean confirm) {
        // Fails unless a dialog is showing. The text is gathered before any click, since confirm
        // or cancel may close the dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        String text = AppFlow.texts(d.getWindow().getDecorView());
        if (tick) d.findViewById(R.id.cb_check).performClick();
        d.findViewById(confirm ? R.id.tv_confirm : R.id.tv_cancel).performClick();
        AppFlow.idle(300);
        return text;
    }

    /** The list as shown: "[header]name" per visible row, in order. */
    private String rows() {
        // Only children currently attached to the RecyclerView are read, so rows scrolled off
        // screen are missed. A row with a visible header adds a bracketed group label and other
        // rows add just a space, so favourites Carol and Zed followed by amy read
        // "[Favorites]Carol Zed [A]amy".
        AppFlow.idle(300);
        RecyclerView rv = tab.findViewById(R.id.rv_contact);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView header = row.findViewById(R.id.tv_initials);
            if (header.getVisibility() == View.VISIBLE) sb.append(" [").append(header.getText()).append(']');
            else sb.append(' ');
            sb.append(((TextView) row.findViewById(R.id.tv_name)).getText());
        }
        // trim drops the leading space or the one before the first header; an empty list yields
        // "".
        return sb.toString().trim();
    }

    private View row(String name) {
        AppFlow.idle(100);
        RecyclerView rv = tab.findViewById(R.id.rv_contact);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Matches the whole displayed name exactly, and the first match wins.
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) return row;
        }
        // The failure message lists what is shown, taken from rows().
        throw new AssertionError("no row " + name + " in " + rows());
    }

    private static DBContactBean add(String name, String number, boolean favorite) {
        // Goes through ContactManager, so the tab shows the row at once, unlike the browse test,
        // which writes through DBHelper and needs a pull to refresh.
        DBContactBean c = ContactManager.INSTANCE.buildContact(name, number, "", "", false, favorite);
        ContactManager.INSTANCE.insertContact(c, 0);
        return c;
    }

    private static String toast() {
        // String.valueOf turns a missing toast into the text "null", so comparisons fail instead
        // of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importAsksOnceAndCopiesPhoneContacts() {
        // Mixed-case names, a non-Latin name and numbers with spaces and dashes exercise both the
        // sorting and the number cleanup.
        PhoneContacts.rows = new String[][]{{"11", "Bob", "+1 555-123-4567"}, {"12", "张伟", "13812345678"},
                {"13", "alice", "020 7946 0000"}};
        grantContacts();
        openTab(0, false);
        // Confirming the first prompt starts the copy; the wait then checks that all three rows
        // reached the local store.
        assertTrue(answer(false, true).contains("Import the contacts from your phone?"));
        AppFlow.waitFor("imported rows", () -> ContactManager.INSTANCE.inquireContact("").size() == 3, 5000);
        // Grouping ignores case: lowercase alice sits under A before Bob, and the Chinese name
        // falls under Z.
        assertEquals("[A]alice [B]Bob [Z]张伟", rows());
        assertTrue(SPUtils.getBoolean(ContactsPhoneFragment.KEY_ALREADY_IMPORTED, false));
        DBContactBean bob = ContactManager.INSTANCE.inquireContact("Bob").get(0);
        assertEquals("11", bob.getContactId());
        assertEquals("", bob.getAvatar());
        // Cleanup trace: "+1 555-123-4567" keeps its country code in the display form "+1
        // 5551234567", while the stored number keeps only the ten national digits.
        assertEquals("+1 5551234567", bob.getDisplayNumber());
        assertEquals("5551234567", bob.getNumber());
    }

    @Test
    public void declinedImportWithDontShowAgain_allowAccessImportsWithoutAsking() {
        PhoneContacts.rows = new String[][]{{"1", "Bob", "5551234567"}};
        grantContacts();
        openTab(0, false);
        // Ticks "don't show again" and cancels, so nothing is imported and the empty-state view
        // stays up.
        answer(true, false);
        assertFalse(SPUtils.getBoolean(ContactsPhoneFragment.KEY_ALREADY_IMPORTED, false));
        assertTrue(SPUtils.getBoolean(ContactsPhoneFragment.KEY_NOT_SHOW_SYNC_CONTACT_DIALOG, false));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_not_content).getVisibility());
        assertFalse(ContactManager.INSTANCE.hasContact());
        // Kept so the last assert can prove no new dialog appeared: allow access imports directly
        // because the choice was saved.
        Dialog first = ShadowDialog.getLatestDialog();
        tab.findViewById(R.id.tv_allow_access).performClick();
        AppFlow.waitFor("import", () -> "[B]Bob".equals(rows()), 5000);
        assertSame("not asked again", first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void allowAccessAsksForPermissionAndImportsWhenGranted() {
        PhoneContacts.rows = new String[][]{{"1", "Bob", "5551234567"}};
        // No contacts permission is granted here, so allow access must go through a runtime
        // request.
        openTab(0, false);
        answer(false, false);
        tab.findViewById(R.id.tv_allow_access).performClick();
        // The import prompt was cancelled; confirming the dialog raised by allow access is what
        // triggers the permission request read next.
        answer(false, true);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        assertNotNull(req);
        grantContacts();
        // The grant results are fed back by hand, and 0 is PackageManager.PERMISSION_GRANTED for
        // both entries.
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{0, 0});
        AppFlow.waitFor("import", () -> "[B]Bob".equals(rows()), 5000);
        assertEquals(View.GONE, tab.findViewById(R.id.ll_not_content).getVisibility());
    }

    @Test
    public void browseShowsFavouritesFirstThenLettersAfterPullAndCredits() {
        openTab(250, false);
        answer(false, false);
        assertEquals("250", ((TextView) tab.findViewById(R.id.tv_credits)).getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_not_content).getVisibility());
        for (String[] c : new String[][]{{"Bob", "5550000002"}, {"amy", "5550000001"}, {"Zed", "5550000003"},
                {"Carol", "5550000004"}, {"Ann", "5550000005"}}) {
            // Names starting with C or Z are stored as favourites, so Carol and Zed belong under
            // the Favorites header.
            DBContactBean b = ContactManager.INSTANCE.buildContact(c[0], c[1], "", "", false, c[0].startsWith("C") || c[0].startsWith("Z"));
            // Written straight to the database past ContactManager, so the list stays empty until
            // the pull to refresh reloads it.
            DBHelper.insertContact(b);
        }
        assertEquals("", rows());
        ((SmartRefreshLayout) tab.findViewById(R.id.smart_refresh_layout)).autoRefresh();
        AppFlow.waitFor("refresh", () -> !rows().isEmpty(), 5000);
        String shown = rows();
        // Order within a group is not pinned, so the pattern accepts either order of the two
        // favourites and of amy and Ann, but it requires Favorites, then A, then B.
        assertTrue(shown, shown.matches("\\[Favorites\\](Carol Zed|Zed Carol) \\[A\\](amy Ann|Ann amy) \\[B\\]Bob"));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_has_content).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.ll_not_content).getVisibility());
    }

    @Test
    public void rowStarMarksAndUnmarksFavourite_messageShowsOnceANumberIsOwned() {
        openTab(0, false);
        answer(false, false);
        add("Amy", "5550000001", false);
        add("Bob", "5550000002", false);
        assertEquals("[A]Amy [B]Bob", rows());
        // Starring moves Bob into the Favorites group at once; a second click restores the letter
        // grouping and clears the stored flag.
        row("Bob").findViewById(R.id.v_favorite).performClick();
        assertEquals("[Favorites]Bob [A]Amy", rows());
        assertTrue(row("Bob").findViewById(R.id.v_favorite).isSelected());
        row("Bob").findViewById(R.id.v_favorite).performClick();
        assertEquals("[A]Amy [B]Bob", rows());
        assertFalse(ContactManager.INSTANCE.inquireContact("Bob").get(0).getFavorite());
        // A number bought later: the rows, drawn again, offer a message.
        assertEquals(View.GONE, row("Amy").findViewById(R.id.v_message).getVisibility());
        // Buying on the server and posting EventReqNum makes the app fetch the number; the wait
        // holds until it is stored locally.
        AppFlow.server().buyNumber(AccountManage.getInstance().getSavedAccount().getSip(), "US");
        EventBus.getDefault().post(new EventReqNum());
        AppFlow.waitFor("my number", () -> AlternateNumberManager.INSTANCE.findAll().size() == 1, 5000);
        // Bob's star is toggled only to get the list drawn again, and it leaves Bob favourited.
        row("Bob").findViewById(R.id.v_favorite).performClick();
        assertEquals(View.VISIBLE, row("Amy").findViewById(R.id.v_message).getVisibility());
        row("Amy").findViewById(R.id.v_message).performClick();
        AppFlow.next(ChatActivity.class, 3000);
    }

    private ContactUpdateActivity fill(String name, String number) {
        // Waits for the add/edit screen through AppFlow.next, then fills it as below.
        return fill(AppFlow.next(ContactUpdateActivity.class, 3000), name, number);
    }

    /**
     * Fills and submits the add/edit form. It first checks that a whitespace-only name keeps
     * commit disabled and that a real name enables it. A null number leaves the number field as
     * the screen opened it. Afterwards the screen must be finishing with RESULT_OK, so callers can
     * read its result intent.
     */
    private ContactUpdateActivity fill(ContactUpdateActivity up, String name, String number) {
        TextView commit = up.findViewById(R.id.tv_commit);
        ((EditText) up.findViewById(R.id.et_content_name)).setText("  ");
        assertFalse(commit.isEnabled());
        ((EditText) up.findViewById(R.id.et_content_name)).setText(name);
        assertTrue(commit.isEnabled());
        if (number != null) ((EditText) up.findViewById(R.id.et_phone_number)).setText(number);
        commit.performClick();
        AppFlow.idle(300);
        assertTrue(up.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
        return up;
    }

    /** The picked photo (solid red), not the placeholder, is drawn in the view. */
    private static void showsPhoto(ImageView v) {
        // Samples the centre pixel of the drawn bitmap. A placeholder that is not a
        // BitmapDrawable, or is not red, keeps the wait going until it times out.
        AppFlow.waitFor("photo", () -> {
            Drawable d = v.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(d.getIntrinsicWidth() / 2, d.getIntrinsicHeight() / 2) == Color.RED;
        }, 5000);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newContactFromTab() throws Exception {
        openTab(0, false);
        answer(false, false);
        tab.findViewById(R.id.tv_new_contact).performClick();
        ContactUpdateActivity up = AppFlow.next(ContactUpdateActivity.class, 3000);
        assertTrue(AppFlow.texts(up.getWindow().getDecorView()).contains("Add contact"));
        // Granted before the avatar tap, which is then expected to open the picker straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        up.findViewById(R.id.iv_avatar).performClick();
        // The started picker is not run. Instead the test writes a 40x40 all-red PNG itself and
        // hands it back as the crop result.
        Intent picker = shadowOf(up).getNextStartedActivityForResult().intent;
        assertTrue(picker.getComponent().getClassName().startsWith("com.luck.picture.lib."));
        File photo = new File(up.getCacheDir(), "crop.png");
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia picked = new LocalMedia();
        picked.setCutPath(photo.getPath());
        shadowOf(up).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(picked))));
        showsPhoto(up.findViewById(R.id.iv_avatar));
        fill(up, "Dave", "+44 20 7946 0001");
        assertEquals("Added", toast());
        DBContactBean saved = (DBContactBean) shadowOf(up).getResultIntent().getSerializableExtra("key_intent_contact");
        assertEquals("Dave", saved.getName());
        assertEquals("file://" + photo.getPath(), saved.getAvatar());
        assertEquals("[D]Dave", rows());
        showsPhoto(row("Dave").findViewById(R.id.iv_avatar));
        showsPhoto(details("Dave").findViewById(R.id.iv_avatar));
        // Code and number are joined so the check holds wherever the split falls: "+44 20 7946
        // 0001" must give the digits 442079460001.
        assertEquals("442079460001", ContactManager.INSTANCE.inquireContact("Dave").get(0).getCode()
                + ContactManager.INSTANCE.inquireContact("Dave").get(0).getNumber());
    }

    @Test
    public void dialerAddContactLabel() {
        openTab(0, false);
        answer(false, false);
        add("Amy", "5550000001", false);
        main.findViewById(R.id.navigation_bar_item1).performClick();
        AppFlow.idle(300);
        ViewGroup keys = main.findViewById(R.id.keyboard_view);
        // Types each digit by clicking whichever key in the keyboard rows shows that character.
        for (char ch : "5550000001".toCharArray()) {
            for (int r = 0; r < keys.getChildCount(); r++) {
                ViewGroup line = (ViewGroup) keys.getChildAt(r);
                for (int k = 0; k < line.getChildCount(); k++) {
                    TextView key = (TextView) line.getChildAt(k);
                    if (key.getText().toString().equals(String.valueOf(ch))) key.performClick();
                }
            }
        }
        // With Amy's full number typed, the contact-name label refuses to add a duplicate.
        main.findViewById(R.id.tv_contact_name).performClick();
        assertEquals("This contact already exists", toast());
        // One delete removes the last digit, leaving 555000000, which matches no contact, so the
        // label now opens the add screen prefilled with it.
        main.findViewById(R.id.iv_delete).performClick();
        main.findViewById(R.id.tv_contact_name).performClick();
        ContactUpdateActivity up = fill("Ben", null);
        // The intent may carry formatting, so only its digits are compared.
        assertEquals("555000000", up.getIntent().getStringExtra("key_intent_phone_number").replaceAll("\\D", ""));
        assertEquals("555000000", ContactManager.INSTANCE.inquireContact("Ben").get(0).getNumber());
    }

    @Test
    public void newContactFromMessagesList() {
        openTab(0, false);
        answer(false, false);
        // A sent SMS to 5550000009 gives the messages tab a conversation to long-press.
        MessageManager.INSTANCE.saveSendSms("", "+1 5550000009", "1", "5550000009", 0, "hi", null);
        main.findViewById(R.id.navigation_bar_item2).performClick();
        AppFlow.idle(600);
        RecyclerView rv = main.findViewById(R.id.rv_message);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (AppFlow.texts(rv.getChildAt(i)).contains("5550000009")) rv.getChildAt(i).performLongClick();
        }
        AppFlow.idle(300);
        ListView menu = null;
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        // The long-press menu is searched for in every window root, not just the activity's view,
        // and the last root holding a ListView wins.
        for (String n : wm.getViewRootNames()) {
            if (find(wm.getRootView(n), ListView.class) != null) menu = find(wm.getRootView(n), ListView.class);
        }
        menu.performItemClick(null, 1, menu.getItemIdAtPosition(1));
        AppFlow.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_contact).performClick();
        // peek leaves the intent queued. It is kept so the edit screen's result can be handed back
        // to the main activity by hand, since Robolectric does not deliver it on its own.
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        ContactUpdateActivity up = fill("Eve", null);
        shadowOf(main).receiveResult(started, shadowOf(up).getResultCode(), shadowOf(up).getResultIntent());
        AppFlow.idle(300);
        assertEquals("5550000009", ContactManager.INSTANCE.inquireContact("Eve").get(0).getNumber());
        assertTrue(AppFlow.texts(rv), AppFlow.texts(rv).contains("Eve"));
    }

    /**
     * Depth-first search that returns the first view of the given type, v itself included, or null
     * when the tree has none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    private ContactDetailsActivity details(String name) {
        row(name).performClick();
        return AppFlow.next(ContactDetailsActivity.class, 3000);
    }

    @Test
    public void detailsSwitchesAndButtons() {
        // 50 points and an owned number; the message and call checks below rely on that number.
        openTab(50, true);
        answer(false, false);
        add("Amy", "+1 5550000001", false);
        add("Bob", "+1 5550000002", false);
        ContactDetailsActivity d = details("Bob");
        // Name and display number appear next to each other, reading "Bob | +1 5550000002" in the
        // collected texts.
        assertTrue(AppFlow.texts(d.getWindow().getDecorView()).contains("Bob | +1 5550000002"));
        d.findViewById(R.id.sb_mute).performClick();
        d.findViewById(R.id.sb_block).performClick();
        // Mute and block are then read back from FunctionManage, keyed by the display number
        // exactly as entered.
        AppFlow.idle(1000);
        assertTrue(FunctionManage.getInstance().getFunctionByDisNum("+1 5550000002").getMute());
        assertTrue(FunctionManage.getInstance().getFunctionByDisNum("+1 5550000002").getBlack());
        // The favourites switch on details updates the tab's grouping while details stays open.
        d.findViewById(R.id.tv_favorites).performClick();
        assertTrue(((SwitchButton) d.findViewById(R.id.tv_favorites)).isChecked());
        assertEquals("[Favorites]Bob [A]Amy", rows());
        d.findViewById(R.id.tv_favorites).performClick();
        assertEquals("[A]Amy [B]Bob", rows());
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_message).getVisibility());
        d.findViewById(R.id.tv_message).performClick();
        AppFlow.next(ChatActivity.class, 3000);
        d.findViewById(R.id.tv_call).performClick();
        AppFlow.idle(500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SelectCallNumDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void editThenDeleteFromDetails() {
        openTab(0, false);
        answer(false, false);
        DBContactBean amy = add("Amy", "5550000001", false);
        ContactDetailsActivity d = details("Amy");
        // No number is owned in this test, so details hides the message button.
        assertEquals(View.GONE, d.findViewById(R.id.tv_message).getVisibility());
        d.findViewById(R.id.tv_title_tool).performClick();
        ContactUpdateActivity up = AppFlow.next(ContactUpdateActivity.class, 3000);
        // Edit opens the update screen with the same stored contact, checked by id.
        assertEquals(amy.getId(), ((DBContactBean) up.getIntent().getSerializableExtra("key_intent_contact")).getId());
        // The collected texts must read the title, then name, number and the Update button, in
        // that order.
        assertTrue(AppFlow.texts(up.getWindow().getDecorView()).matches(".*Edit contact.*Amy \\| 5550000001 \\| Update"));
        fill(up, "Zoe", "5550000009");
        assertEquals("Updated", toast());
        assertEquals("Zoe", ((DBContactBean) shadowOf(up).getResultIntent().getSerializableExtra("key_intent_contact")).getName());
        assertEquals("Zoe", ((TextView) d.findViewById(R.id.tv_name)).getText().toString());
        // The edit changes the existing record in place: one contact with the same id, now listed
        // under Z.
        List<DBContactBean> all = ContactManager.INSTANCE.inquireContact("");
        assertEquals(1, all.size());
        assertEquals(amy.getId(), all.get(0).getId());
        assertEquals("[Z]Zoe", rows());

        d.findViewById(R.id.tv_delete).performClick();
        // Delete asks for confirmation; confirming removes the only contact, closes details and
        // brings back the tab's empty state.
        assertTrue(answer(false, true).contains("Delete this contact?"));
        assertEquals("Deleted", toast());
        assertTrue(d.isFinishing());
        assertFalse(ContactManager.INSTANCE.hasContact());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_not_content).getVisibility());
    }
}
