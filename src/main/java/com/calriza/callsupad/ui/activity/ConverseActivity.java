/*
 * Drives one call screen from the call signal and message passed in the intent. It fills a call
 * record, reacts to sticky EventBus call signals for the same room, and ends the call at most
 * once. The connected and ended flags are shared by every path: onConnected and endCall return
 * early when their work is already done, so repeated or late signals change nothing. Subclasses
 * such as IngoingActivity override onCallStarted and answer for their direction. Hang-up, back, an
 * ending signal and destruction all reach endCall, which saves the record, updates the message and
 * closes the screen after a delay.
 */
package com.calriza.callsupad.ui.activity;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseActivity;
import com.calriza.callsupad.bean.CallSignalBean;
import com.calriza.callsupad.custom.KeyboardView;
import com.calriza.callsupad.db.DBContactBean;
import com.calriza.callsupad.db.DBMessageBean;
import com.calriza.callsupad.db.DBRecordBean;
import com.calriza.callsupad.event.EventCallSignal;
import com.calriza.callsupad.manager.AudioManage;
import com.calriza.callsupad.manager.ContactManager;
import com.calriza.callsupad.manager.MessageManager;
import com.calriza.callsupad.manager.RecordManage;
import com.calriza.callsupad.manager.SoundPoolManage;
import com.calriza.callsupad.netty.CallContract;
import com.calriza.callsupad.netty.ConnectionClient;
import com.calriza.callsupad.netty.TCPMsgType;
import com.calriza.callsupad.utils.DateUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

/**
 * Outgoing call: shows the callee and the call state from the signals of its room, a running
 * duration once connected and a DTMF keypad. Hanging up cancels before the answer and
 * disconnects after it. When the call ends the record and the call message are saved. Once
 * connected, the Record toggle records the call into a two_call file until it is turned off or
 * the call ends.
 */
public class ConverseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Call identity from the intent: its caller, callee, type, SIP flag, room and direction go
     * unchanged into every signalling request, and its room filters incoming events.
     */
    protected CallSignalBean signal;
    protected DBMessageBean message;
    /**
     * Filled across the call: start time, numbers and status at start, end time and connected flag
     * in endCall, where it is inserted once.
     */
    protected final DBRecordBean record = new DBRecordBean();
    /**
     * Set once by onConnected; it picks disconnect over cancel on hang-up and is stored in the
     * record.
     */
    protected boolean connected;
    /**
     * Set first in endCall; once true, signals, late permission grants and further ends are
     * ignored, and hangUp only closes the screen.
     */
    protected boolean ended;
    private TextView tvState;
    private Chronometer chDuration;
    private KeyboardView keyboardView;
    private CompoundButton cbRecord;
    /**
     * Main-looper handler, so the delayed finish runs on the UI thread and can be dropped in
     * onDestroy.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int getLayout() {
        return R.layout.activity_converse;
    }

    @Override
    public void initialize() {
        // signal is used below without a null check, so the intent must carry it; message may be
        // absent.
        signal = (CallSignalBean) getIntent().getSerializableExtra("key_intent_call_signal");
        message = (DBMessageBean) getIntent().getSerializableExtra("key_intent_message");
        tvState = findViewById(R.id.tv_state);
        chDuration = findViewById(R.id.ch_duration);
        keyboardView = findViewById(R.id.keyboard_view);
        findViewById(R.id.iv_hang_up).setOnClickListener(this);
        findViewById(R.id.iv_answer).setOnClickListener(this);
        findViewById(R.id.tv_keypad).setOnClickListener(this);
        cbRecord = findViewById(R.id.cb_record);
        cbRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // endCall's setChecked(false) also comes through here when the toggle was on,
                // which stops recording as the call ends.
                record(checked);
            }
        });
        keyboardView.setKeypadTone(true);
        keyboardView.setSoundPoolManager(SoundPoolManage.getInstance());
        keyboardView.setOnEnterListener(new KeyboardView.OnEnterListener() {
            @Override
            public void onEnter(String key) {
                // Each key pressed on the keypad is sent as a DTMF request with the same call
                // identity as the other signalling.
                ConnectionClient.getInstance().sipDtmf(signal.getCaller(), signal.getCallee(), signal.getCallType(),
                        signal.getIsSip(), signal.getRoomID(), signal.getDirection(), key);
            }
        });
        // One millisecond value yields both the numeric start time and the formatted date, so the
        // two agree.
        long now = System.currentTimeMillis();
        record.setCallTiming(now);
        record.setCallDate(DateUtils.getDateFormat(now));
        record.setRoomId(signal.getRoomID());
        // Runs before the subscription, so the record and screen are ready when a sticky signal is
        // handled.
        onCallStarted();
        // Registered last: a signal of this call that came before the screen is delivered at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Fills the record and the screen for the call's direction.
     */
    protected void onCallStarted() {
        // Status 0 is set by this base flow; IngoingActivity sets 1 instead.
        record.setCallStatus(0);
        // Without a message the record's numbers are not set here.
        if (message != null) {
            record.setNumber(message.getHNum());
            record.setDisplayNumber(message.getHDisNum());
            record.setMyNumber(message.getMNum());
        }
        showParty(record.getDisplayNumber(), record.getNumber());
        setState(R.string.scr_call_calling);
    }

    protected void showParty(String displayNumber, String number) {
        // A stored contact with this number shows its name; otherwise the display number also
        // serves as the name.
        DBContactBean contact = ContactManager.INSTANCE.inquireContactByNumber(number);
        ((TextView) findViewById(R.id.tv_name)).setText(contact != null ? contact.getName() : displayNumber);
        ((TextView) findViewById(R.id.tv_number)).setText(displayNumber);
    }

    protected void setState(int stringRes) {
        tvState.setText(stringRes);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_hang_up) {
            hangUp();
        } else if (id == R.id.iv_answer) {
            answer();
        } else if (id == R.id.tv_keypad) {
            // Toggles the DTMF keypad between shown and gone; the keypad button appears only after
            // connecting.
            keyboardView.setVisibility(keyboardView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Starts recording after the microphone permission is granted (otherwise the toggle goes back
     * off), or stops it.
     */
    private void record(boolean on) {
        // A refused permission unchecks the toggle, which comes back here, so release is called
        // then too.
        if (!on) {
            AudioManage.getInstance().release();
            return;
        }
        RxPermissions.getInstance(mContext).request(Manifest.permission.RECORD_AUDIO).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                // The ended check covers a grant that arrives after the call finished: the toggle
                // is reset instead of starting a recorder.
                if (granted && !ended) {
                    AudioManage.getInstance().prepareAudio();
                } else {
                    cbRecord.setChecked(false);
                }
            }
        });
    }

    /**
     * Does nothing in this flow; IngoingActivity overrides it to answer.
     */
    protected void answer() {
    }

    protected void hangUp() {
        // A second press after the call ended closes at once instead of waiting for the delayed
        // finish.
        if (ended) {
            finish();
            return;
        }
        sendHangUp();
        endCall(R.string.scr_call_ended);
    }

    /**
     * Before the answer an outgoing call is cancelled; otherwise it is disconnected.
     */
    protected void sendHangUp() {
        // Example: an outgoing call still ringing (connected false, direction out) sends
        // sipCancel; once connected, or for an incoming call, sipDisconnect.
        if (connected || CallContract.Direction.in.equals(signal.getDirection())) {
            ConnectionClient.getInstance().sipDisconnect(signal.getCaller(), signal.getCallee(), signal.getCallType(),
                    signal.getIsSip(), signal.getRoomID(), signal.getDirection());
        } else {
            ConnectionClient.getInstance().sipCancel(signal.getCaller(), signal.getCallee(), signal.getCallType(),
                    signal.getIsSip(), signal.getRoomID(), signal.getDirection());
        }
    }

    protected void onConnected() {
        // A connect signal and a local answer may both arrive; the guard keeps the timer from
        // restarting and ignores a connect after the end.
        if (connected || ended) {
            return;
        }
        connected = true;
        // Pauses sound pool playback, such as the ringtone IngoingActivity starts.
        SoundPoolManage.getInstance().pause();
        setState(R.string.scr_call_connected);
        // The chronometer counts from this moment, so it shows talk time, not time since the
        // screen opened.
        chDuration.setBase(SystemClock.elapsedRealtime());
        chDuration.setVisibility(View.VISIBLE);
        chDuration.start();
        findViewById(R.id.iv_answer).setVisibility(View.GONE);
        findViewById(R.id.tv_keypad).setVisibility(View.VISIBLE);
        cbRecord.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the final state, saves the record and the message, and closes the screen shortly after.
     */
    protected void endCall(int stateRes) {
        // Signals, hang-up and onDestroy can all get here; only the first call saves, so the
        // record is inserted once.
        if (ended) {
            return;
        }
        ended = true;
        SoundPoolManage.getInstance().pause();
        chDuration.stop();
        // Unchecking fires the toggle listener, which releases a recording in progress.
        cbRecord.setChecked(false);
        setState(stateRes);
        // Example: a start of 10000 ms set in initialize and an end of 75000 ms span 65 s from
        // screen opening to now.
        record.setEndTiming(System.currentTimeMillis());
        record.setConnect(connected);
        RecordManage.getInstance().insertRecord(record);
        if (message != null) {
            // The message's attach holds the record's string form, as DBRecordBean.toString
            // produces it.
            message.setAttach(record.toString());
            MessageManager.INSTANCE.updateMessage(message);
        }
        // The 1.5 s delay keeps the final state visible; onDestroy removes the callback if the
        // screen goes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }

    /**
     * Sticky and on the main thread: a signal posted before registering is still handled, and
     * views may be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onCallSignal(EventCallSignal event) {
        CallSignalBean bean = event.getCallSignalBean();
        // Signals without a tag, or arriving after the end, are dropped.
        if (bean == null || bean.getMsgtag() == null || ended) {
            return;
        }
        // Only the signals of this call's room count.
        if (signal.getRoomID() != null && bean.getRoomID() != null && !signal.getRoomID().equals(bean.getRoomID())) {
            return;
        }
        TCPMsgType type;
        try {
            // Tags that are not TCPMsgType constant names throw and are ignored.
            type = TCPMsgType.valueOf(bean.getMsgtag());
        } catch (IllegalArgumentException e) {
            return;
        }
        switch (type) {
            case sip_calling_res:
                // A refused call ends with the server's message as its state.
                if (bean.getErrcode() != null && bean.getErrcode() != 0) {
                    endCall(R.string.scr_call_ended);
                    // Set after endCall so the server's message replaces the generic ended text
                    // that endCall just showed.
                    tvState.setText(bean.getErrmsg());
                }
                break;
            case sip_ringing:
            case sip_ringing_res:
                // A late ringing signal must not overwrite the connected state.
                if (!connected) setState(R.string.scr_call_ringing);
                break;
            case sip_connected:
            case sip_connected_res:
            // conf_join counts as connected, the same as the SIP connected signals.
            case conf_join:
                onConnected();
                break;
            case sip_rejected:
            case sip_rejected_res:
                endCall(R.string.scr_call_rejected);
                break;
            case sip_user_busy:
                endCall(R.string.scr_call_busy);
                break;
            case sip_no_response:
            case sip_no_response_res:
                endCall(R.string.scr_call_no_answer);
                break;
            case sip_cancel:
            case sip_cancel_res:
            case sip_disconnected:
            case sip_disconnected_res:
            case conf_hangup:
                endCall(R.string.scr_call_ended);
                break;
            // Other types leave the call unchanged.
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back acts as hang-up: the first press ends the call, the second closes.
        hangUp();
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen any other way still sends the hang-up and saves the record.
        if (!ended) {
            sendHangUp();
            endCall(R.string.scr_call_ended);
        }
        // Drops the pending delayed finish so it does not run after destruction.
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
