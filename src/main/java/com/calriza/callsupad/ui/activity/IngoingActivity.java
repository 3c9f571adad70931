package com.calriza.callsupad.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.calriza.callsupad.R;
import com.calriza.callsupad.bean.NumberFabric;
import com.calriza.callsupad.manager.FunctionManage;
import com.calriza.callsupad.manager.MessageManager;
import com.calriza.callsupad.manager.SoundPoolManage;
import com.calriza.callsupad.netty.ConnectionClient;
import com.calriza.callsupad.utils.PhoneNumUtils;

/**
 * Incoming call: rings (silent for a muted number) until answered or rejected, then runs like
 * the outgoing call screen. The call is recorded as a received call message.
 */
public class IngoingActivity extends ConverseActivity {

    @Override
    protected void onCallStarted() {
        String caller = signal.getCaller();
        NumberFabric fabric = PhoneNumUtils.extractNumFabric(caller);
        record.setCallStatus(1);
        record.setNumber(fabric.getNumber());
        record.setDisplayNumber(caller);
        record.setMyNumber(signal.getCallee());
        message = MessageManager.INSTANCE.handlerReceiveCall(caller, signal.getCallee(), record.toString());
        showParty(caller, fabric.getNumber());
        setState(R.string.scr_call_incoming);
        findViewById(R.id.iv_answer).setVisibility(View.VISIBLE);
        // Until answered, the hang-up button rejects the call.
        ((TextView) findViewById(R.id.iv_hang_up)).setText(R.string.scr_reject);
        if (!FunctionManage.getInstance().isMuteByRealNumber(caller)) {
            SoundPoolManage.getInstance().playRingTone(1);
        }
    }

    @Override
    protected void answer() {
        if (ended || connected) {
            return;
        }
        ConnectionClient.getInstance().sipAnswerCall(signal.getCaller(), signal.getCallee(), signal.getCallType(),
                signal.getIsSip(), signal.getRoomID(), signal.getDirection());
        onConnected();
        ((TextView) findViewById(R.id.iv_hang_up)).setText(R.string.scr_hang_up);
    }
}
