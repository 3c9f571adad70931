/*
 * Lets the user set the voicemail for one of their numbers: turn it on or off, choose the default
 * greeting or a custom one, record a custom greeting of up to 30 seconds, play it back, and save.
 * The number arrives in the launching intent. Recording and playback share one timer field, the
 * progress bar and the time label, and while one runs the other's button is hidden. Saving uploads
 * a new recording first, then sends the settings, and on success posts an EventReqNum on the
 * EventBus.
 */
package com.calriza.callsupad.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseTitleActivity;
import com.calriza.callsupad.bean.ResponseBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.custom.SwitchButton;
import com.calriza.callsupad.db.DBMyNumberBean;
import com.calriza.callsupad.event.EventReqNum;
import com.calriza.callsupad.helper.Back;
import com.calriza.callsupad.helper.BackFile;
import com.calriza.callsupad.utils.DateUtils;
import com.calriza.callsupad.utils.FileUtils;
import com.calriza.callsupad.utils.LogUtils;
import com.calriza.callsupad.utils.RecordingUtils;
import com.calriza.callsupad.utils.ToastUtil;
import com.calriza.easeandroid.custom.XTitleBar;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

/**
 * <p> voiceMail </p>
 */
public class VoiceMailActivity extends BaseTitleActivity implements
        View.OnClickListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = "VoiceMailActivity";
    /**
     * Recording is capped at maxDuration, 30 * 1000 = 30000 ms, counted down in 1000 ms ticks.
     */
    private static final long tickInterval = 1000;
    private static final long maxDuration = 30 * tickInterval;


    private SwitchButton sbVoiceMail;
    private ProgressBar pbPlayer;
    private TextView tvTime;
    private TextView tvDefault;
    private TextView tvCustom;
    private TextView tvConfirm;
    private TextView tvPlayer;
    private TextView tvRecord;

    private LinearLayout llRecording;


    /**
     * One player is reused for every playback: it is reset before each new source and released in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Local greeting file, set by a finished recording or a successful download; startPlay plays
     * it, and clickConfirm uploads it when custom is chosen.
     */
    private String currentRecordPath;
    private RecordingUtils recordingUtils;
    /**
     * isPlaying drives the play button text and the toggle in clickPlayer.
     */
    private boolean isPlaying = false;
    private boolean isPause = false;
    private DBMyNumberBean currentMyNumberBean;
    /**
     * Holds whichever timer was started last, the recording countdown or the playback progress;
     * stopPlay, stopRecord and onDestroy cancel it.
     */
    private CountDownTimer downTimer;


    @Override
    protected void setTitleBar(XTitleBar titleBar) {
        titleBar.setTitle(R.string.str_voice_mail);
    }


    @Override
    public void initialize() {
        sbVoiceMail = findViewById(R.id.sb_voice_mail);
        pbPlayer = findViewById(R.id.pb_player);
        tvTime = findViewById(R.id.tv_time);


        tvDefault = findViewById(R.id.tv_default);
        tvCustom = findViewById(R.id.tv_custom);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvPlayer = findViewById(R.id.tv_player);
        tvRecord = findViewById(R.id.tv_record);
        llRecording = findViewById(R.id.ll_recording);

        tvDefault.setOnClickListener(this);
        tvCustom.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvPlayer.setOnClickListener(this);
        tvRecord.setOnClickListener(this);

        mediaPlayer = new MediaPlayer();
        // onPrepared does nothing because startPlay prepares synchronously with prepare().
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        recordingUtils = new RecordingUtils();

        //beans
        Intent intent = getIntent();
        // May be null when the intent lacks the extra. setVoiceData, startPlay, clickRecording and
        // clickConfirm handle that case.
        currentMyNumberBean = (DBMyNumberBean) intent.getSerializableExtra("key_intent_my_number");
        // setVoiceData runs before the texts are set, so the switch and the default or custom
        // choice show the number's saved state; with no number neither option is selected.
        setVoiceData();
        //设置文本
        setRecordText();
        setPlayerText();
    }

    /**
     * 设置 recordText
     */
    private void setRecordText() {
        // Called after each recording state change: while recording the button reads stop and the
        // play button is hidden.
        int recordString = recordingUtils.isRecording() ? R.string.str_stop : R.string.str_record;
        tvRecord.setText(getString(recordString));
        tvPlayer.setVisibility(recordingUtils.isRecording() ? View.GONE : View.VISIBLE);
    }

    /**
     * 设置 playText
     */
    private void setPlayerText() {
        // Mirror of setRecordText: while playing, the record button is hidden, so it cannot be
        // pressed during playback.
        int playString = isPlaying ? R.string.str_stop : R.string.str_play;
        tvPlayer.setText(getString(playString));
        tvRecord.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }


    /**
     * The selected state of tvDefault holds the choice that clickConfirm and reqSetVoiceMail read;
     * custom mode shows the recording controls.
     */
    private void setDefaultOrCustom(boolean isDefault) {
        tvDefault.setSelected(isDefault);
        tvCustom.setSelected(!isDefault);
        llRecording.setVisibility(isDefault ? View.GONE : View.VISIBLE);
    }


    /**
     * 设置语音信箱
     */
    private void setVoiceData() {
        if (null != currentMyNumberBean) {
            setDefaultOrCustom(currentMyNumberBean.getDefaultVoiceMail());
            sbVoiceMail.setChecked(currentMyNumberBean.getOpenVoiceMail());
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_default:
                setDefaultOrCustom(true);
                break;
            case R.id.tv_custom:
                setDefaultOrCustom(false);
                break;
            case R.id.tv_confirm: //点击确定
                clickConfirm();
                break;
            case R.id.tv_player: //点击播放
                // Playback needs storage read and write. If either is missing, both are requested,
                // and clickPlayer runs only when the combined result is granted; a denial does
                // nothing.
                if (!RxPermissions.getInstance(mContext).isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                        !RxPermissions.getInstance(mContext).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    RxPermissions.getInstance(mContext).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean granted) {
                                    if (granted) {
                                        clickPlayer();
                                    }
                                }
                            });
                } else {
                    clickPlayer();
                }
                break;
            case R.id.tv_record: //点击录音
                // Recording also needs RECORD_AUDIO, so three permissions are checked and
                // requested the same way.
                if (!RxPermissions.getInstance(mContext).isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                        !RxPermissions.getInstance(mContext).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                        !RxPermissions.getInstance(mContext).isGranted(Manifest.permission.RECORD_AUDIO)) {
                    RxPermissions.getInstance(mContext).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean granted) {
                                    if (granted) {
                                        clickRecording();
                                    }
                                }
                            });
                } else {
                    clickRecording();
                }
                break;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // At completion the bar is set to the final position and both flags clear, so the button
        // reads play again.
        pbPlayer.setProgress(mp.getCurrentPosition());
        isPlaying = false;
        isPause = false;
        setPlayerText();
    }

    /**
     * 播放按钮的点击
     */
    private void clickPlayer() {
        // Toggles on isPlaying; the text refresh afterwards also covers the download path, where
        // playback starts only later.
        if (isPlaying) {
            stopPlay();
        } else {
            startPlay();
        }
        setPlayerText();
    }

    /**
     * 开始播放
     */
    private void startPlay() {
        // Without a number (no extra) there is no greeting; only a local file could play.
        String url = currentMyNumberBean == null ? null : currentMyNumberBean.getVoiceMailGreet();
        String path = currentRecordPath;
        LogUtils.e(TAG, "url = " + url);
        LogUtils.e(TAG, "path = " + path);
        // Only a local file is played. A greeting the server holds with no local file is fetched
        // first, and plays once downloaded.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(path)) {
            //两个都为空，或者下载失败
            ToastUtil.show(R.string.str_no_voicemail_recorded);
        } else if (TextUtils.isEmpty(path)) {
            //本地没有语音信箱
            downloadAudio(url);
        } else {
            //本地有语音信箱
            try {
                mediaPlayer.reset();
                // prepare() blocks until the file is ready, so getDuration below already returns
                // the length in milliseconds.
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // The file is missing or unreadable: nothing is played.
                e.printStackTrace();
                ToastUtil.show(R.string.str_no_voicemail_recorded);
                return;
            }
            int audioDuration = mediaPlayer.getDuration();
            LogUtils.e(TAG, "audioDuration = " + audioDuration);
            pbPlayer.setProgress(0);
            pbPlayer.setMax(audioDuration);
            String audioDurationFormat = DateUtils.getMSTime(audioDuration);
            tvTime.setText(audioDurationFormat);
            // Samples the player every 100 ms over the audio's length, so a 12000 ms clip gives
            // about 120 updates of the label and bar.
            downTimer = new CountDownTimer(audioDuration, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (null != mediaPlayer) {
                        int position = mediaPlayer.getCurrentPosition();
                        LogUtils.e(TAG, "downTimer position = " + position);
                        String positionFormat = DateUtils.getMSTime(position);
                        tvTime.setText(positionFormat);
                        pbPlayer.setProgress(position);
                    }
                }

                @Override
                public void onFinish() {

                }
            };
            // Timer and player start together so the timer's span matches the playback.
            downTimer.start();
            mediaPlayer.start();
            isPlaying = true;
            setPlayerText();
        }
    }

    /**
     * 停止播放
     */
    private void stopPlay() {
        // stop then reset leaves the player idle and ready for the next startPlay; the progress
        // timer stops with it.
        if (isPlaying) {
            mediaPlayer.stop();
            isPlaying = false;
            mediaPlayer.reset();
            downTimer.cancel();
        }
        // The text refresh runs even when nothing was playing.
        setPlayerText();
    }

    /**
     * 下载录音
     *
     * @param url 录音url
     */
    private void downloadAudio(final String url) {
        // The file is named after the phone number plus voice_mail.wav in the voicemail folder.
        // The number is non-null here, since startPlay reaches this only with a greeting url, and
        // that url needs the number.
        String path = FileUtils.getVoiceMailPath();
        String fileName = currentMyNumberBean.getPhoneNumber() + "voice_mail.wav";
        //开始下载
        showLoading(R.string.str_downloading);

        NetRequestContract.getInstance().downloadFile(url, path, fileName, new BackFile() {
            @Override
            public void onBack(final ResponseBean<String> backBean) {
                // The result is posted to the UI thread before views are touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handlerDownloadAudioBack(backBean);
                    }
                });
            }
        });
    }

    /**
     * 处理音频下载的回调
     *
     * @param bean 回调结果
     */
    private void handlerDownloadAudioBack(ResponseBean<String> bean) {
        hideLoading();
        // On success the returned path becomes the local file, so the repeated startPlay takes the
        // local branch instead of downloading again.
        if (0 == bean.getCode()) {
            currentRecordPath = bean.getData();
            //开始播放语音信箱
            startPlay();
        } else {
            ToastUtil.show(bean.getMsg());
        }
    }

    /**
     * recording
     */
    private void clickRecording() {
        // The recording is named after the number, so there is none to make without it.
        if (null == currentMyNumberBean) {
            ToastUtil.show(R.string.str_no_number_found);
            return;
        }
        //判断状态
        if (recordingUtils.isRecording()) {
            stopRecord();
        } else {
            startRecord();
        }
        setRecordText();
    }

    /**
     * 开始录制语音
     */
    private void startRecord() {
        //开始录制
        recordingUtils.startRecording(currentMyNumberBean.getPhoneNumber());
        // The bar counts up from 0 to 30000 ms while the label counts down.
        pbPlayer.setMax((int) maxDuration);
        //开始倒计时
        downTimer = new CountDownTimer(maxDuration, tickInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                String timeFormat = DateUtils.getMSTime(millisUntilFinished);
                tvTime.setText(timeFormat);
                // Progress is elapsed time: with 21000 ms left the bar shows 30000 - 21000 = 9000.
                pbPlayer.setProgress((int) (maxDuration - millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // Reaching 30 s stops the recording just as the stop button would; setRecordText
                // is called here because clickRecording is not involved.
                stopRecord();
                setRecordText();
            }
        };
        downTimer.start();
    }

    /**
     * 停止录制语音
     */
    private void stopRecord() {
        //停止倒计时
        downTimer.cancel();
        //停止录制
        recordingUtils.stopRecording();
        //获取路径
        currentRecordPath = recordingUtils.getOutputFilePath();
    }

    /**
     * 点击确定按钮
     */
    private void clickConfirm() {
        // Checks run in this order: no number, still recording, then custom mode needing a
        // recorded file or a greeting the server already holds.
        if (null == currentMyNumberBean) {
            ToastUtil.show(R.string.str_no_number_found);
        } else if (recordingUtils.isRecording()) {
            // Saving is refused mid-recording because currentRecordPath is set only when
            // stopRecord runs.
            ToastUtil.show(R.string.str_recording);
        } else if (!tvDefault.isSelected()) {
            //选中的是录音，判断是否有录音文件{ currentRecordPath }
            if (!TextUtils.isEmpty(currentRecordPath)) {
                //有文件 开始上传
                reqUploadVoiceMail();
            } else if (!TextUtils.isEmpty(currentMyNumberBean.getVoiceMailGreet())) {
                // Custom mode with no new recording but a greeting already on the server keeps
                // that greeting and only sends the settings.
                reqSetVoiceMail();
            } else {
                //无录制文件
                ToastUtil.show(R.string.str_no_voicemail_recorded);
            }
        } else {
            //选中的默认，直接开始请求
            reqSetVoiceMail();
        }


    }


    /**
     * 上传语音
     */
    private void reqUploadVoiceMail() {
        showLoading(R.string.str_upload);
        // The recording is uploaded under this number's id; only a code-0 reply goes on to
        // reqSetVoiceMail, so a failed upload sends no settings.
        NetRequestContract.getInstance().uploadVoiceMail(currentRecordPath, currentMyNumberBean.getId(), new Back<String>() {
            @Override
            public void onBack(final ResponseBean<String> backBean) {
                LogUtils.e(TAG, "reqUploadVoiceMail = " + backBean);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handlerUploadBack(backBean);
                    }
                });
            }
        });
    }

    /**
     * 处理上传的回调
     *
     * @param bean 回调
     */
    private void handlerUploadBack(ResponseBean<String> bean) {
        hideLoading();
        if (0 == bean.getCode()) {
            //开始请求
            reqSetVoiceMail();
        } else {
            ToastUtil.show(bean.getMsg());
        }
    }

    /**
     * 请求 voiceMail
     */
    private void reqSetVoiceMail() {
        showLoading();
        // Sends the number id, the switch state and whether default is selected, all read at the
        // moment of sending.
        NetRequestContract.getInstance().reqSetVoiceMail(currentMyNumberBean.getId(), sbVoiceMail.isChecked(), tvDefault.isSelected(), new Back<String>() {
            @Override
            public void onBack(final ResponseBean<String> back) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handlerReqSetVoiceMailBack(back);
                    }
                });
            }
        });
    }

    /**
     * 处理网络请求答案
     *
     * @param bean 回调
     */
    private void handlerReqSetVoiceMailBack(ResponseBean<String> bean) {
        hideLoading();
        // On success EventReqNum is posted on the default EventBus and the activity stays open; a
        // failure shows the server message.
        if (0 == bean.getCode()) {
            ToastUtil.show(R.string.str_set_up_successfully);
            EventBus.getDefault().post(new EventReqNum());
        } else {
            ToastUtil.show(bean.getMsg());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving stops the timer and any recording, and frees the player.
        if (downTimer != null) {
            downTimer.cancel();
        }
        if (recordingUtils.isRecording()) {
            recordingUtils.stopRecording();
        }
        // The player is released last, after any timer and recording have been stopped.
        mediaPlayer.release();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_voice_mail;
    }
}
