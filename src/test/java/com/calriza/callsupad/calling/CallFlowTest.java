package com.calriza.callsupad.calling;

import static com.calriza.callsupad.calling.Calls.str;
import static com.calriza.callsupad.calling.Calls.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.calriza.callsupad.App;
import com.calriza.callsupad.AppFlow;
import com.calriza.callsupad.R;
import com.calriza.callsupad.db.DBRecordBean;
import com.calriza.callsupad.ui.activity.ConverseActivity;
import com.calriza.callsupad.ui.activity.IngoingActivity;
import com.calriza.callsupad.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.BackendServer;

/** The end-to-end check: a dialer call to a second account's number, then that account calling back. */
@RunWith(RobolectricTestRunner.class)
public class CallFlowTest {
    private BackendServer server;
    private Calls.Peer peer;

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

    @Test
    public void dialerCallIsAnsweredThenEnded_andTheCallBackRings() throws Exception {
        MainActivity main = Calls.startMain(server);
        server.grantPoints(Calls.mySip(), 100);
        peer = new Calls.Peer(server, true, true);

        View dialer = Calls.dialerTab(main);
        Calls.type(dialer, "+" + peer.number);
        dialer.findViewById(R.id.iv_call).performClick();
        ConverseActivity call = AppFlow.next(ConverseActivity.class, 5000);
        assertEquals("+" + peer.number, text(call, R.id.tv_number));

        JSONObject in = peer.next("sip_calling");
        assertEquals("in", in.getString("direction"));
        assertEquals(peer.number, in.getString("callee"));
        peer.send("info", "oriMsgTag", "sip_calling", "roomID", in.getString("roomID"));
        AppFlow.waitFor("ringing", () -> text(call, R.id.tv_state).equals(str(R.string.scr_call_ringing)), 5000);

        peer.signal("sip_connected", in.getString("roomID"));
        AppFlow.waitFor("connected", () -> text(call, R.id.tv_state).equals(str(R.string.scr_call_connected)), 5000);
        assertEquals(View.VISIBLE, call.findViewById(R.id.ch_duration).getVisibility());

        peer.signal("sip_disconnected", in.getString("roomID"));
        AppFlow.waitFor("ended", () -> text(call, R.id.tv_state).equals(str(R.string.scr_call_ended)), 5000);
        List<DBRecordBean> records = App.getDaoSession().getDBRecordBeanDao().loadAll();
        assertEquals(1, records.size());
        assertTrue(records.get(0).getConnect());
        assertEquals(in.getString("roomID"), records.get(0).getRoomId());

        peer.call(Calls.mySip());
        IngoingActivity ring = AppFlow.next(IngoingActivity.class, 5000);
        assertEquals(str(R.string.scr_call_incoming), text(ring, R.id.tv_state));
        assertEquals("+" + peer.number, text(ring, R.id.tv_number));
        assertEquals(View.VISIBLE, ring.findViewById(R.id.iv_answer).getVisibility());
    }
}
