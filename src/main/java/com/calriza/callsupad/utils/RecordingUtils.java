/*
 * Records the microphone into an AAC file named after a phone number. startRecording releases any
 * earlier recorder, configures a new one through buildMedia and starts it. stopRecording stops and
 * releases it. isRecording and getOutputFilePath report the state and the file of the latest
 * start.
 */
package com.calriza.callsupad.utils;

import android.media.MediaRecorder;

import java.io.IOException;

public class RecordingUtils {

    private MediaRecorder mediaRecorder;
    private String number;
    private String outputFilePath;
    private boolean isRecording = false;

    public RecordingUtils(){
    }

    /**
     * number must be set before buildMedia runs, because buildMedia puts it in the file name.
     */
    public void startRecording(String number){
        this.number = number;
        if (mediaRecorder != null){
            mediaRecorder.release();
        }

        mediaRecorder = new MediaRecorder();

        buildMedia();

        try{
            mediaRecorder.prepare();
            mediaRecorder.start();
            // Set only after start() returns; a failed prepare clears it below.
            isRecording = true;
        }catch (IOException e){
            e.printStackTrace();
            // The old recorder is already released, so nothing is recording now.
            mediaRecorder.release();
            mediaRecorder = null;
            isRecording = false;
        }

    }

    /**
     * Does nothing when no recorder exists, for example after a failed start.
     */
    public void stopRecording(){
        if (mediaRecorder != null){
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
            isRecording = false;
        }
    }

    /**
     * MediaRecorder needs the source, then the output format, then the encoder and the file, all
     * before prepare(). The same number always maps to the same path, so a later recording for
     * that number reuses the earlier file path.
     */
    private void buildMedia(){
        outputFilePath = FileUtils.getVoiceMailPath();
        outputFilePath += "/" + number + "voicemail.mp3";
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//设置麦克风
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // The bit rate is 8000 bits per second.
        mediaRecorder.setAudioEncodingBitRate(8000);
        mediaRecorder.setOutputFile(outputFilePath);
    }

    public boolean isRecording() {
        return isRecording;
    }

    public String getOutputFilePath() {
        return outputFilePath;
    }
}
