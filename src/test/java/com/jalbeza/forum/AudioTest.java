/*
 * Drives the forum list and the topic screen under Robolectric against the test forum server,
 * clicking each row's play and download buttons and checking what the rows show. Before each test,
 * the AudioPlayer and TaskRunner singletons are cleared so that no player or download state
 * carries over from an earlier test. ShadowMediaPlayer is given each track's duration, or an
 * error, keyed by the same url the app plays. The main looper is then idled or moved forward so
 * that playback advances and the callbacks run.
 */
package com.jalbeza.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.SeekBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalbeza.audio.AudioPlayer;
import com.jalbeza.bible.R;
import com.jalbeza.util.TaskRunner;
import com.jalbeza.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import forumserver.ForumServer;

/** Audio on the rows of the forum list and of the topic screen (ShadowMediaPlayer stands for the device). */
public class AudioTest extends ForumTestBase {
    private String audioUrl;

    @Before
    public void freshPlayerAndDownloader() throws Exception {
        // Both classes keep their singleton in a static field named instance; setting it to null
        // makes the next getInstance build a new one.
        for (Class<?> single : new Class<?>[]{AudioPlayer.class, TaskRunner.class}) {
            java.lang.reflect.Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Audio is served under the server's static/audio path; the MediaInfo keys below must
        // match this url exactly for the shadow player to find them.
        audioUrl = "http://127.0.0.1:" + server.port() + "/static/audio/";
    }

    private ForumActivity forumWith(String... media) {
        ForumServer.User ruth = server.signin("Ruth");
        // Topics come back newest first, so the last name given becomes row 0.
        for (String name : media) server.newTopic(ruth, name, "audio", 1).media = name;
        ForumActivity activity = Robolectric.buildActivity(ForumActivity.class).setup().get();
        waitFor(() -> list(activity).getAdapter().getItemCount() == media.length);
        return activity;
    }

    private static String play(Activity activity, int position) {
        return text(row(activity, position), R.id.audioPlay);
    }

    @Test
    public void playShowsPauseAndDurationOnItsRowProgressMovesPauseAndCompletionReset() {
        ForumActivity activity = forumWith("b.mp3", "a.mp3");
        // MediaInfo(185000, 0) gives a 185-second track, shown as 3:5, that is 3 minutes 5
        // seconds; the second argument is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioUrl + "a.mp3"), new ShadowMediaPlayer.MediaInfo(185000, 0));
        row(activity, 0).findViewById(R.id.audioPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pause", play(activity, 0));
        assertEquals("00:00/3:5", text(row(activity, 0), R.id.music_duration));
        assertEquals("Play", play(activity, 1));

        // Moving the clock on 37 s gives 37 / 185 = 0.2, so the seek bar reads 20 and the time
        // shown starts with 00:37.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(37));
        assertEquals(20, ((SeekBar) row(activity, 0).findViewById(R.id.music_progress)).getProgress());
        assertTrue(text(row(activity, 0), R.id.music_duration).startsWith("00:37"));

        // A second click pauses and a third resumes.
        row(activity, 0).findViewById(R.id.audioPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Play", play(activity, 0));
        row(activity, 0).findViewById(R.id.audioPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pause", play(activity, 0));
        // 200 seconds runs past the 185-second end, so completion puts the button back to Play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        assertEquals("Play", play(activity, 0));
    }

    @Test
    public void anErrorResetsTheRowsAndShowsItsText() {
        ForumActivity activity = forumWith("b.mp3", "a.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioUrl + "a.mp3"), new ShadowMediaPlayer.MediaInfo(185000, 0));
        // Preparing b.mp3 throws, so playing row 1 after row 0 stops row 0 and then fails. Both
        // rows are left on Play, and the exception text shows in a snackbar.
        ShadowMediaPlayer.addException(DataSource.toDataSource(audioUrl + "b.mp3"), new IOException("broken track"));
        row(activity, 0).findViewById(R.id.audioPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(activity, 1).findViewById(R.id.audioPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Play", play(activity, 0));
        assertEquals("Play", play(activity, 1));
        waitFor(() -> snackbarText(activity) != null && snackbarText(activity).contains("broken track"));
    }

    @Test
    public void downloadShowsProgressThenDoneAndDeleteResetsEveryRowOfThatFile() throws Exception {
        File audio = new File(staticDir, "audio");
        audio.mkdirs();
        // 200000 bytes is more than one 8192-byte read, so the download sends progress broadcasts
        // before it completes.
        Files.write(new File(audio, "a.mp3").toPath(), new byte[200_000]);
        List<Integer> actions = new ArrayList<>();
        // TaskRunner sends through the application's LocalBroadcastManager, so a receiver
        // registered on app sees every status it sends.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getIntExtra("download_action", 0));
            }
        }, new IntentFilter("com.jalbeza.audio"));
        // Both rows use the same file, so the file's state must show on each of them.
        ForumActivity activity = forumWith("a.mp3", "a.mp3");
        File file = new File(Util.getForumCacheFilePath(app), "a.mp3");

        row(activity, 0).findViewById(R.id.audioDownload).performClick();
        waitFor(() -> "Delete".equals(text(row(activity, 0), R.id.audioDownload)));
        assertTrue(file.exists());
        assertEquals(Integer.valueOf(1), actions.get(0));
        assertTrue(actions.contains(2));
        assertEquals(Integer.valueOf(6), actions.get(actions.size() - 1));
        // Rebinding the rows makes row 1 look at the file again after the download.
        list(activity).getAdapter().notifyDataSetChanged();
        assertEquals("Delete", text(row(activity, 1), R.id.audioDownload));

        // The button now reads Delete, so this click removes the file and resets every row that
        // uses it.
        row(activity, 0).findViewById(R.id.audioDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals("Download", text(row(activity, 0), R.id.audioDownload));
        assertEquals("Download", text(row(activity, 1), R.id.audioDownload));
    }

    @Test
    public void theTopicScreensRowsFollowTheSameBroadcasts() {
        // A topic with audio plus a comment with its own audio gives two rows on the topic screen,
        // with the comment at row 1.
        ForumServer.Post topic = server.newTopic(server.signin("Ruth"), "T", "c", 1);
        topic.media = "a.mp3";
        server.newComment(server.signin("Boaz"), topic, "topic", topic.id, "c", "").media = "b.mp3";
        // 60000 ms is one minute, shown as 1:0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioUrl + "b.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class,
                new Intent(app, TopicActivity.class).putExtra("topic_id", (int) topic.id)).setup().get();
        // The adapter is set only once the topic has loaded, so it is checked for null first.
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 2);
        row(activity, 1).findViewById(R.id.audioPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pause", play(activity, 1));
        assertEquals("00:00/1:0", text(row(activity, 1), R.id.music_duration));
        assertEquals("Play", play(activity, 0));
    }
}
