/*
 * Shows a paged list of forum topics in a pull-to-refresh RecyclerView, fetched as JSON from the
 * configured server, and keeps the audio and download controls of the visible rows in step with
 * "com.jalbeza.audio" broadcasts. On the first resume, refresh clears the adapter and requests
 * page p=0. After that, the adapter's load-more callback calls loadMore, which asks for the tab's
 * page counter plus one. requestUrl parses every response and hands non-empty topic lists to
 * ForumAdapter, advancing the counter only then. The receiver is registered in onResume and
 * unregistered in onPause, and it forwards each status to a static do* method that walks only the
 * rows currently laid out.
 */
package com.jalbeza.forum;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.jalbeza.audio.AudioButton;
import com.jalbeza.audio.AudioPlayer;
import com.jalbeza.audio.AudioView;
import com.jalbeza.audio.DownloadButton;
import com.jalbeza.audio.FileDeleteListener;
import com.jalbeza.bible.R;
import com.jalbeza.setting.BibleConfig;
import com.jalbeza.util.HttpUtil;
import com.jalbeza.util.TaskRunner;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.lang.ref.WeakReference;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Implements FileDeleteListener so that a deleted audio file re-syncs the download buttons of the
 * visible rows through doFileDeleted.
 */
public class ForumFragment extends Fragment implements FileDeleteListener {
    /**
     * Set by the constructor and set again in onCreate from requireActivity, so it also holds the
     * host when the system re-creates the fragment with the empty constructor.
     */
    private Activity mActivity;
    /**
     * 0 is the latest topics, 1 the followed topics and 2 the login user's own posts. Any other
     * value builds no URL, so loadMore and requestRemote then request nothing.
     */
    private int currentForumTab;
    /**
     * Page counters, one per tab, each holding the number of pages loaded so far. requestRemote
     * sets the current tab's counter to 1 after a non-empty first page, and loadMore requests
     * counter + 1 and increments the counter on success.
     */
    private int currentFollowPage;
    private int currentLatestPage;
    private int currentMyPostPage;
    /**
     * Stays null until a resume that has an activity; onPause unregisters only when it is set.
     */
    private LocalBroadcastManager localBroadcastManager;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Limits the automatic refresh to the first onResume, so coming back to the fragment keeps the
     * loaded list and the page counters.
     */
    private boolean isFirstLoad = true;

    /** Used when the system restores the fragment; the tab comes back from its arguments. */
    public ForumFragment() {
    }

    /**
     * The tab is also written to the arguments, because onCreate reads it from there and the
     * arguments survive re-creation while fields do not.
     */
    public ForumFragment(Activity activity, int currentForumTab) {
        this.currentForumTab = currentForumTab;
        mActivity = activity;
        Bundle args = new Bundle();
        args.putInt("tab", currentForumTab);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are read again here, since a fragment restored through the empty constructor
        // never had them set.
        mActivity = requireActivity();
        currentForumTab = requireArguments().getInt("tab");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold swipeRefreshLayout with recyclerView inside it; every list method
        // finds the list through these ids.
        return inflater.inflate(R.layout.swipe_refresh_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        RecyclerView recyclerView = mRefreshLayout.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        // The load-more callback holds the activity only weakly and shows the HUD on whatever
        // activity the reference gives back when the callback runs.
        final WeakReference<Activity> weakActivity = new WeakReference<>(mActivity);
        // ForumAdapter receives this consumer; calling it shows the progress HUD and requests the
        // next page of the current tab.
        Consumer<Object> consumer = obj -> {
            KProgressHUD.showOnUniThread(weakActivity.get());
            loadMore();
        };
        // The adapter starts with no data; topics arrive later through setTopicJson.
        RecyclerView.Adapter<?> adapter = new ForumAdapter(mActivity, null, consumer);
        recyclerView.setAdapter(adapter);
        // A swipe calls requestRemote directly rather than refresh, because the layout already
        // shows its spinner after a swipe.
        mRefreshLayout.setOnRefreshListener(this::requestRemote);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstLoad) {
            refresh();
            isFirstLoad = false;
        }
        // Registration is repeated on each resume and undone in each onPause, so audio broadcasts
        // reach the fragment only while it is resumed.
        if (this.getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.jalbeza.audio");

            localBroadcastManager = LocalBroadcastManager.getInstance(this.getActivity());
            localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
        }
    }

    /**
     * Fetches url through HttpUtil and handles the JSON reply. Both callbacks dismiss the HUD and
     * stop the refresh spinner first. The consumer runs only when the body's code is 200 and
     * topic_list is non-empty, so page counters never advance on an empty or failed page.
     */
    private void requestUrl(String url, Consumer<Object> consumer) {
        // The callbacks dereference these weak references with get() at the time they run, not
        // when the request starts.
        final WeakReference<ForumFragment> weakRef = new WeakReference<>(this);
        final WeakReference<Activity> weakActivity = new WeakReference<>(mActivity);

        Consumer<byte[]> onResult = responseBytes -> {
            KProgressHUD.dismissStatic(weakActivity.get());
            weakActivity.get().runOnUiThread(() -> weakRef.get().mRefreshLayout.setRefreshing(false));
            // A null parse result counts as a server error: a server_error toast is shown and
            // nothing else changes.
            JSONObject json = JSONValue.optParseJSONObject(responseBytes);
            if (json == null) {
                weakActivity.get().runOnUiThread(()-> Toast.makeText(weakActivity.get(), R.string.server_error, Toast.LENGTH_SHORT).show());
                return;
            }
            // The "code" checked here is a field of the JSON body, not the HTTP status. Any value
            // other than 200 shows the body's "msg" text as a toast.
            int code = json.optInt("code");
            if (code == 200) {
                JSONArray topic_list = (JSONArray) json.get("topic_list");
                // A missing or empty list shows no_more_data and leaves both the adapter and the
                // page counters as they were.
                if (topic_list == null || topic_list.isEmpty()) {
                    weakActivity.get().runOnUiThread(()-> Toast.makeText(weakActivity.get(), R.string.no_more_data, Toast.LENGTH_SHORT).show());
                } else {
                    // The list update is posted to the UI thread, but the consumer runs at once on
                    // the callback's thread, so the counter can change before the adapter shows
                    // the new topics.
                    weakActivity.get().runOnUiThread(() -> setTopicJson(weakActivity.get(), json));
                    if (consumer != null) {
                        consumer.accept(null);
                    }
                }
            } else {
                String msg = json.getAsString("msg");
                weakActivity.get().runOnUiThread(() ->
                    Toast.makeText(weakActivity.get(), msg, Toast.LENGTH_SHORT).show());
            }
        };
        // Request failures also stop the spinner; the message HttpUtil supplies is shown unchanged
        // in a toast.
        Consumer<String> onError = errorMsg -> {
            KProgressHUD.dismissStatic(weakActivity.get());
            Runnable runnable = () -> {
                weakRef.get().mRefreshLayout.setRefreshing(false);
                Toast.makeText(weakActivity.get(), errorMsg, Toast.LENGTH_SHORT).show();
            };
            weakActivity.get().runOnUiThread(runnable);
        };
        HttpUtil.requestAsync(mActivity, url, null, onResult, onError);
    }

    /**
     * Puts one topic at the top of the list and redraws everything. The page counters are not
     * touched.
     */
    public void addNewNote(JSONObject note) {
        RecyclerView recyclerView = mRefreshLayout.findViewById(R.id.recyclerView);
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter instanceof ForumAdapter) {
            ForumAdapter forumAdapter = (ForumAdapter) adapter;
            forumAdapter.addOneTopicToTop(note);
            forumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes the whole response object to the adapter and does not clear it first; requestRemote
     * empties the adapter before requesting a first page.
     */
    private void setTopicJson(Activity activity, JSONObject json) {
        RecyclerView recyclerView = mRefreshLayout.findViewById(R.id.recyclerView);
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter instanceof ForumAdapter) {
            ForumAdapter forumAdapter = (ForumAdapter) adapter;
            forumAdapter.addTopicList(json);
            forumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the URL of the next page for the current tab. After a refresh of tab 0,
     * currentLatestPage is 1, so this requests p=2; on success the counter becomes 2 and the next
     * call asks for p=3. Tab 2 adds the login user id as uid.
     */
    void loadMore() {
        String domain = BibleConfig.getServerUrl(mActivity);

        String url = null;
        if (currentForumTab == 0) {
            url = domain + "/topic/list?json=1&p=" + (currentLatestPage + 1);
        } else if (currentForumTab == 1) {
            url = domain + "/topic/list?json=1&follow=1&p=" + (currentFollowPage + 1);
        } else if (currentForumTab == 2) {
            int pageIndex = currentMyPostPage + 1;
            long userId = ForumActivity.getLoginUserId(mActivity);
            url = domain + "/topic/list?json=1" + "&uid=" + userId + "&p=" + pageIndex;
        }

        if (url != null) {
            // The tab is read when the consumer runs, not when it is built.
            Consumer<Object> consumer = obj -> {
                if (currentForumTab == 0) {
                    currentLatestPage++;
                } else if (currentForumTab == 1) {
                    currentFollowPage++;
                } else if (currentForumTab == 2) {
                    currentMyPostPage++;
                }
            };
            requestUrl(url, consumer);
        }
    }

    /**
     * Shows the spinner itself because this path does not start from a swipe.
     */
    public void refresh() {
        mRefreshLayout.setRefreshing(true);
        requestRemote();
    }

    /**
     * The adapter is emptied before any request is built. For tabs 1 and 2 a login user id of 0
     * stops the spinner and returns at that point, leaving the list empty with nothing requested.
     */
    private void requestRemote() {
        RecyclerView recyclerView = mRefreshLayout.findViewById(R.id.recyclerView);
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter instanceof ForumAdapter) {
            ForumAdapter forumAdapter = (ForumAdapter) adapter;
            forumAdapter.clearAll();
        }

        // Tabs 0 and 1 send an empty uid value, and only tab 2 puts the user id in it.
        String domain = BibleConfig.getServerUrl(mActivity);

        String url = null;
        if (currentForumTab == 0) {
            url = domain + "/topic/list?json=1" + "&uid=" + "&p=";
        } else if (currentForumTab == 1) {
            long userId = ForumActivity.getLoginUserId(mActivity);
            if (userId == 0) {
                mRefreshLayout.setRefreshing(false);
                return;
            }
            url = domain + "/topic/list?json=1" + "&uid=" + "&follow=1" + "&p=";
        } else if (currentForumTab == 2) {
            long userId = ForumActivity.getLoginUserId(mActivity);
            if (userId == 0) {
                mRefreshLayout.setRefreshing(false);
                return;
            }
            url = domain + "/topic/list?json=1" + "&uid=" + userId + "&p=";
        }

        if (url != null) {
            int pageIndex = 0;
            // Each URL above ends with "&p=", so this gives "...&p=0" for every tab.
            url += pageIndex;

            // On success the counter for the current tab is set to 1: the server takes p=0 as page 1.
            // loadMore then continues from this value.
            Consumer<Object> consumer =
                    obj -> {
                        if (currentForumTab == 0) {
                            currentLatestPage = 1;
                        } else if (currentForumTab == 1) {
                            currentFollowPage = 1;
                        } else if (currentForumTab == 2) {
                            currentMyPostPage = 1;
                        }
            };
            requestUrl(url, consumer);
        }
    }

    /**
     * Dispatches on the "status" extra of "com.jalbeza.audio" broadcasts. Broadcasts without a
     * status, or arriving while the fragment has no activity, are dropped, and unknown statuses
     * are ignored.
     */
    private final BroadcastReceiver audioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            final Activity activity = getActivity();
            if ("com.jalbeza.audio".equalsIgnoreCase(action)) {
                String status = intent.getStringExtra("status");
                if (status == null || activity == null) return;
                // The list is found again on each broadcast through mRefreshLayout, the layout set
                // in onViewCreated.
                RecyclerView recyclerView = mRefreshLayout.findViewById(R.id.recyclerView);
                switch (status) {
                    case "onBufferProgress":
                        // A missing "percent" extra becomes 0.
                        int bufferPercent = intent.getIntExtra("percent", 0);
                        doAudioBufferProgress(activity, recyclerView, bufferPercent);
                        break;
                    case "onAudioProgress":
                        int progressPercent = intent.getIntExtra("percent", 0);
                        String duration = intent.getStringExtra("duration_string");
                        doAudioProgress(activity, recyclerView, progressPercent, duration);
                        break;
                    case "onAudioPause":
                        doAudioPause(activity, recyclerView);
                        break;
                    case "onAudioCompletion":
                        doAudioCompletion(activity, recyclerView);
                        break;
                    case "onAudioStop":
                        doAudioStop(activity, recyclerView);
                        break;
                    case "onAudioStart":
                        doAudioStart(activity, recyclerView);
                        break;
                    case "onAudioStartPlay":
                        // doAudioStartPlay treats this value as milliseconds.
                        int totalDuration = intent.getIntExtra("duration", 0);
                        doAudioStartPlay(activity, recyclerView, totalDuration);
                        break;
                    case "onDownloadStatus":
                        int downloadAction = intent.getIntExtra("download_action", 0);
                        String param = intent.getStringExtra("param");
                        doDownloadStatus(activity, recyclerView, downloadAction, param);
                        break;
                    case "onAudioError":
                        String error = intent.getStringExtra("error");
                        doAudioError(activity, recyclerView, error);
                        break;
                }
            }
        }
    };

    /**
     * Each static do* handler returns early unless the list uses a LinearLayoutManager and the
     * adapter has items. It then visits only the laid-out positions and skips rows without an
     * AudioView or without a downloadUrl. When no item is visible, LinearLayoutManager reports -1
     * for both ends, findViewByPosition(-1) gives null, and the loop does nothing. On completion
     * every such row shows the play icon, not only the row that finished.
     */
    public static void doAudioCompletion(Activity activity, RecyclerView recyclerView) {
        RecyclerView.LayoutManager linearLayout = recyclerView.getLayoutManager();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!(linearLayout instanceof LinearLayoutManager) || adapter == null
         || adapter.getItemCount() <= 0) {
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) linearLayout;
        int startPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int endPosition = linearLayoutManager.findLastVisibleItemPosition();

        for (int i = startPosition; i <= endPosition; i++) {
            View vg = linearLayoutManager.findViewByPosition(i);
            if (vg == null) continue;
            AudioView apv = vg.findViewById(R.id.audio_player_view);
            if (apv == null || apv.downloadUrl == null) continue;
            AudioButton btn = apv.findViewById(R.id.audioPlay);
            activity.runOnUiThread(btn::showPlay);
        }
    }

    /**
     * Resets every visible audio row to play, as doAudioCompletion does, and then shows the error
     * text in a Snackbar anchored to the list.
     */
    public static void doAudioError(Activity activity, RecyclerView recyclerView, String error) {
        RecyclerView.LayoutManager linearLayout = recyclerView.getLayoutManager();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!(linearLayout instanceof LinearLayoutManager) || adapter == null
                || adapter.getItemCount() <= 0) {
            return;
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) linearLayout;
        int startPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int endPosition = linearLayoutManager.findLastVisibleItemPosition();

        for (int i = startPosition; i <= endPosition; i++) {
            View vg = linearLayoutManager.findViewByPosition(i);
            if (vg == null) continue;
            AudioView apv = vg.findViewById(R.id.audio_player_view);
            if (apv == null || apv.downloadUrl == null) continue;
            AudioButton btn = apv.findViewById(R.id.audioPlay);
            activity.runOnUiThread(btn::showPlay);
        }
        activity.runOnUiThread(() ->
                Snackbar.make(activity, recyclerView, error, Snackbar.LENGTH_SHORT).show());
    }

    /**
     * A pause sets every visible audio row to the play icon, whatever file it holds.
     */
    public static void doAudioPause(Activity activity, RecyclerView recyclerView) {
        RecyclerView.LayoutManager linearLayout = recyclerView.getLayoutManager();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!(linearLayout instanceof LinearLayoutManager) || adapter == null
                || adapter.getItemCount() <= 0) {
            return;
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) linearLayout;
        int startPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int endPosition = linearLayoutManager.findLastVisibleItemPosition();
        for (int i = startPosition; i <= endPosition; i++) {
            View vg = linearLayoutManager.findViewByPosition(i);
            if (vg == null) continue;
            AudioView apv = vg.findViewById(R.id.audio_player_view);
            if (apv == null || apv.downloadUrl == null) continue;
            AudioButton btn = apv.findViewById(R.id.audioPlay);
            activity.runOnUiThread(btn::showPlay);
        }
    }

    /**
     * The whole scan is posted to the UI thread as one task; the other handlers post one task per
     * row.
     */
    public static void doAudioProgress(Activity activity, RecyclerView recyclerView, int percent, String duration) {
        activity.runOnUiThread(() -> runAudioProgress(activity, recyclerView, percent, duration));
    }

    private static void runAudioProgress(Activity activity, RecyclerView recyclerView, int percent, String duration) {
        RecyclerView.LayoutManager linearLayout = recyclerView.getLayoutManager();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!(linearLayout instanceof LinearLayoutManager) || adapter == null
                || adapter.getItemCount() <= 0) {
            return;
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) linearLayout;
        int startPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int endPosition = linearLayoutManager.findLastVisibleItemPosition();
        for (int i = startPosition; i <= endPosition; i++) {
            View vg = linearLayoutManager.findViewByPosition(i);
            if (vg == null) continue;
            AudioView apv = vg.findViewById(R.id.audio_player_view);
            AudioPlayer player = AudioPlayer.getInstance();
            if (apv == null || apv.downloadUrl == null) {
                continue;
            }
            TextView tv = apv.findViewById(R.id.music_duration);
            SeekBar sb = apv.findViewById(R.id.music_progress);
            AudioButton btn = apv.findViewById(R.id.audioPlay);
            // Rows are matched by the text from the last "/" onward, compared without regard to
            // case: ".../x/Song.mp3" matches ".../y/song.MP3" as "/Song.mp3" against "/song.MP3".
            // A matching row shows pause and the duration text, and every other row is reset to
            // play with no text and zero progress.
            if (apv.downloadUrl.substring(apv.downloadUrl.lastIndexOf("/")).
                    equalsIgnoreCase(player.audioUrl.substring(player.audioUrl.lastIndexOf("/")))) {
                btn.showPause();
                tv.setText(duration);
                // The seek bar is left alone while the user is pressing it, so the thumb does not
                // jump under their finger; a bar with a max of 0 is never moved.
                if (!sb.isPressed()) {
                    if (sb.getMax() > 0) {
                        sb.setProgress(percent);
                    }
                }
            } else {
                btn.showPlay();
                tv.setText("");
                sb.setProgress(0);
            }
        }
    }

    /**
     * The row holding the current file starts its button spinning, and every other visible audio
     * row shows play.
     */
    public static void doAudioStart(final Activity activity, RecyclerView recyclerView) {
        RecyclerView.LayoutManager linearLayout = recyclerView.getLayoutManager();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!(linearLayout instanceof LinearLayoutManager) || adapter == null
                || adapter.getItemCount() <= 0) {
            return;
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) linearLayout;
        int startPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int endPosition = linearLayoutManager.findLastVisibleItemPosition();
        for (int i = startPosition; i <= endPosition; i++) {
            View vg = linearLayoutManager.findViewByPosition(i);
            if (vg == null) continue;
            AudioView apv = vg.findViewById(R.id.audio_player_view);
            AudioPlayer player = AudioPlayer.getInstance();
            if (apv == null || apv.downloadUrl == null) {
                continue;
            }
            AudioButton btn = apv.findViewById(R.id.audioPlay);
            // File names are worked out before the post, so the UI task only compares strings and
            // changes views.
            String rowFileName = apv.downloadUrl.substring(apv.downloadUrl.lastIndexOf("/"));
            String playingFileName = player.audioUrl.substring(player.audioUrl.lastIndexOf("/"));
            activity.runOnUiThread(() -> {
                if (rowFileName.equalsIgnoreCase(playingFileName)) {
                    btn.startSpin();
                } else {
                    btn.showPlay();
                }
            });
        }
    }

    /**
     * The matching row stops spinning, shows pause and gets the text "00:00/m:s" with unpadded
     * numbers. For total_duration 125000 ms, minutes = 125000/60000 % 60 = 2 and seconds =
     * 125000/1000 % 60 = 5, giving "00:00/2:5". Other rows reset to play with no text.
     */
    public static void doAudioStartPlay(Activity activity, RecyclerView recyclerView, int total_duration) {
        RecyclerView.LayoutManager linearLayout = recyclerView.getLayoutManager();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!(linearLayout instanceof LinearLayoutManager) || adapter == null
                || adapter.getItemCount() <= 0) {
            return;
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) linearLayout;
        int startPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int endPosition = linearLayoutManager.findLastVisibleItemPosition();
        for (int i = startPosition; i <= endPosition; i++) {
            View vg = linearLayoutManager.findViewByPosition(i);
            if (vg == null) continue;
            AudioView apv = vg.findViewById(R.id.audio_player_view);
            AudioPlayer player = AudioPlayer.getInstance();
            if (apv == null || apv.downloadUrl == null) {
                continue;
            }
            TextView tv = apv.findViewById(R.id.music_duration);
            AudioButton btn = apv.findViewById(R.id.audioPlay);
            String rowFileName = apv.downloadUrl.substring(apv.downloadUrl.lastIndexOf("/"));
            String playingFileName = player.audioUrl.substring(player.audioUrl.lastIndexOf("/"));
            activity.runOnUiThread(() -> {
                if (rowFileName.equalsIgnoreCase(playingFileName)) {
                    btn.stopSpin();
                    btn.showPause();
                    int minutes = (total_duration / 60000) % 60;
                    int seconds = (total_duration / 1000) % 60;
                    String strDuration = "00:00/" + minutes + ":" + seconds;
                    tv.setText(strDuration);
                } else {
                    btn.showPlay();
                    tv.setText("");
                }
            });
        }
    }

    /**
     * A stop shows the play icon on every visible audio row.
     */
    public static void doAudioStop(Activity activity, RecyclerView recyclerView) {
        RecyclerView.LayoutManager linearLayout = recyclerView.getLayoutManager();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!(linearLayout instanceof LinearLayoutManager) || adapter == null
                || adapter.getItemCount() <= 0) {
            return;
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) linearLayout;
        int startPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int endPosition = linearLayoutManager.findLastVisibleItemPosition();

        for (int i = startPosition; i <= endPosition; i++) {
            View vg = linearLayoutManager.findViewByPosition(i);
            if (vg == null) continue;
            AudioView apv = vg.findViewById(R.id.audio_player_view);
            if (apv == null || apv.downloadUrl == null) continue;
            AudioButton btn = apv.findViewById(R.id.audioPlay);
            activity.runOnUiThread(btn::showPlay);
        }
    }

    /**
     * Unlike the other handlers, this one compares the full download URL without regard to case,
     * not just the file name. Only the matching row's secondary progress is set, and only when its
     * seek bar has a max above 0.
     */
    public static void doAudioBufferProgress(Activity activity, RecyclerView recyclerView, int percent) {
        RecyclerView.LayoutManager linearLayout = recyclerView.getLayoutManager();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!(linearLayout instanceof LinearLayoutManager) || adapter == null
                || adapter.getItemCount() <= 0) {
            return;
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) linearLayout;
        int startPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int endPosition = linearLayoutManager.findLastVisibleItemPosition();
        for (int i = startPosition; i <= endPosition; i++) {
            View vg = linearLayoutManager.findViewByPosition(i);
            if (vg == null) continue;
            AudioView apv = vg.findViewById(R.id.audio_player_view);
            if (apv == null || apv.downloadUrl == null) {
                continue;
            }

            AudioPlayer audioPlayer = AudioPlayer.getInstance();
            SeekBar sb = apv.findViewById(R.id.music_progress);
            if (apv.downloadUrl.equalsIgnoreCase(audioPlayer.audioUrl)) {
                if (sb.getMax() > 0) {
                    activity.runOnUiThread(() -> {
                        sb.setSecondaryProgress(percent);
                    });
                }
            }
        }
    }

    /**
     * Called through FileDeleteListener; the visible rows are checked against the files on disk.
     */
    @Override
    public void onFileDeleted() {
        RecyclerView recyclerView =  mRefreshLayout.findViewById(R.id.recyclerView);
        doFileDeleted(mActivity, recyclerView);
    }

    /**
     * The file check runs inside the UI task. A row whose file exists shows success. Otherwise its
     * button is reset, unless this row's URL is TaskRunner's current download and isDownloading is
     * still true, so a download in progress keeps its progress display.
     */
    public static void doFileDeleted(Activity activity, RecyclerView recyclerView) {
        RecyclerView.LayoutManager linearLayout = recyclerView.getLayoutManager();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!(linearLayout instanceof LinearLayoutManager) || adapter == null
                || adapter.getItemCount() <= 0) {
            return;
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) linearLayout;
        int startPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int endPosition = linearLayoutManager.findLastVisibleItemPosition();

        for (int i = startPosition; i <= endPosition; i++) {
            View vg = linearLayoutManager.findViewByPosition(i);
            if (vg == null) continue;
            AudioView apv = vg.findViewById(R.id.audio_player_view);
            if (apv == null || apv.downloadUrl == null) {
                continue;
            }
            TaskRunner taskRunner = TaskRunner.getInstance();
            final DownloadButton downloadButton = apv.findViewById(R.id.audioDownload);
            File file = new File(apv.filePath, apv.fileName);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (file.exists()) {
                        downloadButton.setDownloadSuccess();
                    } else {
                        if (!apv.downloadUrl.equalsIgnoreCase(taskRunner.downloadUrl) ||
                                !taskRunner.isDownloading.get()) {
                            downloadButton.reset();
                        }
                    }
                }
            });
        }
    }

    /**
     * Only rows whose downloadUrl matches TaskRunner's downloadUrl, compared without regard to
     * case, are updated; any other action code changes nothing.
     */
    public static void doDownloadStatus(Activity activity, RecyclerView recyclerView, int downloadAction, String param) {
        RecyclerView.LayoutManager linearLayout = recyclerView.getLayoutManager();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!(linearLayout instanceof LinearLayoutManager) || adapter == null
                || adapter.getItemCount() <= 0) {
            return;
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) linearLayout;
        int startPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int endPosition = linearLayoutManager.findLastVisibleItemPosition();
        for (int i = startPosition; i <= endPosition; i++) {
            View vg = linearLayoutManager.findViewByPosition(i);
            if (vg == null) continue;
            AudioView apv = vg.findViewById(R.id.audio_player_view);
            if (apv == null || apv.downloadUrl == null) {
                continue;
            }
            TaskRunner taskRunner = TaskRunner.getInstance();
            final DownloadButton downloadButton = apv.findViewById(R.id.audioDownload);

            if (apv.downloadUrl.equalsIgnoreCase(taskRunner.downloadUrl)) {
                // download actions: 2 = progress, 6 = complete, 1 = started
                if (downloadAction == 2) {
                    // The progress value comes as text in the "param" extra, and a missing or
                    // empty value skips the update.
                    if (param != null && !param.isEmpty()) {
                        int progress = Integer.parseInt(param);
                        activity.runOnUiThread(() -> downloadButton.setDownloadProgress(progress));
                    }
                } else if (downloadAction == 6) {
                    activity.runOnUiThread(downloadButton::setDownloadSuccess);
                } else if (downloadAction == 1) {
                    // A started download shows the download state and sets the button spinning.
                    activity.runOnUiThread(() -> {
                        downloadButton.startDownload();
                        downloadButton.startSpin();
                    });
                }
            }
        }
    }
}
