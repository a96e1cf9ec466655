/*
 * Shows one forum topic and its comments in a RecyclerView, loading the topic from the server when
 * the screen opens and on pull-to-refresh, and loading further pages of comments when the adapter
 * asks for them. fetchTopic resets the page counters and passes the parsed JSON to buildTopic,
 * which creates the adapter once and reuses it afterwards. The adapter calls back through a
 * VarConsumer into loadMore, whose result goes to buildMore to append comments and advance the
 * matching page counter. Replies pass a sign-in check in clickReply, then a dialog, then the
 * static saveNewComment, which on success inserts a locally built comment into the adapter. Audio
 * broadcasts and file-deletion callbacks are forwarded to ForumFragment helpers together with the
 * list.
 */
package com.jalbeza.forum;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Consumer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalbeza.audio.FileDeleteListener;
import com.jalbeza.bible.BaseActivity;
import com.jalbeza.bible.R;
import com.jalbeza.setting.BibleConfig;
import com.jalbeza.user.SigninActivity;
import com.jalbeza.util.HttpUtil;
import com.jalbeza.util.VarConsumer;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import okhttp3.FormBody;

/**
 * Implements FileDeleteListener so that file deletions can refresh the audio rows of the list
 * through ForumFragment.doFileDeleted.
 */
public class TopicActivity extends BaseActivity implements FileDeleteListener {
    /**
     * Kinds of entity a comment can belong to. ENTITY_TYPE_TOPIC becomes "topic" in saveNewComment
     * and IsComment "0" in updateComment. The other two values both become "comment" and "1".
     */
    public static final int ENTITY_TYPE_TOPIC = 0;
    public static final int ENTITY_TYPE_TOPIC_COMMENT = 1;
    public static final int ENTITY_TYPE_COMMENT_COMMENT = 2;

    /**
     * Read from the "topic_id" extra. If the extra is absent it is 0, and the fetch is still sent
     * with id=0.
     */
    private int topicId;
    /**
     * Page of top-level comments loaded last. fetchTopic sets it to 1 and buildMore increments it.
     * Trace: after a fetch it is 1, loadMore raises it to 2 and requests p=2, and a non-empty
     * result makes it 3, so the next loadMore requests p=3.
     */
    private int currentPage = 0;
    private TopicDetailAdapter topicDetailAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Callbacks reach the activity through this reference instead of capturing it directly.
     */
    private final WeakReference<TopicActivity> wrContext = new WeakReference<>(this);
    /**
     * Page counter of nested replies, keyed by parent comment id, following the same scheme as
     * currentPage. fetchTopic clears it, so every comment starts over at page 2 after a refresh.
     */
    private final Map<Integer, Integer> commentCurrentPage = new HashMap<>();

    /**
     * Shared failure callback for fetchTopic and loadMore. It runs on the UI thread and clears
     * both the pull-to-refresh spinner and the HUD, because either one may be showing, then shows
     * the error text.
     */
    private final Consumer<String> failConsumer = s -> wrContext.get().runOnUiThread(() -> {
        mRefreshLayout.setRefreshing(false);
        KProgressHUD.dismissStatic(wrContext.get());
        Toast.makeText(wrContext.get(), s, Toast.LENGTH_SHORT).show();
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);

        Intent intent = getIntent();

        Toolbar toolbar = findViewById(R.id.toolBar);

        topicId = intent.getIntExtra("topic_id", 0);
        String title = intent.getStringExtra("topic_title");
        // A null or empty title falls back to the generic topic string.
        if (title == null || title.isEmpty()) {
            toolbar.setTitle(R.string.topic);
        } else {
            toolbar.setTitle(title);
        }
        setSupportActionBar(toolbar);

        mRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        RecyclerView recyclerView = mRefreshLayout.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Pull-to-refresh reloads the whole topic, and with it resets all comment paging.
        mRefreshLayout.setOnRefreshListener(() -> fetchTopic(topicId));

        // The spinner is turned on before the first request. stopRecyclerViewAnimation or
        // failConsumer turns it off when the response or the error arrives.
        mRefreshLayout.setRefreshing(true);
        fetchTopic(topicId);

        FloatingActionButton fabReply = findViewById(R.id.fab_reply);
        // The floating button replies to the topic itself, so the entity id is the topic id and
        // there is no quoted text.
        fabReply.setOnClickListener(v -> clickReply(v, ENTITY_TYPE_TOPIC, topicId, null));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Audio status broadcasts are received only between onStart and onStop. They are
        // unregistered there to match.
        IntentFilter intentFilter = new IntentFilter();
        // The action string must match the one onReceive compares against, ignoring case, or no
        // audio status would reach the list.
        intentFilter.addAction("com.jalbeza.audio");
        LocalBroadcastManager.getInstance(this).registerReceiver(audioReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(audioReceiver);
    }

    /**
     * Sends each audio status to the matching ForumFragment handler along with this activity's
     * list. An intent without a status extra is dropped, and an unknown status matches no case and
     * does nothing. A missing integer extra arrives as 0.
     */
    private final BroadcastReceiver audioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            final TopicActivity activity = TopicActivity.this;
            if ("com.jalbeza.audio".equalsIgnoreCase(action)) {
                //收到音频的播放和下载的状态变化
                String status = intent.getStringExtra("status");
                if (status == null) {
                    return;
                }
                // The list is looked up again for each broadcast rather than kept in a field.
                RecyclerView recyclerView = mRefreshLayout.findViewById(R.id.recyclerView);

                switch (status) {
                    case "onAudioStart":
                        ForumFragment.doAudioStart(activity, recyclerView);
                        break;
                    case "onDownloadStatus":
                        int downloadAction = intent.getIntExtra("download_action", 0);
                        String param = intent.getStringExtra("param");
                        ForumFragment.doDownloadStatus(activity, recyclerView, downloadAction, param);
                        break;
                    case "onAudioStartPlay":
                        int duration = intent.getIntExtra("duration", 0);
                        ForumFragment.doAudioStartPlay(activity, recyclerView, duration);
                        break;
                    case "onBufferProgress":
                        int percent = intent.getIntExtra("percent", 0);
                        ForumFragment.doAudioBufferProgress(activity, recyclerView, percent);
                        break;
                    case "onAudioProgress":
                        // For progress updates the position is read from the "percent" extra, and
                        // the time text from "duration_string".
                        int progress = intent.getIntExtra("percent", 0);
                        String durationString = intent.getStringExtra("duration_string");
                        ForumFragment.doAudioProgress(activity, recyclerView, progress, durationString);
                        break;
                    case "onAudioCompletion":
                        ForumFragment.doAudioCompletion(activity, recyclerView);
                        break;
                    case "onAudioPause":
                        ForumFragment.doAudioPause(activity, recyclerView);
                        break;
                    case "onAudioStop":
                        ForumFragment.doAudioStop(activity, recyclerView);
                        break;
                    case "onAudioError":
                        String errorMsg = intent.getStringExtra("error");
                        ForumFragment.doAudioError(activity, recyclerView, errorMsg);
                        break;
                }
            }
        }
    };

    //回复
    public void clickReply(View view, int entityType, int entityId, String quoteContent) {
        //检查是否已经登陆
        SharedPreferences shp = getSharedPreferences("user", Context.MODE_PRIVATE);
        // A missing user id reads as 0, so any stored value that is not positive counts as signed
        // out.
        long userId = shp.getLong("user_id", 0);
        if (userId <= 0) {
            //未登录,跳转到登陆界面登陆
            Intent intent = new Intent(TopicActivity.this, SigninActivity.class);
            //登陆成功，需要回到刚才点击的地方
            intent.putExtra("dist_class", TopicActivity.class);
            startActivity(intent);
        } else {
            // Signed-in users go straight to the reply dialog. Signed-out users only reach the
            // sign-in screen, and the reply is not kept.
            replyComment(TopicActivity.this, entityType, entityId, quoteContent);
        }
    }

    /**
     * Builds the reply dialog from the shared comment layout. The content is sent with this
     * activity's topicId and a null title, whatever activity is passed in.
     */
    private void replyComment(final Activity activity, int entityType, int entityId, String quoteContent) {
        View reply = LayoutInflater.from(activity).inflate(R.layout.write_comment_layout, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        EditText note_content = reply.findViewById(R.id.note_content);
        // The title field and the public checkbox are hidden because saveNewComment is called with
        // a null title and sends no IsPublic field.
        reply.findViewById(R.id.topic_title_layout).setVisibility(View.GONE);
        reply.findViewById(R.id.cb_public).setVisibility(View.GONE);

        Button buttonCancel = reply.findViewById(R.id.note_cancel);
        Button buttonSave = reply.findViewById(R.id.note_save);

        buttonSave.setOnClickListener(v -> {
            String content = note_content.getText().toString().trim();
            // Content is trimmed first, so input made only of whitespace is rejected with a toast
            // and the dialog stays open.
            if (!content.isEmpty()) {
                saveNewComment(TopicActivity.this, topicId, null, content,
                        entityType, entityId, quoteContent);
                // The dialog closes as soon as the request is sent. A failure later appears only
                // as a toast, and the typed text is lost.
                alertDialog.dismiss();
            }else {
                Toast.makeText(activity, R.string.data_empty, Toast.LENGTH_SHORT).show();
            }
        });

        buttonCancel.setOnClickListener(v -> alertDialog.dismiss());
        alertDialog.setView(reply);
        alertDialog.show();
    }

    /**
     * Sends edited content and the public flag to /topic/update. The entity type only selects
     * IsComment: "0" for a topic, "1" for anything else. On success it updates commentObject in
     * place and refreshes its row instead of reloading the list.
     */
    public static void updateComment(Activity activity, String content, int entityType, int entityId,
                                     RecyclerView.Adapter<RecyclerView.ViewHolder> adapter,
                                     int isPublic, JSONArray commentList, JSONObject commentObject) {
        String url = BibleConfig.getServerUrl(activity) + "/topic/update";
        String isComment = entityType == ENTITY_TYPE_TOPIC ? "0" : "1";
        FormBody formBody = new FormBody.Builder()
                .add("IsComment", isComment)
                .add("Content", content)
                .add("NodeId", "jalbeza")
                .add("IsPublic", String.valueOf(isPublic))
                .add("EntityId", String.valueOf(entityId))
                .build();
        // The position is taken before the request, so the row that gets refreshed is the one the
        // object held when this was called.
        final int index = commentList.indexOf(commentObject);
        final WeakReference<Activity> wrContext = new WeakReference<>(activity);
        //调用更新接口
        Consumer<byte[]> successConsumer = bytes -> {
            KProgressHUD.dismissStatic(wrContext.get());
            // A null result means the body could not be parsed as a JSON object and leads to the
            // server_error toast below.
            JSONObject jsonObject = JSONValue.optParseJSONObject(bytes);
            if (jsonObject != null) {
                int code = jsonObject.optInt("code");
                if (code == 200) {
                    // The shared JSON object is changed directly, so the adapter shows the new
                    // values when it rebinds the row at index.
                    commentObject.put("content", content);
                    commentObject.put("is_public", isPublic);
                    wrContext.get().runOnUiThread(() -> {
                        //更新数据
                        adapter.notifyItemChanged(index);
                    });
                } else if (code == 401) {
                    //未登陆提示登陆
                    Intent intent = new Intent(wrContext.get(), SigninActivity.class);
                    intent.putExtra("dist_class", TopicActivity.class);
                    wrContext.get().startActivity(intent);
                } else {
                    // Any other code shows the server's own "msg" text.
                    String msg = jsonObject.getAsString("msg");
                    wrContext.get().runOnUiThread(() -> {
                        Toast.makeText(wrContext.get(), msg, Toast.LENGTH_SHORT).show();
                    });

                }
            } else {
                //解析json失败
                wrContext.get().runOnUiThread(() -> {
                    Toast.makeText(wrContext.get(), R.string.server_error, Toast.LENGTH_SHORT).show();
                });
            }
        };

        Consumer<String> failConsumer = s -> {
            KProgressHUD.dismissStatic(wrContext.get());
            wrContext.get().runOnUiThread(() -> Toast.makeText(wrContext.get(), s, Toast.LENGTH_SHORT).show());
        };

        // The HUD goes up before the request. Both the success and the failure callback dismiss
        // it.
        KProgressHUD.showOnUniThread(activity);
        HttpUtil.requestAsync(activity, url, formBody, successConsumer, failConsumer);
    }


    /**
     * Posts a new comment to /topic/new. IsComment is always "1", and the entity type maps to
     * "topic" or "comment". The NodeId constant here is different from the one updateComment
     * sends.
     */
    public static void saveNewComment(Activity activity, int topicId, String title, String content,
                                      int entityType, int entityId, String quoteContent) {
        //新建评论
        String url = BibleConfig.getServerUrl(activity) + "/topic/new";
        String isComment = "1";
        String strEntityType = entityType == ENTITY_TYPE_TOPIC ? "topic" : "comment";
        FormBody.Builder builder = new FormBody.Builder()
                .add("IsComment", isComment)
                .add("Content", content)
                .add("NodeId", "librivox")
                .add("EntityType", strEntityType)
                .add("EntityId", entityId + "")
                .add("TopicId", topicId + "");
        // Title and quote are optional form fields, sent only when non-null and non-empty.
        if (title != null && !title.isEmpty()) {
            builder.add("Title", title);
        }

        if (quoteContent != null && !quoteContent.isEmpty()) {
            builder.add("QuoteContent", quoteContent);
        }
        FormBody formBody = builder.build();
        final WeakReference<Activity> wrContext = new WeakReference<>(activity);
        //调用新建接口
        Consumer<byte[]> successConsumer = bytes -> {
            KProgressHUD.dismissStatic(wrContext.get());
            JSONObject jsonObject = JSONValue.optParseJSONObject(bytes);
            if (jsonObject != null) {
                int code = jsonObject.optInt("code");
                if (code == 200) {
                    // A 200 response still counts as failure unless it carries a positive new id.
                    // Without one, the server's msg is shown.
                    int lastInsertedId = jsonObject.optInt("last_inserted_id");
                    if (lastInsertedId > 0) {
                        // The new comment is built from the locally stored profile and the
                        // response, not fetched again. Likes start at 0, and topic_comment_count
                        // takes the server's updated comment_count.
                        SharedPreferences shp = wrContext.get().getSharedPreferences("user", Context.MODE_PRIVATE);
                        String nickname = shp.getString("nickname", null);
                        String avatar = shp.getString("avatar", null);
                        long userId = shp.getLong("user_id", 0);

                        String createTime = jsonObject.getAsString("create_time");

                        JSONObject jsonComment = new JSONObject();
                        jsonComment.put("id", lastInsertedId);
                        jsonComment.put("entity_type", strEntityType);
                        jsonComment.put("entity_id", entityId);
                        jsonComment.put("title", title);
                        jsonComment.put("content", content);
                        jsonComment.put("nickname", nickname);
                        jsonComment.put("avatar", avatar);
                        jsonComment.put("topic_comment_count", jsonObject.optInt("comment_count"));
                        jsonComment.put("like", 0);
                        jsonComment.put("like_count", 0);
                        jsonComment.put("user_id", userId);
                        jsonComment.put("create_time", createTime);
                        jsonComment.put("quote_content", quoteContent);
                        // The list changes only if the activity is still a TopicActivity whose
                        // list holds a TopicDetailAdapter. Callers from other screens get no list
                        // update here.
                        wrContext.get().runOnUiThread(() -> {
                            //更新界面
                            Activity currentActivity = wrContext.get();
                            if(currentActivity instanceof  TopicActivity){
                                TopicActivity topicActivity = (TopicActivity) currentActivity;
                                RecyclerView recyclerView = topicActivity.mRefreshLayout.findViewById(R.id.recyclerView);

                                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                                if(adapter instanceof TopicDetailAdapter){
                                    TopicDetailAdapter topicDetailAdapter = (TopicDetailAdapter) adapter;
                                    topicDetailAdapter.buildReplyComment(jsonComment);
                                }
                            }
                        });
                    } else {
                        String msg = jsonObject.getAsString("msg");
                        wrContext.get().runOnUiThread(() -> {
                            Toast.makeText(wrContext.get(), msg, Toast.LENGTH_SHORT).show();
                        });
                    }
                } else if (code == 401) {
                    //未登陆提示登陆
                    Intent intent = new Intent(wrContext.get(), SigninActivity.class);
                    intent.putExtra("dist_class", TopicActivity.class);
                    wrContext.get().startActivity(intent);
                } else {
                    // Other codes show the generic data_empty text, not the server's msg.
                    wrContext.get().runOnUiThread(() -> {
                        Toast.makeText(wrContext.get(), R.string.data_empty, Toast.LENGTH_SHORT).show();
                    });

                }
            }
        };

        Consumer<String> failConsumer = s -> {
            KProgressHUD.dismissStatic(wrContext.get());
            wrContext.get().runOnUiThread(() -> Toast.makeText(wrContext.get(), s, Toast.LENGTH_SHORT).show());
        };

        KProgressHUD.showOnUniThread(activity);
        HttpUtil.requestAsync(activity, url, formBody, successConsumer, failConsumer);
    }

    /**
     * Requests the next page of top-level comments, or of one comment's replies. A counter at 1 or
     * below, or a missing one, jumps to page 2 and is stored. Otherwise the stored page is
     * requested again unchanged. The counter only moves forward in buildMore, after a non-empty
     * page arrives.
     */
    public void loadMore(String entityType, int id) {
        int toPage;
        if ("comment".equalsIgnoreCase(entityType)) {
            //comment
            Integer page = commentCurrentPage.get(id);
            if (page == null || page <= 1) {
                toPage = 2;
                commentCurrentPage.put(id, toPage);
            } else {
                toPage = page;
            }
        } else {
            //topic
            if (currentPage <= 1) {
                toPage = 2;
                currentPage = toPage;
            } else {
                toPage = currentPage;
            }
        }
        // entityType is put into the query string as given, together with the id and the page
        // number.
        String url = BibleConfig.getServerUrl(this) + "/topic/more?entityType=" + entityType + "&id=" + id + "&p=" + toPage;
        HttpUtil.requestAsync(this, url, null, bytes -> {
            //stop refresh
            stopRecyclerViewAnimation();
            JSONObject jsonObject = JSONValue.optParseJSONObject(bytes);
            if (jsonObject != null) {
                int code = jsonObject.optInt("code");
                if (code == 200) {
                    // Comments are added on the UI thread because buildMore changes the adapter.
                    wrContext.get().runOnUiThread(() -> buildMore(entityType, id, jsonObject));
                } else {
                    String msg = jsonObject.getAsString("msg");
                    wrContext.get().runOnUiThread(() -> Toast.makeText(wrContext.get(), msg, Toast.LENGTH_SHORT).show());
                }
            }
        }, failConsumer);
    }

    /**
     * Posts to the UI thread because it is called from network callbacks. It clears both the HUD
     * that loadMore's trigger shows and the pull-to-refresh spinner.
     */
    private void stopRecyclerViewAnimation() {
        wrContext.get().runOnUiThread(() -> {
            KProgressHUD.dismissStatic(wrContext.get());
            mRefreshLayout.setRefreshing(false);
        });
    }

    private void fetchTopic(int topicId) {
        // The counters are reset before the request, so a loadMore issued after a refresh starts
        // again from page 2.
        currentPage = 1;
        commentCurrentPage.clear();
        String url = BibleConfig.getServerUrl(this) + "/topic/topic?json=1&id=" + topicId;
        HttpUtil.requestAsync(this, url, null, bytes -> {
            stopRecyclerViewAnimation();
            JSONObject jsonObject = JSONValue.optParseJSONObject(bytes);
            if (jsonObject != null) {
                int code = jsonObject.optInt("code");
                // Any code up to 200 is treated as success. The topic is then built only if the
                // response has a positive id, and otherwise a data_empty toast is shown.
                if (code <= 200) {
                    int fetchedTopicId = jsonObject.optInt("id");
                    if(fetchedTopicId > 0) {
                        wrContext.get().runOnUiThread(() -> buildTopic(jsonObject));
                    }else {
                        wrContext.get().runOnUiThread(()-> Toast.makeText(wrContext.get(), R.string.data_empty, Toast.LENGTH_SHORT).show());
                    }
                } else {
                    // An error response without a msg shows nothing.
                    String msg = jsonObject.optString("msg");
                    if (msg != null)
                        wrContext.get().runOnUiThread(() -> Toast.makeText(wrContext.get(), msg, Toast.LENGTH_SHORT).show());
                }
            }
        }, failConsumer);
    }

    /**
     * An empty or missing comment_list shows "no more data" and leaves the counter as it was, so
     * the next request asks for the same page again. Trace for replies: counter 2, three comments
     * arrive, the counter becomes 3.
     */
    private void buildMore(String entityType, int entityId, JSONObject jsonObject) {
        JSONArray commentList = (JSONArray) jsonObject.get("comment_list");
        if (commentList == null || commentList.isEmpty()) {
            Toast.makeText(wrContext.get(), getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
            return;
        }
        topicDetailAdapter.addComments(entityType, entityId, jsonObject);
        if ("comment".equalsIgnoreCase(entityType)) {
            Integer page = commentCurrentPage.get(entityId);
            // No entry is advanced if fetchTopic cleared the map while the request was in flight.
            if (page != null) {
                commentCurrentPage.put(entityId, page + 1);
            }
        } else {
            currentPage++;
        }
    }

    /**
     * The adapter is created and attached on the first response. Later refreshes clear it and
     * refill it in place, so its callback and position in the list are kept.
     */
    private void buildTopic(JSONObject jsonObject) {
        if (topicDetailAdapter == null) {
            // The adapter asks for more data by passing exactly two values: an entity type String
            // and an Integer id. Any other shape is ignored, and a valid request shows the HUD and
            // calls loadMore.
            VarConsumer varConsumer = objects -> {
                if (objects != null && objects.length == 2) {
                    if (objects[0] instanceof String && objects[1] instanceof Integer) {
                        String entityType = objects[0].toString();
                        int id = (int) objects[1];
                        KProgressHUD.showOnUniThread(this);
                        loadMore(entityType, id);
                    }
                }
            };

            topicDetailAdapter = new TopicDetailAdapter(varConsumer);
            RecyclerView recyclerView = mRefreshLayout.findViewById(R.id.recyclerView);
            recyclerView.setAdapter(topicDetailAdapter);
        } else {
            topicDetailAdapter.clearAll();
        }

        // Fills the adapter, either new or just cleared, with the topic JSON.
        topicDetailAdapter.setTopicJson(this, jsonObject);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_topic, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The forum menu item opens the forum list as a new activity on top of this one.
        if (id == R.id.menu_forum) {
            Intent intent = new Intent(TopicActivity.this, ForumActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFileDeleted() {
        // Passes a file deletion to the same ForumFragment helper the forum list uses, so audio
        // rows here update as well.
        RecyclerView recyclerView = mRefreshLayout.findViewById(R.id.recyclerView);
        ForumFragment.doFileDeleted(this, recyclerView);
    }
}
