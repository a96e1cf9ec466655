/*
 * Binds one track's controls to the shared AudioPlayer and to TaskRunner's download. A play tap
 * hands the player the downloaded file's absolute path when that file exists, and downloadUrl
 * otherwise. The download button deletes an existing file or starts a download into
 * filePath/fileName. updateUI redraws the buttons and the bar from the current state of the file,
 * of the download in progress and of the player.
 */
package com.jalbeza.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalbeza.bible.R;
import com.jalbeza.util.TaskRunner;

import java.io.File;

/**
 * The audio of a topic or comment: play/pause, a seek bar, the time, and download/delete of the
 * file at filePath/fileName. It plays the downloaded file when it is there, else downloadUrl.
 */
public class AudioView extends LinearLayout {
    /**
     * downloadUrl, filePath and fileName must be set before any tap or updateUI, since each of
     * those builds its File or url from them.
     */
    public String downloadUrl;
    public String filePath;
    public String fileName;
    private int topicId;
    private int commentId;
    private FileDeleteListener fileDeleteListener;
    private final AudioButton audioPlay;
    private final DownloadButton audioDownload;
    private final SeekBar musicProgress;
    private final TextView musicDuration;

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.audio_view, this);
        audioPlay = findViewById(R.id.audioPlay);
        audioDownload = findViewById(R.id.audioDownload);
        musicProgress = findViewById(R.id.music_progress);
        musicDuration = findViewById(R.id.music_duration);
        audioPlay.setOnClickListener(v -> {
            File file = new File(filePath, fileName);
            AudioPlayer.getInstance().playOrPause(getContext(), file.exists() ? file.getAbsolutePath() : downloadUrl);
        });
        audioDownload.setOnClickListener(v -> clickDownload());
        musicProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the loaded track is this view's file, so dragging another view's
                // bar leaves playback alone. The bar's progress is handed to seekTo as the percent
                // it expects.
                if (AudioPlayer.getInstance().isCurrent(fileName)) {
                    AudioPlayer.getInstance().seekTo(seekBar.getProgress());
                }
            }
        });
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setFileDeleteListener(FileDeleteListener fileDeleteListener) {
        this.fileDeleteListener = fileDeleteListener;
    }

    /** A downloaded file is deleted; else the download starts. */
    private void clickDownload() {
        File file = new File(filePath, fileName);
        if (file.exists()) {
            // After the delete, the button returns to its download look, and the listener, if one
            // is set, is told.
            file.delete();
            audioDownload.reset();
            if (fileDeleteListener != null) {
                fileDeleteListener.onFileDeleted();
            }
        } else {
            TaskRunner.getInstance().download(getContext(), downloadUrl, file);
        }
    }

    /** Shows the state of the file and of the player for this view's track. */
    public void updateUI() {
        TaskRunner taskRunner = TaskRunner.getInstance();
        if (new File(filePath, fileName).exists()) {
            audioDownload.setDownloadSuccess();
        } else if (!downloadUrl.equalsIgnoreCase(taskRunner.downloadUrl) || !taskRunner.isDownloading.get()) {
            audioDownload.reset();
        }
        AudioPlayer player = AudioPlayer.getInstance();
        // A paused track, or a different one, shows play and clears the time and the bar, so no
        // leftover position is shown.
        if (player.isCurrent(fileName) && player.isPlaying()) {
            audioPlay.showPause();
        } else {
            audioPlay.showPlay();
            musicDuration.setText("");
            musicProgress.setProgress(0);
        }
    }
}
