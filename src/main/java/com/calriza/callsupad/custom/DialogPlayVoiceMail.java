/*
 * Plays one voicemail file in a dialog. The constructor sets the player's source and starts
 * asynchronous preparation. The prepared callback then starts playback and enables the single
 * play/pause button, and completion resets the button's label. The button stays disabled until
 * preparation succeeds, so taps never reach an unprepared player. The dismiss listener releases
 * the player, and nothing here creates a new one.
 */
package com.calriza.callsupad.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.calriza.callsupad.R;
import com.calriza.callsupad.db.DBMessageBean;

/**
 * Plays a downloaded voicemail (its localPath) as soon as it is shown; one button pauses and
 * resumes. Closing the dialog stops and frees the player.
 */
public class DialogPlayVoiceMail extends Dialog {

    /**
     * One player per dialog, created with it and never replaced.
     */
    private final MediaPlayer player = new MediaPlayer();
    private final TextView tvPlay;

    public DialogPlayVoiceMail(Context context, DBMessageBean voiceMail) {
        super(context, R.style.GeneralDialogStyle);
        setContentView(R.layout.dialog_play_voice_mail);
        ((TextView) findViewById(R.id.tv_number)).setText(voiceMail.getHDisNum());
        tvPlay = findViewById(R.id.tv_play);
        // Stays disabled until onPrepared runs; if setDataSource or prepareAsync throws, it
        // remains disabled and shows the failure text.
        tvPlay.setEnabled(false);
        try {
            player.setDataSource(voiceMail.getLocalPath());
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    tvPlay.setEnabled(true);
                    tvPlay.setText(R.string.ui_pause);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    tvPlay.setText(R.string.ui_play);
                }
            });
            // Preparation does not block the constructor; onPrepared fires later, so the dialog
            // can appear before the audio starts.
            player.prepareAsync();
        } catch (Exception e) {
            tvPlay.setText(R.string.ui_play_failed);
        }
        tvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After playback completes, isPlaying is false, so a tap calls start() and plays
                // the file again from the beginning.
                if (player.isPlaying()) {
                    player.pause();
                    tvPlay.setText(R.string.ui_play);
                } else {
                    player.start();
                    tvPlay.setText(R.string.ui_pause);
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                player.release();
            }
        });
    }
}
