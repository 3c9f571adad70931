/*
 * Plays app sounds from one shared SoundPool: twelve keypad DTMF tones, two coin effects and three
 * ringtones. The single instance loads every clip once in its constructor and keeps the IDs that
 * load returns. Each play method then picks an ID and starts it at half volume on both channels.
 * Only the ringtone loops, and its stream ID is kept so it can be stopped later.
 */
package com.calriza.callsupad.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.calriza.callsupad.App;
import com.calriza.callsupad.R;

/**
 * 铃声管理
 */
public class SoundPoolManage {

    private static SoundPoolManage soundPoolManager;
    /**
     * Static, so the pool outlives any one instance; the constructor builds it only while it is
     * null.
     */
    private static SoundPool soundPool;
    private static Context context;

    private int dtmf_0;  //0
    private int dtmf_1; //1
    private int dtmf_2; //2
    private int dtmf_3; //3
    private int dtmf_4; //4
    private int dtmf_5; //5
    private int dtmf_6; //6
    private int dtmf_7; //7
    private int dtmf_8;  //8
    private int dtmf_9;  //9
    private int dtmf_pound; // #
    private int dtmf_star; // *

    private int coin_new;
    private int gold_coin; // 金币
    private int ring28;
    private int ring29;
    private int ring30;
    /**
     * Stream ID returned by the last looping ringtone play; zero until the first ring.
     */
    private int ringStreamId;

    /**
     * Creates the instance lazily under the class lock, so concurrent first callers get the same
     * object and the sound loading runs once.
     */
    public static SoundPoolManage getInstance() {
        synchronized (SoundPoolManage.class) {
            if (null == soundPoolManager) {
                soundPoolManager = new SoundPoolManage();
            }
            return soundPoolManager;
        }
    }

    private SoundPoolManage() {
        if (context == null) {
            context = App.getInstance();
        }
        if (soundPool == null) {
            // Up to 20 streams can play at once, on the system audio stream; each load call
            // returns a sound ID that the play methods use.
            soundPool = new SoundPool(20, AudioManager.STREAM_SYSTEM, 5);
            dtmf_0 = soundPool.load(context, R.raw.dtmf_0, 1);
            dtmf_1 = soundPool.load(context, R.raw.dtmf_1, 1);
            dtmf_2 = soundPool.load(context, R.raw.dtmf_2, 1);
            dtmf_3 = soundPool.load(context, R.raw.dtmf_3, 1);
            dtmf_4 = soundPool.load(context, R.raw.dtmf_4, 1);
            dtmf_5 = soundPool.load(context, R.raw.dtmf_5, 1);
            dtmf_6 = soundPool.load(context, R.raw.dtmf_6, 1);
            dtmf_7 = soundPool.load(context, R.raw.dtmf_7, 1);
            dtmf_8 = soundPool.load(context, R.raw.dtmf_8, 1);
            dtmf_9 = soundPool.load(context, R.raw.dtmf_9, 1);
            dtmf_pound = soundPool.load(context, R.raw.dtmf_pound, 1);
            dtmf_star = soundPool.load(context, R.raw.dtmf_star, 1);
            coin_new = soundPool.load(context, R.raw.coin_new, 1);
            gold_coin = soundPool.load(context, R.raw.gold_coin, 1);
            ring28 = soundPool.load(context, R.raw.ringtone28, 1);
            ring29 = soundPool.load(context, R.raw.ringtone29, 1);
            ring30 = soundPool.load(context, R.raw.ringtone30, 1);
        }
    }

    /**
     * 播放键盘声
     */
    public void playKeyboardSound(int num) {
        // Values outside 1 to 11, including 0 and negatives, fall through to the 0 tone. Example:
        // 10 plays the star tone, 11 the pound tone, and 7 the 7 tone.
        int soundID = dtmf_0;
        switch (num) {
            case 1:
                soundID = dtmf_1;
                break;
            case 2:
                soundID = dtmf_2;
                break;
            case 3:
                soundID = dtmf_3;
                break;
            case 4:
                soundID = dtmf_4;
                break;
            case 5:
                soundID = dtmf_5;
                break;
            case 6:
                soundID = dtmf_6;
                break;
            case 7:
                soundID = dtmf_7;
                break;
            case 8:
                soundID = dtmf_8;
                break;
            case 9:
                soundID = dtmf_9;
                break;
            case 10:
                soundID = dtmf_star;
                break;
            case 11:
                soundID = dtmf_pound;
                break;
        }

        // Arguments: left and right volume 0.5, priority 0, loop 0 so the tone plays once, and
        // rate 1 for normal speed.
        soundPool.play(soundID, 0.5f, 0.5f,
                0, 0, 1);
    }

    public void playCoinNew() {
        soundPool.play(coin_new, 0.5f, 0.5f,
                0, 0, 1);
    }

    public void playGoldCoin() {
        soundPool.play(gold_coin, 0.5f, 0.5f,
                0, 0, 1);
    }

    /**
     * Type 2 picks ring29, type 3 picks ring30, and any other value, such as 0 or 1, picks ring28.
     */
    public void playRingTone(int type) {
        int ringTone = ring28;
        if (type == 2) {
            ringTone = ring29;
        } else if (type == 3) {
            ringTone = ring30;
        }

        // A loop of -1 repeats until stopped. The stream ID is kept, so a new ring first stops the
        // one before it; pause()'s autoPause() also halts it.
        soundPool.stop(ringStreamId);
        ringStreamId = soundPool.play(ringTone, 0.5f, 0.5f,
                0, -1, 1);
    }

    /**
     * Pauses every active stream of the shared pool, keypad and coin sounds as well as the ring.
     */
    public void pause() {
        soundPool.autoPause();
    }

}
