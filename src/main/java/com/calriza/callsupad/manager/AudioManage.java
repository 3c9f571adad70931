/*
 * Records microphone audio to AMR narrowband files in the app's internal files directory through
 * one shared MediaRecorder. prepareAudio creates a new file, remembers its path and starts
 * recording. release stops and frees the recorder but keeps the file. cancel does the same and
 * then deletes that file and clears the path. getCurrentFilePath returns the path of the last
 * recording started, until cancel clears it.
 */
package com.calriza.callsupad.manager;

import android.media.MediaRecorder;

import com.calriza.callsupad.App;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class AudioManage {

    // 存储录音文件的文件夹
    private String mDir;
    private MediaRecorder mediaRecorder;
    // 记录录音的文件路径，方便取消录音时删除
    private String currentFilePath;
    /**
     * Set false when preparation begins and true only after start returns; an IOException leaves
     * it false.
     */
    private boolean prepared = true; // 当前是否准备完成


    private static AudioManage instance;
    private AudioManage() {
        mDir = App.getInstance().getFilesDir().getAbsolutePath();
    }
    public static AudioManage getInstance() {
        synchronized (AudioManage.class) {
            if (instance == null) {
                instance = new AudioManage();
            }
            return instance;
        }
    }

    /**
     * Replaces mediaRecorder with a new recorder without freeing the old one, so release or cancel
     * has to run before preparing again.
     */
    public void prepareAudio() {

        try {
            prepared = false;
            // 初始化文件保存目录
            File dir = new File(mDir);
            if (!dir.exists()) dir.mkdir();
            // 生成文件名
            String fileName = generateFileName();
            // 创建文件
            File file = new File(dir, fileName);
            // 保存路径
            this.currentFilePath = file.getAbsolutePath();

            // 初始化并开始录音
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            // MediaRecorder.AudioSource.MIC 从麦克风采集
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 录制输出的格式：AMR_NB
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            // 音频编码
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            // 录音准备完成并开始
            mediaRecorder.prepare();
            // start runs only after prepare succeeds; an IOException from prepare skips start and
            // leaves prepared false.
            mediaRecorder.start();

            prepared = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public String getCurrentFilePath() {
        return currentFilePath;
    }

    public void release() {
        if (mediaRecorder != null) {
            // 停止录音
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop throws when no audio was captured yet, or the recorder never started; it is
                // freed all the same.
                e.printStackTrace();
            }
            // Freed even when stop threw; nulling the field makes later release or cancel calls
            // skip the recorder.
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    public void cancel() {
        release();
        // Only the most recent file can be deleted; the result of delete is ignored, and the path
        // is cleared either way.
        if (currentFilePath != null) {
            File file = new File(currentFilePath);
            // 删除录音
            file.delete();
            currentFilePath = null;
        }
    }

    // 随机生成文件名称
    private String generateFileName() {
        // Joins the current millisecond with a random number from 0 to 99, so two files made in
        // the same millisecond clash only if both random values match.
        return "two_call" + System.currentTimeMillis() + new Random().nextInt(100) + ".amr";
    }

}
