/*
 * Lists the app's recordings, which are the files in the private files folder whose names start
 * with "two_call" and end in ".amr", newest first, and plays them one at a time. The player and
 * playing fields are the shared state. play sets both of them, and stop releases the player and
 * clears both. Each row's label comes from whether its file equals playing. onDestroy calls stop,
 * so no player outlives the screen.
 */
package com.calriza.callsupad.ui.activity;

import android.media.MediaPlayer;
import android.text.format.DateFormat;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calriza.callsupad.R;
import com.calriza.callsupad.base.BaseTitleActivity;
import com.calriza.callsupad.utils.ToastUtil;
import com.calriza.easeandroid.custom.XTitleBar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The AMR recordings AudioManage writes to the app's files folder, newest first; a tap plays one,
 * a second tap stops it.
 */
public class RecordingActivity extends BaseTitleActivity {

    /**
     * Non-null only between play and stop. A failed prepare also ends in stop.
     */
    private MediaPlayer player;
    /**
     * Compared with equals to choose each row's Stop label and to detect a second tap on the
     * playing row.
     */
    private File playing;
    private BaseQuickAdapter<File, BaseViewHolder> adapter;

    @Override
    protected void setTitleBar(XTitleBar titleBar) {
        titleBar.setTitle(R.string.lb_recordings);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_recording;
    }

    @Override
    public void initialize() {
        File[] files = getFilesDir().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("two_call") && name.endsWith(".amr");
            }
        });
        // listFiles returns null when the folder can't be listed, so an empty list is used
        // instead, and the empty label shows.
        List<File> recordings = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(recordings, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a sorts by modification time, newest first, so a file at 200
                // comes before one at 100.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        findViewById(R.id.tv_empty).setVisibility(recordings.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView rvRecordings = findViewById(R.id.rv_recordings);
        adapter = new BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_recording, recordings) {
            @Override
            protected void convert(BaseViewHolder helper, File item) {
                helper.setText(R.id.tv_name, DateFormat.format("yyyy-MM-dd HH:mm:ss", item.lastModified()));
                helper.setText(R.id.tv_state, item.equals(playing) ? R.string.str_stop : R.string.str_play);
            }
        };
        rvRecordings.setLayoutManager(new LinearLayoutManager(mContext));
        rvRecordings.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                File file = adapter.getData().get(position);
                // same must be read before stop(), which clears playing. Tapping the playing row
                // therefore only stops it, while any other row stops the old recording and starts
                // the new one.
                boolean same = file.equals(playing);
                stop();
                if (!same) {
                    play(file);
                }
                // Redraws every row because both the old row and the new row change label.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void play(File file) {
        player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            // prepare runs synchronously on the UI thread. An IOException from setDataSource or
            // prepare goes to the catch block.
            player.prepare();
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                    adapter.notifyDataSetChanged();
                }
            });
            // playing is set only after start, so a failure leaves it null and every row shows
            // Play.
            playing = file;
        } catch (IOException e) {
            // Releases the half-built player and shows the exception's message.
            stop();
            ToastUtil.show(e.getMessage());
        }
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        playing = null;
    }

    @Override
    protected void onDestroy() {
        stop();
        super.onDestroy();
    }
}
