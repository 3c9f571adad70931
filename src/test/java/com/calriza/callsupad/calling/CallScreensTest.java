package com.calriza.callsupad.calling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calriza.callsupad.App;
import com.calriza.callsupad.AppFlow;
import com.calriza.callsupad.Peer;
import com.calriza.callsupad.R;
import com.calriza.callsupad.db.*;
import com.calriza.callsupad.domain.chat.ui.ChatActivity;
import com.calriza.callsupad.event.EventRecord;
import com.calriza.callsupad.manager.*;
import com.calriza.callsupad.ui.activity.*;
import com.calriza.callsupad.utils.PhoneNumUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The call screens end to end (the check first), recording, missed calls and the recordings list. */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest extends Calls {
    private final AtomicInteger missed = new AtomicInteger();

    @Subscribe
    public void on(EventRecord e) {
        missed.incrementAndGet();
    }

    /** A dialer call to a second account's number, answered and ended there; then that account calls back. */
    @Test
    public void dialerCallIsAnsweredThenEnded_andTheCallBackRingsIsAnsweredAndRecorded() throws Exception {
        View dialer = dialerWithPeer();
        ConverseActivity call = dial(dialer, peer.number);
        assertEquals("+" + peer.number, text(call, R.id.tv_number));
        JSONObject in = peer.next("sip_calling");
        String room = in.getString("roomID");
        assertEquals("in", in.getString("direction"));
        assertEquals(peer.number, in.getString("callee"));
        peer.send("info", "oriMsgTag", "sip_calling", "roomID", room);
        state(call, R.string.scr_call_ringing);
        peer.signal("sip_connected", room);
        state(call, R.string.scr_call_connected);
        assertEquals(View.VISIBLE, call.findViewById(R.id.ch_duration).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CompoundButton rec = call.findViewById(R.id.cb_record);
        rec.performClick();
        MediaRecorder recorder = recorder();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertTrue(shadowOf(recorder).getOutputPath().contains("/two_call"));
        rec.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        rec.performClick();
        recorder = recorder();
        peer.signal("sip_disconnected", room);
        state(call, R.string.scr_call_ended);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        List<DBRecordBean> records = App.getDaoSession().getDBRecordBeanDao().loadAll();
        assertEquals(1, records.size());
        assertTrue(records.get(0).getConnect());
        assertEquals(room, records.get(0).getRoomId());

        room = peer.call(mySip());
        IngoingActivity ring = AppFlow.next(IngoingActivity.class, 5000);
        assertEquals(str(R.string.scr_call_incoming), text(ring, R.id.tv_state));
        assertEquals(str(R.string.scr_reject), text(ring, R.id.iv_hang_up));
        assertEquals("+" + peer.number, text(ring, R.id.tv_number));
        assertEquals(2, MessageManager.INSTANCE.getMessageByHNum(peer.number.substring(1)).size());
        ring.findViewById(R.id.iv_answer).performClick();
        assertEquals(room, peer.next("sip_connected").getString("roomID"));
        state(ring, R.string.scr_call_connected);
        peer.signal("sip_disconnected", room);
        state(ring, R.string.scr_call_ended);
        DBRecordBean back = App.getDaoSession().getDBRecordBeanDao().loadAll().get(1);
        assertEquals(1, back.getCallStatus());
        assertTrue(back.getConnect());

        // Calling back from the thread dials the partner's own country code, not the dialer's.
        PhoneNumUtils.saveCurrentCountry(PhoneNumUtils.getCountryByCode("49"));
        ChatActivity.startThisActivity(dialer.getContext(), MessageManager.INSTANCE.getMessageByHNum(peer.number.substring(1)).get(1));
        AppFlow.next(ChatActivity.class, 5000).findViewById(R.id.v_call).performClick();
        AppFlow.next(ConverseActivity.class, 5000);
        assertEquals(peer.number, peer.next("sip_calling").getString("callee"));
    }

    @Test
    public void outgoingHangUpCancelsBeforeAnswer_disconnectsAfter_sendsDtmf_andSavesTheCall() throws Exception {
        View dialer = dialerWithPeer();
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
        View dialer = dialerWithPeer();
        ConverseActivity rejected = dial(dialer, peer.number);
        peer.signal("sip_rejected", peer.next("sip_calling").getString("roomID"));
        state(rejected, R.string.scr_call_rejected);

        String room = peer.call(mySip());
        state(dial(dialer, peer.number), R.string.scr_call_busy);
        peer.signal("sip_cancel", room);
        state(dial(dialer, new Peer(server, false).number), R.string.scr_call_no_answer);

        server.grantPoints(mySip(), -server.points(mySip()));
        ConverseActivity refused = dial(dialer, new Peer(server, false).number);
        AppFlow.waitFor("the server's message", () -> text(refused, R.id.tv_state).equals("Not enough credits"), 5000);
        AppFlow.waitFor("screen closed", refused::isFinishing, 5000);
    }

    @Test
    public void incomingFromMutedRingsSilentlyAndIsRejected_missedCallsArePosted_blockedNeverRings() throws Exception {
        dialerWithPeer();
        EventBus.getDefault().register(this);
        FunctionManage.getInstance().setMute("+" + peer.number, true);
        SoundPool pool = sounds();
        String room = peer.call(mySip());
        IngoingActivity ring = AppFlow.next(IngoingActivity.class, 5000);
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.ringtone28));
        FunctionManage.getInstance().setMute("+" + peer.number, false);
        ring.findViewById(R.id.iv_hang_up).performClick();
        assertEquals(room, peer.next("sip_rejected").getString("roomID"));

        room = peer.call(mySip());
        ring = AppFlow.next(IngoingActivity.class, 5000);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.ringtone28));
        assertEquals(0, missed.get());
        peer.signal("sip_cancel", room);
        AppFlow.waitFor("missed call", () -> missed.get() == 1, 5000);
        state(ring, R.string.scr_call_ended);

        FunctionManage.getInstance().setBlack("+" + peer.number, true);
        room = peer.call(mySip());
        peer.next("sip_ringing");
        AppFlow.idle(500);
        for (Intent i; (i = nextStarted()) != null; ) assertNotEquals(IngoingActivity.class.getName(), i.getComponent().getClassName());
        peer.signal("sip_cancel", room);
        AppFlow.waitFor("missed blocked call", () -> missed.get() == 2, 5000);
        // The call that rang on screen is stored once, the blocked one not at all.
        assertEquals(2, MessageManager.INSTANCE.getMessageByHNum(peer.number.substring(1)).size());
    }

    @Test
    public void recordingsFromSettingsListAndPlayTheSavedAudio() throws Exception {
        MainActivity main = startMain(R.id.tv_buy_credits);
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
        AppFlow.next(SettingActivity.class, 5000).findViewById(R.id.tv_recordings).performClick();
        RecyclerView rows = AppFlow.next(RecordingActivity.class, 5000).findViewById(R.id.rv_recordings);
        AppFlow.idle(200);
        assertEquals(1, rows.getAdapter().getItemCount());
        for (int res : new int[]{R.string.str_stop, R.string.str_play}) {
            rows.findViewHolderForAdapterPosition(0).itemView.performClick();
            AppFlow.idle(200);
            assertEquals(str(res), text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_state));
        }
    }
}
