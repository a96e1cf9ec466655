/*
 * Wraps one shared MediaPlayer, so only one track sounds at a time, and reports each state change
 * as a local broadcast. playOrPause either loads a new track or toggles the loaded one. Loading
 * prepares asynchronously, and the prepared callback starts playback by itself. While playing, a
 * main-thread Handler reposts progressTask every 500 ms to broadcast the position; pause, stop,
 * completion and errors remove it. The prepared flag guards the calls that need a ready player.
 */
package com.jalbeza.audio;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

/**
 * The app's one MediaPlayer. audioUrl names the track loaded (a downloaded file's path, else its
 * URL). Every change is sent as a "com.jalbeza.audio" local broadcast with a "status" extra.
 */
public class AudioPlayer {
    private static AudioPlayer instance;
    public String audioUrl;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Application context stored by each playOrPause; send broadcasts through it, so no broadcast
     * can be sent before the first playOrPause.
     */
    private Context context;
    /**
     * True only from onPrepared until the next stop, reset or error, so it stays false while a
     * track is still preparing.
     */
    private boolean prepared;
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            sendProgress();
            // Reposts itself every 500 ms until removeCallbacks takes it off the handler.
            handler.postDelayed(this, 500);
        }
    };

    private AudioPlayer() {
        // Playback begins as soon as asynchronous preparation ends, with no second tap.
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            start();
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) ->
                send(status("onBufferProgress").putExtra("percent", percent)));
        mediaPlayer.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressTask);
            send(status("onAudioCompletion"));
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail("MediaPlayer error " + what + "/" + extra);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
    }

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /** Starts url, or pauses or resumes it when it is the track loaded. */
    public void playOrPause(Context context, String url) {
        this.context = context.getApplicationContext();
        if (prepared && url.equals(audioUrl)) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                handler.removeCallbacks(progressTask);
                send(status("onAudioPause"));
            } else {
                start();
            }
            return;
        }
        // A different url replaces the loaded track: the old one is stopped and reported before
        // the reset.
        if (prepared) {
            mediaPlayer.stop();
            handler.removeCallbacks(progressTask);
            send(status("onAudioStop"));
        }
        // Cleared before the reset, so isPlaying and seekTo ignore the player until the new track
        // is prepared. A track that is still preparing counts as new here, so a second tap on it
        // starts loading it again.
        prepared = false;
        audioUrl = url;
        mediaPlayer.reset();
        send(status("onAudioStart"));
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            fail(e.toString());
        }
    }

    /** Seeks the track loaded to percent of its length. */
    public void seekTo(int percent) {
        if (prepared) {
            // Widened to long so duration times percent cannot overflow int; for example, a 200000
            // ms track at 25 seeks to 50000 ms.
            mediaPlayer.seekTo((int) ((long) mediaPlayer.getDuration() * percent / 100));
            sendProgress();
        }
    }

    /** Whether the track loaded is the file of that name, by the last segment of its path. */
    public boolean isCurrent(String fileName) {
        // The match ignores case and needs a leading slash, so a track ending in "/Song.MP3"
        // matches "song.mp3" but one ending in "/mysong.mp3" does not, whether audioUrl holds the
        // local path or the url.
        return audioUrl != null && audioUrl.toLowerCase(Locale.US).endsWith("/" + fileName.toLowerCase(Locale.US));
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    private void start() {
        mediaPlayer.start();
        send(status("onAudioStartPlay").putExtra("duration", mediaPlayer.getDuration()));
        handler.post(progressTask);
    }

    private void fail(String error) {
        prepared = false;
        handler.removeCallbacks(progressTask);
        send(status("onAudioError").putExtra("error", error));
    }

    private void sendProgress() {
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        // Nothing is sent until the duration is known, which also keeps the division below away
        // from zero.
        if (duration <= 0) return;
        String durationString = String.format(Locale.US, "%02d:%02d/%d:%d", position / 60000, position / 1000 % 60,
                duration / 60000 % 60, duration / 1000 % 60);
        // Percent played; for example, 30000 of 120000 ms gives 25. The long math keeps position
        // times 100 within range.
        send(status("onAudioProgress").putExtra("percent", (int) ((long) position * 100 / duration))
                .putExtra("duration_string", durationString));
    }

    private static Intent status(String status) {
        return new Intent("com.jalbeza.audio").putExtra("status", status);
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
