/*
 * Shows forum topics in a RecyclerView, backed by one JSON array of topic objects that may end in
 * a {"loadmore":1} marker row; tapping that row hands control back to the owning activity so it
 * can fetch the next page. The constructor and addTopicList fill the array and the followed-user
 * set from an API response. onBindViewHolder fills each topic row and sends taps to the like
 * request, the topic detail screen or the "more" popup. The static helpers take the list, set and
 * adapter as arguments, so other adapters can share them; their network calls show a progress HUD,
 * send an async request, and on success change the shared array or set and refresh on the UI
 * thread. None of the add or clear methods call notify, so callers must refresh the adapter after
 * using them.
 */
package com.jalbeza.forum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.jalbeza.audio.AudioView;
import com.jalbeza.audio.FileDeleteListener;
import com.jalbeza.bible.R;
import com.jalbeza.setting.BibleConfig;
import com.jalbeza.user.SigninActivity;
import com.jalbeza.util.AndroidUtils;
import com.jalbeza.util.HttpUtil;
import com.jalbeza.util.Util;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import okhttp3.FormBody;

public class ForumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows in display order: topic objects, optionally followed by one marker object whose
     * "loadmore" is 1. The marker counts as a row in getItemCount, and requestDelete and blockUser
     * remove rows from this array in place.
     */
    private final JSONArray topicJsonArray = new JSONArray();
    /**
     * Ids of users the signed-in user follows, taken from "follow_list" with only positive ids
     * kept; clickMore reads it to pick the follow or unfollow title, and clickFollow adds or
     * removes ids after the server replies.
     */
    private final Set<Long> followUserSet = new HashSet<>();
    /**
     * Used inside clickThumbUp's async callbacks to reach the activity for the HUD, snackbars and
     * runOnUiThread.
     */
    private final WeakReference<Activity> wrForumActivity;
    /**
     * Receives the marker object when the load-more button is tapped; it may be null, in which
     * case the tap does nothing.
     */
    private final Consumer<Object> loadMoreConsumer;
    private final Activity mContext;
    public static final int VIEW_TYPE_TOPIC = 0;
    public static final int VIEW_TYPE_LOADMORE = 1;

    /**
     * Empties both the rows and the followed ids but does not notify the adapter, so the caller
     * must refresh the list afterwards.
     */
    public void clearAll() {
        topicJsonArray.clear();
        followUserSet.clear();
    }

    @Override
    public int getItemCount() {
        return topicJsonArray.size();
    }

    @Override
    public int getItemViewType(int position) {
        // optJSONObject gives null for a missing or non-object entry, and such rows fall through
        // to the topic type; only an explicit loadmore value of 1 picks the load-more layout.
        JSONObject jsonObject = topicJsonArray.optJSONObject(position);
        if (jsonObject != null && jsonObject.optInt("loadmore") == 1) {
            return VIEW_TYPE_LOADMORE;
        }
        return VIEW_TYPE_TOPIC;
    }

    /**
     * Inserts at index 0, ahead of every existing row; the marker row, if present, stays last, and
     * the adapter is not notified.
     */
    public void addOneTopicToTop(JSONObject topic) {
        topicJsonArray.add(0, topic);
    }

    //把API返回的topic list全部添加到记录集中
    public void addTopicList(JSONObject dataObj) {
        // The threshold counts all rows. Example: on an empty list a page of 20 topics gives 20
        // rows plus a marker, 21 in all, while a page of 5 gives 5 rows and no marker. A missing
        // "topic_list" leaves the rows unchanged, but the follow list below is still merged.
        JSONArray array = dataObj.optJSONArray("topic_list");
        if (array != null) {
            // First page: the same path the constructor takes, so the first fill by either route
            // yields the same layout.
            if (topicJsonArray.isEmpty()) {
                topicJsonArray.addAll(array);
                if (topicJsonArray.size() > 10) {
                    JSONObject loadMoreObj = new JSONObject().optPut("loadmore", 1);
                    topicJsonArray.add(loadMoreObj);
                }
            } else {
                // Later pages: when a marker is already last, new topics go in front of it so it
                // stays the final row. Example: 21 rows (20 topics plus marker) and a page of 20
                // gives topics at 0..39 and the marker at 40.
                JSONObject lastObj = topicJsonArray.optJSONObject(topicJsonArray.size() - 1);
                if (lastObj != null && lastObj.optInt("loadmore",0) == 1) {
                    //如果最后一条是loadmore, 添加新加载的内容到最后，并显示load more
                    topicJsonArray.addAll(topicJsonArray.size() - 1, array);
                } else{
                    //如果最后一条不是loadmore记录，直接添加加载的内容到最后，并显示load more
                    topicJsonArray.addAll(array);
                    // Only reached when no marker is last, so at most one marker is appended here;
                    // lists of 10 or fewer rows get none.
                    if (topicJsonArray.size() > 10) {
                        JSONObject loadMoreObj = new JSONObject().optPut("loadmore", 1);
                        topicJsonArray.add(loadMoreObj);
                    }
                }
            }

        }

        // Ids are only added here, never removed, so the set grows across pages; null or
        // non-positive entries are skipped.
        JSONArray followArray = dataObj.optJSONArray("follow_list");
        for(int i = 0; followArray != null && i < followArray.size(); i++){
            Long uid = followArray.optLongValue(i);
            if(uid != null && uid > 0){
                followUserSet.add(uid);
            }
        }
    }

    /**
     * Built for both view types; for load-more rows only itemView is used, and the lookups below
     * serve the topic layout.
     */
    class TopicViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_pic;
        TextView tv_name, tv_time, tv_title, tv_content, tv_thumb_up, tv_comment;
        AudioView audioPlayerView;
        ImageButton thumbUpImageButton, commentImageButton, moreImageButton;
        LinearLayout commentsLayout, thumbUpLayout;

        public TopicViewHolder(View itemView) {
            super(itemView);
            audioPlayerView = itemView.findViewById(R.id.audio_player_view);
            tv_name = itemView.findViewById(R.id.item_topic_recy_tv_name);
            tv_time = itemView.findViewById(R.id.item_topic_recy_tv_time);
            tv_title = itemView.findViewById(R.id.item_topic_recy_tv_title);
            tv_content = itemView.findViewById(R.id.item_topic_recy_tv_content);
            tv_thumb_up = itemView.findViewById(R.id.tv_thumb_up);
            tv_comment = itemView.findViewById(R.id.tv_comment);
            iv_pic = itemView.findViewById(R.id.item_topic_recy_iv_pic);
            thumbUpImageButton = itemView.findViewById(R.id.ib_thumb_up);
            commentImageButton = itemView.findViewById(R.id.ib_comment);
            moreImageButton = itemView.findViewById(R.id.comment_item_more);
            commentsLayout = itemView.findViewById(R.id.comments_layout);
            thumbUpLayout = itemView.findViewById(R.id.thumb_up_layout);
        }
    }

    /**
     * Does the same first-page fill as addTopicList: copies "topic_list", appends a marker when
     * there are more than 10 rows, and merges the positive ids of "follow_list". A null dataObj
     * leaves the adapter empty.
     */
    public ForumAdapter(Activity forumActivity, JSONObject dataObj, Consumer<Object> loadMoreConsumer) {
        this.mContext = forumActivity;
        this.loadMoreConsumer = loadMoreConsumer;
        this.wrForumActivity = new WeakReference<>(forumActivity);

        if (dataObj != null) {
            JSONArray topicArray = dataObj.optJSONArray("topic_list");
            if (topicArray != null) {
                topicJsonArray.addAll(topicArray);
            }

            if (topicJsonArray.size() > 10) {
                JSONObject loadMoreObj = new JSONObject();
                loadMoreObj.put("loadmore", 1);
                topicJsonArray.add(loadMoreObj);
            }
            JSONArray followArray = dataObj.optJSONArray("follow_list");
            for(int i = 0; followArray != null && i < followArray.size(); i++){
                Long uid = followArray.optLongValue(i);
                if(uid != null && uid > 0){
                    followUserSet.add(uid);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_LOADMORE) {
            // The view type comes from getItemViewType, so a row whose "loadmore" is 1 gets the
            // load-more layout.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_recy, parent, false);
        }
        return new TopicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        View view = viewHolder.itemView;
        // The marker row only wires its button; the lambda looks up the object at the position
        // bound here and passes it to loadMoreConsumer, then binding stops before any topic field
        // is read.
        if (getItemViewType(position) == VIEW_TYPE_LOADMORE) {
            Button loadMoreButton = view.findViewById(R.id.btn_load_more);
            loadMoreButton.setOnClickListener(v -> {
                JSONObject loadmoreObj = topicJsonArray.optJSONObject(position);
                if (loadMoreConsumer != null) {
                    loadMoreConsumer.accept(loadmoreObj);
                }
            });
            return;
        }

        TopicViewHolder holder = (TopicViewHolder) viewHolder;

        // The cast assumes each topic row is a JSONObject; getAsString gives null for absent keys,
        // and those reach the text views below as null text.
        JSONObject jsonObject = (JSONObject) topicJsonArray.get(position);
        String avatarName = jsonObject.getAsString("avatar");
        String nickname = jsonObject.getAsString("nickname");
        String createTime = jsonObject.getAsString("create_time");
        String content = jsonObject.getAsString("content");
        String title = jsonObject.getAsString("title");
        String mediaFileName = jsonObject.getAsString("media");
        int topicId = jsonObject.optInt("id");

        // Content is parsed as HTML only when Util.containsHtmlTag finds a tag, so plain text with
        // characters such as "<" or "&" is shown as written; the title, by contrast, is always
        // parsed as HTML.
        if (Util.containsHtmlTag(content)) {
            Spanned htmlContent = Html.fromHtml(content);
            holder.tv_content.setText(htmlContent);
        } else {
            holder.tv_content.setText(content);
        }
        // optInt gives 0 for missing counts, so a topic without counts shows "0" in both places.
        String likeCount = String.valueOf(jsonObject.optInt("like_count"));
        String commentCount = String.valueOf(jsonObject.optInt("comment_count"));
        // The avatar URL is the server URL plus /static/avatar/ plus the file name, which is also
        // passed to loadImage; an empty or null name skips loading.
        if (avatarName != null && !avatarName.isEmpty()) {
            String imageUrl = BibleConfig.getServerUrl(mContext) + "/static/avatar/" + avatarName;
            HttpUtil.loadImage(mContext, holder.iv_pic, imageUrl, avatarName);
        }

        holder.tv_name.setText(nickname);
        holder.tv_time.setText(createTime);

        // An empty or null title hides the view with GONE so it takes up no space; the else branch
        // also resets a recycled row that earlier showed a title.
        if (title != null && !title.isEmpty()) {
            holder.tv_title.setVisibility(View.VISIBLE);
            Spanned htmlTitle = Html.fromHtml(title);
            holder.tv_title.setText(htmlTitle);
        } else {
            holder.tv_title.setVisibility(View.GONE);
        }

        holder.tv_thumb_up.setText(likeCount);
        holder.tv_comment.setText(commentCount);

        // Comment id 0 marks this audio as belonging to the topic itself rather than to a comment.
        bindAudioView(mContext, holder.audioPlayerView, mediaFileName, topicId, 0);

        // The handlers capture this row's jsonObject at bind time, so a later tap acts on the same
        // topic object even if other rows were added in the meantime.
        holder.thumbUpImageButton.setOnClickListener(v ->
                this.clickThumbUp(holder.thumbUpLayout, jsonObject));

        holder.commentImageButton.setOnClickListener(v ->
                this.clickComments(holder.commentsLayout, jsonObject));

        holder.tv_content.setOnClickListener(v -> clickComments(holder.commentsLayout, jsonObject));

        holder.tv_title.setOnClickListener(v ->
                this.clickComments(holder.commentsLayout, jsonObject));

        holder.itemView.setOnClickListener(v ->
                this.clickComments(holder.commentsLayout, jsonObject));
        holder.moreImageButton.setOnClickListener(v -> {
            // Entity type 0 marks a topic; passing this adapter's own array, followed set and
            // itself lets the popup actions change this list and refresh it.
            clickMore(mContext, v, topicId, 0, jsonObject.getAsNumber("user_id").longValue(), topicJsonArray, jsonObject,followUserSet, this);
        });
    }

    /**
     * Shows the audio view for a row with a media file, or hides it when there is none. Also used
     * by TopicDetailAdapter for the topic and its comments.
     */
    public static void bindAudioView(Activity activity, AudioView audioView, String mediaFileName, int topicId, int commentId) {
        // The AudioView fields are set before updateUI so the refreshed UI reflects the new URL,
        // cache directory, file name and ids. The audio URL is the server URL plus /static/audio/
        // plus the file name, and filePath is only set when a cache directory is available. An
        // empty or null name hides the view instead.
        if (mediaFileName != null && !mediaFileName.isEmpty()) {
            audioView.setVisibility(View.VISIBLE);
            audioView.downloadUrl = BibleConfig.getServerUrl(activity) + "/static/audio/" + mediaFileName;
            File cacheFile = Util.getForumCacheFilePath(activity);
            if (cacheFile != null) {
                audioView.filePath = cacheFile.getAbsolutePath();
            }
            audioView.fileName = mediaFileName;
            audioView.setTopicId(topicId);
            audioView.setCommentId(commentId);
            audioView.updateUI();

            // Only activities that implement FileDeleteListener are registered, so other hosts get
            // no delete callback from the audio view.
            if (activity instanceof FileDeleteListener) {
                FileDeleteListener listener = (FileDeleteListener) activity;
                audioView.setFileDeleteListener(listener);
            }
        } else {
            audioView.setVisibility(View.GONE);
        }
    }

    /**
     * @param context:  activity context
     * @param anchorView:              for popup
     * @param entityId:         topic id or comment id
     * @param entityType:               0 for a topic, otherwise a comment
     * @param entityUserId:             userid of topic or comment
     * @param jsonArray:             list for adapter
     * @param jsonObject:            json object of adapter list
     * @param followSet:               followed user set
     * @param adapter:               adapter or it's child bindings
     */
    public static void clickMore(Activity context, View anchorView, int entityId, int entityType, long entityUserId,
                                 JSONArray jsonArray, @NonNull JSONObject jsonObject, Set<Long> followSet,
                                 RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        // The row's own "id" goes to editComment as the id that is saved, separate from the
        // entityId argument.
        final int id = jsonObject.optInt("id");
        // The signed-in user comes from the "user" preferences; a stored id of 0, or none, means
        // no one is signed in.
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        long currentUserId = settings.getLong("user_id", 0);
        PopupMenu pop = new PopupMenu(context,  anchorView);
        pop.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_follow) {
                clickFollow(context, currentUserId, jsonArray, jsonObject,followSet);
            } else if (itemId == R.id.menu_block) {
                clickBlock(context, currentUserId, jsonArray, jsonObject, adapter);
            } else if (itemId == R.id.menu_edit) {
                editComment(context, entityId, entityType, id, jsonArray, jsonObject, adapter);
            } else if (itemId == R.id.menu_delete) {
                DialogInterface.OnClickListener listener = (dialog, which) ->
                    //on 'OK' button click
                    requestDelete(context, adapter,  currentUserId, jsonArray, jsonObject);


                AndroidUtils.showDialogYesNo(context, R.string.warning, R.string.delete_record, true, true, listener);
            } else if (itemId == R.id.menu_copy) {
                String content = jsonObject.getAsString("content");
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Activity.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // 创建ClipData并复制到剪贴板
                    ClipData clip = ClipData.newHtmlText(jsonObject.getAsString("title"), content, content);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, R.string.copy_to_clipboard_success, Toast.LENGTH_SHORT).show();
                }
            }
            // Returning false reports the click as not consumed; every action has already been
            // started above.
            return false;
        });
        pop.getMenuInflater().inflate(R.menu.menu_comment_more, pop.getMenu());

        Menu menu = pop.getMenu();
        // Menu rules: a signed-in author sees edit and delete; a signed-in viewer of someone
        // else's entry sees follow (titled from followSet) and block; a signed-out user sees
        // follow and block, which send them to the sign-in screen once the request step runs.
        if (currentUserId > 0) {
            if (currentUserId == entityUserId) {
                menu.findItem(R.id.menu_follow).setVisible(false);
                menu.findItem(R.id.menu_block).setVisible(false);
                menu.findItem(R.id.menu_edit).setVisible(true);
                menu.findItem(R.id.menu_delete).setVisible(true);
            }else {
                MenuItem followItem = menu.findItem(R.id.menu_follow);
                followItem.setVisible(true);
                menu.findItem(R.id.menu_block).setVisible(true);
                menu.findItem(R.id.menu_edit).setVisible(false);
                menu.findItem(R.id.menu_delete).setVisible(false);
                if(followSet.contains(entityUserId)){
                    followItem.setTitle(R.string.unfollow);
                    followItem.setIcon(R.drawable.follow_remove_64);
                }else {
                    followItem.setTitle(R.string.follow);
                    followItem.setIcon(R.drawable.follow_64);
                }
            }
        } else {
            menu.findItem(R.id.menu_follow).setVisible(true);
            menu.findItem(R.id.menu_block).setVisible(true);
            menu.findItem(R.id.menu_edit).setVisible(false);
            menu.findItem(R.id.menu_delete).setVisible(false);
        }
        // Icons are added after visibility and titles are set and before show, so the displayed
        // popup uses the final menu state.
        AndroidUtils.insertMenuItemIcons(context, pop);
        pop.show();
    }

    private static void editComment(Activity context, int entityId, int entityType, int id, JSONArray jsonArray, JSONObject jsonObject,
                                    RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        // Returns without any message when ForumActivity reports no signed-in user.
        if (ForumActivity.getLoginUserId(context) == 0) {
            return;
        }

        // Reuses the comment-writing layout with the title field hidden, so only the body text can
        // be edited.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.write_comment_layout, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        EditText edit = dialogView.findViewById(R.id.note_content);
        edit.setText(jsonObject.getAsString("content"));
        View titleLayout = dialogView.findViewById(R.id.topic_title_layout);
        titleLayout.setVisibility(View.GONE);
        CheckBox isPublic = dialogView.findViewById(R.id.cb_public);
        // only topics (entity type 0) have a public flag
        if (entityType == 0) {
            isPublic.setVisibility(View.VISIBLE);
            int ispub = jsonObject.optInt("is_public", 0);
            isPublic.setChecked(ispub == 1);
        } else {
            isPublic.setVisibility(View.GONE);
        }

        Button cancel = dialogView.findViewById(R.id.note_cancel);

        Button save = dialogView.findViewById(R.id.note_save);

        // Content is trimmed before the check; empty text shows a snackbar and keeps the dialog
        // open, otherwise TopicActivity.updateComment gets the text, the entity type and the row
        // id. isPub is read from the checkbox even when it is hidden for comments.
        save.setOnClickListener((View v) -> {
            boolean checked = isPublic.isChecked();
            int isPub = (checked) ? 1 : 0;
            String content = edit.getText().toString().trim();
            if (!content.isEmpty()) {
                TopicActivity.updateComment(context, content, entityType, id, adapter, isPub, jsonArray, jsonObject);

                dialog.dismiss();
            } else {
                Util.snackOnUiThread(context, null, context.getResources().getString(R.string.data_empty), true, Snackbar.LENGTH_SHORT);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setView(dialogView);
        dialog.show();
    }

    private static void requestDelete(Activity activity, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter,
                                      long currentUserId, JSONArray jsonArray, JSONObject jsonObject) {
        // A signed-out user is sent to the sign-in screen and no request is made.
        if(currentUserId <= 0 ) {
            Intent intent = new Intent(activity, SigninActivity.class);
            activity.startActivity(intent);
            return;
        }
        // The row index is read before the request and reused in the success callback to remove
        // that row.
        int indexOf = jsonArray.indexOf(jsonObject);
        String url = BibleConfig.getServerUrl(activity) + "/topic/delete";
        String entityType = "comment";
        // The server needs to know the kind of entity. Example: from ForumActivity any row is sent
        // as "topic"; in another activity index 0 is sent as "topic" and index 3 as "comment".
        if(activity instanceof ForumActivity || indexOf == 0){
            entityType = "topic";
        }

        FormBody requestBody = new FormBody.Builder()
                .add("EntityType", entityType)
                .add("EntityId", String.valueOf(jsonObject.optInt("id")))
                .build();

// weak reference to make sure the  Activity be recycled by system normally
        WeakReference<Activity> wrActivity = new WeakReference<>(activity);
        WeakReference<RecyclerView.Adapter<RecyclerView.ViewHolder>>  wrAdapter = new WeakReference<>(adapter);

        //Use Java 8's lambda expression
        Consumer<byte[]> successCallback = (responseBody) -> {
            // Every server reply dismisses the HUD first, whatever its code; a reply that does not
            // parse as JSON gets no further feedback.
            KProgressHUD.dismissStatic(wrActivity.get());
            JSONObject respJson = JSONValue.optParseJSONObject(responseBody);
            if(respJson != null) {
                if (respJson.optInt("code") == 200) {
                    // shift to main thread to update the list
                    wrActivity.get().runOnUiThread(() -> {
                        if(wrActivity.get() instanceof TopicActivity && indexOf == 0){
                            wrActivity.get().finish();
                        } else {
                            jsonArray.remove(indexOf);
                            wrAdapter.get().notifyDataSetChanged();
                        }
                    });
                } else {
                    // For a non-200 code, the server's "msg" is shown as a long snackbar.
                    String errorMsg = respJson.getAsString("msg");
                    Util.snackOnUiThread(wrActivity.get(), null, errorMsg, true, Snackbar.LENGTH_LONG);
                }
            }
        };

//fail
        Consumer<String> failCallback = (errMsg) -> {
            KProgressHUD.dismissStatic(wrActivity.get());
            Util.snackOnUiThread(wrActivity.get(), null, errMsg, true, Snackbar.LENGTH_LONG);
        };
        // The HUD is shown before the request starts, and both callbacks dismiss it.
        KProgressHUD.showOnUniThread(activity);
        HttpUtil.requestAsync(activity, url, requestBody, successCallback, failCallback);
    }

    public static void clickFollow(Activity activity, long currentUserId, JSONArray arrayList, JSONObject jsonObject,
                                   Set<Long> followSet) {
        // The user to follow comes from the row's "user_id", not from the caller's entity user id.
        final long userId = jsonObject.optLong("user_id");
        if(currentUserId <= 0 ) {
            Intent intent = new Intent(activity, SigninActivity.class);
            activity.startActivity(intent);
            return;
        }
        String url = BibleConfig.getServerUrl(activity) + "/user/follow_user?id="+ userId;

// weak reference to make sure the  Activity be recycled by system normally
        WeakReference<Activity> wrActivity = new WeakReference<>(activity);

        //Use Java 8's lambda expression
        Consumer<byte[]> successCallback = (responseBody) -> {
            KProgressHUD.dismissStatic(wrActivity.get());
            JSONObject respJson = JSONValue.optParseJSONObject(responseBody);
            if(respJson != null) {
                if (respJson.optInt("code") == 200) {
                    // The reply's "follow" value gives the new state: 1 adds the id to the shared
                    // set, anything else removes it. The set is changed in the callback itself,
                    // outside runOnUiThread, and only the toast is posted to the UI thread.
                    int follow = respJson.optInt("follow");
                    if(follow == 1) {
                        followSet.add(userId);
                    }else{
                        followSet.remove(userId);
                    }
                    // A value of 0 picks the unfollow message, and any other value picks the
                    // follow message.
                    int messageId = (follow == 0) ? R.string.unfollow_success : R.string.follow_success;
                    String message = wrActivity.get().getResources().getString(messageId);
                    // shift to main thread to show the toast
                    Runnable runnable = () ->
                                Toast.makeText(wrActivity.get(), message, Toast.LENGTH_SHORT).show();
                    wrActivity.get().runOnUiThread(runnable);
                } else {
                    String errorMsg = "request error:" + respJson.getAsString("msg");
                    Util.snackOnUiThread(wrActivity.get(), null, errorMsg, true, Snackbar.LENGTH_LONG);
                }
            }
        };

//fail
        Consumer<String> failCallback = (errMsg) -> {
            KProgressHUD.dismissStatic(wrActivity.get());
            Util.snackOnUiThread(wrActivity.get(), null, errMsg, true, Snackbar.LENGTH_LONG);
        };
        KProgressHUD.showOnUniThread(activity);
        // No request body is sent; the target user id travels in the URL query.
        HttpUtil.requestAsync(activity, url, null, successCallback, failCallback);
    }


    public static void clickBlock(Activity activity, long currentUserId, JSONArray jsonArray, JSONObject jsonObject,
                                  RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        // Blocking only goes ahead after the user confirms in the yes/no dialog.
        DialogInterface.OnClickListener listener = (dialog, which) ->
                //on 'OK' button click
                blockUser(activity, currentUserId, jsonArray, jsonObject, adapter);
        AndroidUtils.showDialogYesNo(activity, R.string.block, R.string.block_user_ask, true, true, listener);
    }

    private static void blockUser(Activity activity, long currentUserId, JSONArray jsonArray,
                                  JSONObject jsonObject, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        final long blockUserId = jsonObject.optLong("user_id");
        // A signed-out user is sent to sign-in only after confirming the dialog, and no request is
        // made.
        if(currentUserId <= 0 ) {
            Intent intent = new Intent(activity, SigninActivity.class);
            activity.startActivity(intent);
            return;
        }
        String url = BibleConfig.getServerUrl(activity) + "/user/block_user?id="+ blockUserId;
        WeakReference<Activity> wrActivity = new WeakReference<>(activity);
        Consumer<byte[]> successCallback = (responseBody) -> {
            KProgressHUD.dismissStatic(wrActivity.get());
            JSONObject respJson = JSONValue.optParseJSONObject(responseBody);
            // An unparsable reply shows a server error toast on the UI thread.
            if(respJson == null )
            {
                Runnable rb = () ->     Toast.makeText(wrActivity.get(), R.string.server_error, Toast.LENGTH_SHORT).show();
                wrActivity.get().runOnUiThread(rb);
            }else if(respJson.optInt("code") == 200) {
                // A "block" value of 1 collects every row by the blocked user, not just the tapped
                // one. Example: rows by users 7, 9 and 7, blocking 7, gives two rows to remove.
                int block = respJson.optInt("block");
                if(block == 1){
                    List<JSONObject> jsonObjects = new ArrayList<>();
                    for(int i=0; i<jsonArray.size();i++) {
                        JSONObject item = (JSONObject) jsonArray.get(i);
                        if(item.optLong("user_id") == blockUserId){
                            jsonObjects.add(item);
                        }
                    }
                    // The removal and the refresh below are posted to the UI thread in that order,
                    // so notifyDataSetChanged runs after the rows are gone.
                    wrActivity.get().runOnUiThread(() -> jsonArray.removeAll(jsonObjects));
                }
                // A value of 0 picks the unblock message, and any other value picks the block
                // message.
                int messageId = (block == 0) ? R.string.unblock_success : R.string.block_success;
                String message = wrActivity.get().getResources().getString(messageId);

                Runnable runnable = () -> {
                   // Inside TopicActivity the screen is closed instead of refreshed; elsewhere the
                   // shared list is redrawn.
                   if(activity instanceof TopicActivity){
                       activity.finish();
                   }else {
                       adapter.notifyDataSetChanged();
                   }
                    Toast.makeText(wrActivity.get(), message, Toast.LENGTH_SHORT).show();
                };
                wrActivity.get().runOnUiThread(runnable);

            } else {
                String errorMsg = "request error:" + respJson.getAsString("msg");
                Util.snackOnUiThread(wrActivity.get(), null, errorMsg, true, Snackbar.LENGTH_LONG);
            }

        };

        Consumer<String> failCallback = (errMsg) -> {
            KProgressHUD.dismissStatic(wrActivity.get());
            Util.snackOnUiThread(wrActivity.get(), null, errMsg, true, Snackbar.LENGTH_LONG);
        };
        KProgressHUD.showOnUniThread(activity);
        HttpUtil.requestAsync(activity, url, null, successCallback, failCallback);
    }

    private void clickThumbUp(LinearLayout thumbUpLayout, JSONObject jsonObject) {
        // A signed-out user is sent to sign-in and no like request is made.
        SharedPreferences settings = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        long currentUserId = settings.getLong("user_id", 0);
        if (currentUserId <= 0) {
            Intent intent = new Intent(mContext, SigninActivity.class);
            mContext.startActivity(intent);
            return;
        }

        // Likes from this list are always sent for a topic, using the row's "id".
        FormBody requestBody = new FormBody.Builder()
                .add("EntityType", "topic")
                .add("EntityId", "" + jsonObject.optInt("id"))
                .build();
        String url = BibleConfig.getServerUrl(mContext) + "/topic/like";

// weak reference to make sure the layout be recycled by system normally
        WeakReference<LinearLayout> wrThumbUpLayout = new WeakReference<>(thumbUpLayout);

        //Use Java 8's lambda expression
        Consumer<byte[]> successCallback = (responseBody) -> {
            KProgressHUD.dismissStatic(wrForumActivity.get());
            JSONObject respJson = JSONValue.optParseJSONObject(responseBody);
            if(respJson != null) {
                if (respJson.optInt("code") == 200) {
                    // The server's "like_count" replaces the shown count directly, without any
                    // local increment, so the number matches the server.
                    int likeCount = respJson.optInt("like_count");
                    // shift to main thread to update text view
                    Runnable uiRunnable = () -> {
                        LinearLayout layout = wrThumbUpLayout.get();
                        TextView tvThumbUp = layout.findViewById(R.id.tv_thumb_up);
                        // Locale.US keeps the number in ASCII digits whatever the device locale.
                        tvThumbUp.setText(String.format(Locale.US, "%d", likeCount));
                    };
                    wrForumActivity.get().runOnUiThread(uiRunnable);
                } else {
                    String errorMsg = mContext.getResources().getString(R.string.error) + ":" + respJson.getAsString("msg");
                    Util.snackOnUiThread(wrForumActivity.get(), null, errorMsg, true, Snackbar.LENGTH_LONG);
                }
            }
        };

//fail
        Consumer<String> failCallback = (errMsg) -> {
            KProgressHUD.dismissStatic(wrForumActivity.get());
            Util.snackOnUiThread(wrForumActivity.get(), null, errMsg,false, Snackbar.LENGTH_LONG);
        };
        KProgressHUD.showOnUniThread(mContext);
        HttpUtil.requestAsync(mContext, url, requestBody, successCallback, failCallback);
    }

    private void clickComments(LinearLayout commentsLayout, @NonNull JSONObject jsonObject) {
        // Opens the topic detail screen with the topic's id and title as extras; the layout
        // argument is not read.
        Intent intent = new Intent(mContext, TopicActivity.class);
        intent.putExtra("topic_id", jsonObject.optInt("id"));
        intent.putExtra("topic_title",  jsonObject.getAsString("title"));
        mContext.startActivity(intent);
    }
}
