package com.calriza.callsupad.calling;

import static com.calriza.callsupad.calling.Calls.str;
import static com.calriza.callsupad.calling.Calls.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calriza.callsupad.App;
import com.calriza.callsupad.AppFlow;
import com.calriza.callsupad.R;
import com.calriza.callsupad.db.DBMessageBean;
import com.calriza.callsupad.db.DBRecordBean;
import com.calriza.callsupad.event.EventRecord;
import com.calriza.callsupad.manager.AudioManage;
import com.calriza.callsupad.manager.FunctionManage;
import com.calriza.callsupad.manager.MessageManager;
import com.calriza.callsupad.manager.SoundPoolManage;
import com.calriza.callsupad.ui.activity.ConverseActivity;
import com.calriza.callsupad.ui.activity.IngoingActivity;
import com.calriza.callsupad.ui.activity.MainActivity;
import com.calriza.callsupad.ui.activity.RecordingActivity;
import com.calriza.callsupad.ui.activity.SettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import server.BackendServer;

/** The outgoing and incoming call screens, missed calls and the recordings list. */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {
    private BackendServer server;
    private Calls.Peer peer;
    private final AtomicInteger missed = new AtomicInteger();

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

    @Subscribe
    public void on(EventRecord e) {
        missed.incrementAndGet();
    }

    private MainActivity online() throws Exception {
        MainActivity main = Calls.startMain(server);
        server.grantPoints(Calls.mySip(), 100);
        peer = new Calls.Peer(server, true, true);
        return main;
    }

    private static ConverseActivity dial(View dialer, String number) {
        dialer.findViewById(R.id.iv_delete).performLongClick();
        Calls.type(dialer, "+" + number);
        dialer.findViewById(R.id.iv_call).performClick();
        return AppFlow.next(ConverseActivity.class, 5000);
    }

    private static void state(ConverseActivity call, int res) {
        AppFlow.waitFor(str(res), () -> text(call, R.id.tv_state).equals(str(res)), 5000);
    }

    private static ShadowSoundPoolAccess pool() throws Exception {
        Field f = SoundPoolManage.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        return new ShadowSoundPoolAccess((SoundPool) f.get(null));
    }

    private static final class ShadowSoundPoolAccess {
        final SoundPool pool;
        ShadowSoundPoolAccess(SoundPool pool) { this.pool = pool; shadowOf(pool).clearPlayed(); }
        boolean rang() { return shadowOf(pool).wasResourcePlayed(R.raw.ringtone28); }
    }

    private static boolean ingoingStarted() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(IngoingActivity.class.getName())) return true;
        }
        return false;
    }

    @Test
    public void outgoingHangUpCancelsBeforeAnswer_disconnectsAfter_sendsDtmf_andSavesTheCall() throws Exception {
        View dialer = Calls.dialerTab(online());
        ConverseActivity first = dial(dialer, peer.number);
        String room1 = peer.next("sip_calling").getString("roomID");
        first.findViewById(R.id.iv_hang_up).performClick();
        assertEquals(room1, peer.next("sip_cancel").getString("roomID"));
        state(first, R.string.scr_call_ended);

        ConverseActivity second = dial(dialer, peer.number);
        String room2 = peer.next("sip_calling").getString("roomID");
        peer.signal("sip_connected", room2);
        state(second, R.string.scr_call_connected);
        second.findViewById(R.id.tv_keypad).performClick();
        ViewGroup pad = second.findViewById(R.id.keyboard_view);
        assertEquals(View.VISIBLE, pad.getVisibility());
        ((ViewGroup) pad.getChildAt(1)).getChildAt(1).performClick();
        assertEquals("5", peer.next("sip_dtmf").getString("dtmf"));
        second.findViewById(R.id.iv_hang_up).performClick();
        assertEquals(room2, peer.next("sip_disconnected").getString("roomID"));
        state(second, R.string.scr_call_ended);

        List<DBMessageBean> messages = MessageManager.INSTANCE.getMessageByHNum(peer.number.substring(1));
        assertEquals(2, messages.size());
        for (DBMessageBean m : messages) {
            DBRecordBean r = JSON.parseObject(m.getAttach(), DBRecordBean.class);
            assertEquals(1, m.getMsgType());
            assertEquals(r.getRoomId().equals(room2), r.getConnect());
            assertTrue(r.getEndTiming() >= r.getCallTiming());
        }
        assertEquals(2, App.getDaoSession().getDBRecordBeanDao().count());
    }

    @Test
    public void outgoingShowsRejectedBusyAndNoAnswer() throws Exception {
        View dialer = Calls.dialerTab(online());
        ConverseActivity rejected = dial(dialer, peer.number);
        peer.signal("sip_rejected", peer.next("sip_calling").getString("roomID"));
        state(rejected, R.string.scr_call_rejected);

        String room = peer.call(Calls.mySip());
        state(dial(dialer, peer.number), R.string.scr_call_busy);
        peer.signal("sip_cancel", room);

        state(dial(dialer, new Calls.Peer(server, true, false).number), R.string.scr_call_no_answer);
    }

    @Test
    public void incomingCallRingsIsAnsweredAndRecorded() throws Exception {
        online();
        ShadowSoundPoolAccess sound = pool();
        String room = peer.call(Calls.mySip());
        IngoingActivity ring = AppFlow.next(IngoingActivity.class, 5000);
        assertTrue(sound.rang());
        List<DBMessageBean> messages = MessageManager.INSTANCE.getMessageByHNum(peer.number.substring(1));
        assertEquals(1, messages.size());
        assertEquals(1, messages.get(0).getMsgType());

        ring.findViewById(R.id.iv_answer).performClick();
        assertEquals(room, peer.next("sip_connected").getString("roomID"));
        state(ring, R.string.scr_call_connected);
        peer.signal("sip_disconnected", room);
        state(ring, R.string.scr_call_ended);
        DBRecordBean r = App.getDaoSession().getDBRecordBeanDao().loadAll().get(0);
        assertEquals(1, r.getCallStatus());
        assertTrue(r.getConnect());
    }

    @Test
    public void mutedCallerRingsSilentlyAndIsRejected_blockedCallerNeverRings_missedCallIsPosted() throws Exception {
        online();
        EventBus.getDefault().register(this);
        FunctionManage.getInstance().setMute("+" + peer.number, true);
        ShadowSoundPoolAccess sound = pool();
        String room = peer.call(Calls.mySip());
        IngoingActivity ring = AppFlow.next(IngoingActivity.class, 5000);
        assertFalse(sound.rang());
        ring.findViewById(R.id.iv_hang_up).performClick();
        assertEquals(room, peer.next("sip_rejected").getString("roomID"));
        assertEquals(0, missed.get());

        FunctionManage.getInstance().setBlack("+" + peer.number, true);
        room = peer.call(Calls.mySip());
        peer.next("sip_ringing");
        AppFlow.idle(500);
        assertFalse(ingoingStarted());
        peer.signal("sip_cancel", room);
        AppFlow.waitFor("missed call", () -> missed.get() == 1, 5000);
    }

    @Test
    public void recordingsFromSettingsListAndPlayTheSavedAudio() throws Exception {
        MainActivity main = Calls.startMain(server);
        AudioManage.getInstance().prepareAudio();
        AudioManage.getInstance().release();
        File file = new File(AudioManage.getInstance().getCurrentFilePath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("#!AMR\n".getBytes());
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        main.findViewById(R.id.navigation_bar_item0).performClick();
        AppFlow.idle(200);
        main.findViewById(R.id.tv_credits).performClick();
        SettingActivity settings = AppFlow.next(SettingActivity.class, 5000);
        settings.findViewById(R.id.tv_recordings).performClick();
        RecordingActivity list = AppFlow.next(RecordingActivity.class, 5000);
        AppFlow.idle(200);
        RecyclerView rows = list.findViewById(R.id.rv_recordings);
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppFlow.idle(200);
        assertEquals(str(R.string.str_stop), text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_state));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppFlow.idle(200);
        assertEquals(str(R.string.str_play), text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_state));
    }
}
