/*
 * Flattens a topic's whole discussion into one JSONArray and draws it with one layout for content
 * rows and another for load-more rows. A row with entity_type "topic" is a comment; a row with
 * "comment" is a reply whose entity_id names its comment. Load-more rows carry the same pair, so
 * inThread can tell which thread a row belongs to. Every insertion goes through addThread, which
 * asks threadEnd where a thread ends right now. That keeps replies directly under their comment
 * and puts new pages before the thread's load-more row. Likes go to the server; reply and more
 * taps go to TopicActivity and ForumAdapter.
 */
package com.jalbeza.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.jalbeza.bible.R;
import com.jalbeza.bible.databinding.TopicHeaderLayoutBinding;
import com.jalbeza.setting.BibleConfig;
import com.jalbeza.user.SigninActivity;
import com.jalbeza.util.HttpUtil;
import com.jalbeza.util.Util;
import com.jalbeza.util.VarConsumer;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import okhttp3.FormBody;

/**
 * One topic and its discussion, in one list: the topic at index 0, then each comment followed by
 * its replies. A thread (the topic's comments, or one comment's replies) that got a full page is
 * followed by a {"loadmore":1, "entity_type", "entity_id"} row, whose button asks the VarConsumer
 * for the next page with {entity type, id}.
 */
public class TopicDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** The server's page size for comments and for replies. */
    public static final int PAGE_SIZE = 10;
    /**
     * Row 0 is the topic once setTopicJson has run on an empty list; binding reads the topic id
     * from it.
     */
    private final JSONArray commentJsonArray = new JSONArray();
    /**
     * User ids from the reply's follow_list, passed to ForumAdapter.clickMore.
     */
    private final Set<Long> followUserSet = new HashSet<>();
    /**
     * Receives the entity type and id of the thread whose load-more button was tapped.
     */
    private final VarConsumer loadMoreConsumer;
    /**
     * Set by setTopicJson; rows bound before that call have no activity.
     */
    private Activity mActivity;

    public TopicDetailAdapter(VarConsumer loadMoreConsumer) {
        this.loadMoreConsumer = loadMoreConsumer;
    }

    public void clearAll() {
        commentJsonArray.clear();
        followUserSet.clear();
    }

    /** Fills the list from a /topic/topic reply: the topic, its comments and their replies. */
    public void setTopicJson(Activity activity, JSONObject json) {
        mActivity = activity;
        // Expects a cleared list, so that the topic lands at index 0.
        commentJsonArray.add(json);
        // Each comment goes in together with the replies in its own comment_list.
        addThread("topic", json.optInt("id"), json.optJSONArray("comment_list"));
        JSONArray followArray = json.optJSONArray("follow_list");
        for (int i = 0; followArray != null && i < followArray.size(); i++) {
            Long uid = followArray.optLongValue(i);
            // Null and non-positive ids are skipped.
            if (uid != null && uid > 0) {
                followUserSet.add(uid);
            }
        }
        notifyDataSetChanged();
    }

    /** Adds a page of comments ("topic") or of one comment's replies ("comment") to its thread. */
    public void addComments(String entityType, int entityId, JSONObject json) {
        addThread(entityType, entityId, json.optJSONArray("comment_list"));
        notifyDataSetChanged();
    }

    /** Adds the comment or reply just written at the end of its thread, with the topic's new count. */
    public void buildReplyComment(JSONObject comment) {
        JSONArray one = new JSONArray();
        one.add(comment);
        // A page of one row never reaches PAGE_SIZE, so no load-more row is added for it.
        addThread(comment.getAsString("entity_type"), comment.optInt("entity_id"), one);
        JSONObject topic = commentJsonArray.optJSONObject(0);
        if (topic != null) {
            // The topic's shown count is replaced by the topic_comment_count that comes with the
            // new comment.
            topic.put("comment_count", comment.optInt("topic_comment_count"));
        }
        notifyDataSetChanged();
    }

    private void addThread(String entityType, int entityId, JSONArray page) {
        if (page == null) return;
        for (Object o : page) {
            // Recomputed for every row, because each insert, and each comment's nested replies,
            // move the end of the thread.
            int at = threadEnd(entityType, entityId);
            // When a reply thread's comment is not in the list, the rest of the page is dropped.
            if (at < 0) return;
            commentJsonArray.add(at, o);
            if ("topic".equals(entityType)) {
                JSONObject comment = (JSONObject) o;
                // A comment's replies go straight in after it, before the next comment is placed.
                addThread("comment", comment.optInt("id"), comment.optJSONArray("comment_list"));
            }
        }
        int end = threadEnd(entityType, entityId);
        JSONObject atEnd = commentJsonArray.optJSONObject(end);
        boolean hasLoadMore = atEnd != null && atEnd.optInt("loadmore") == 1 && inThread(atEnd, entityType, entityId);
        // A page of at least PAGE_SIZE rows gets a load-more row at the thread's end, unless that
        // spot already holds this thread's load-more row. A shorter page leaves any existing
        // load-more row in place.
        if (page.size() >= PAGE_SIZE && !hasLoadMore) {
            commentJsonArray.add(end, new JSONObject().optPut("loadmore", 1)
                    .optPut("entity_type", entityType).optPut("entity_id", entityId));
        }
    }

    private static boolean inThread(JSONObject row, String entityType, int entityId) {
        return entityType.equals(row.getAsString("entity_type")) && row.optInt("entity_id") == entityId;
    }

    /**
     * Where the next row of a thread goes: before its load-more row, else after its last row; -1
     * when the comment of a reply thread is not in the list.
     */
    private int threadEnd(String entityType, int entityId) {
        boolean topic = "topic".equals(entityType);
        int i = 1;
        if (!topic) {
            // Finds the comment first: a row with that id whose entity_type is "topic", so a reply
            // that happens to share the id is passed over.
            while (i < commentJsonArray.size() && !(commentJsonArray.optJSONObject(i).optInt("id") == entityId
                    && "topic".equals(commentJsonArray.optJSONObject(i).getAsString("entity_type")))) {
                i++;
            }
            if (i == commentJsonArray.size()) return -1;
            // Replies start directly after their comment.
            i++;
        }
        for (; i < commentJsonArray.size(); i++) {
            JSONObject row = commentJsonArray.optJSONObject(i);
            boolean mine = inThread(row, entityType, entityId);
            boolean loadMore = row.optInt("loadmore") == 1;
            // A topic thread ends only at its own load-more row, else at the list end. A reply
            // thread ends at its load-more row or at the first row that is not its own. For
            // example, in [topic, C1, R1, C1's load-more, C2], the comment thread of C1 ends at 3
            // and the topic thread ends at 5.
            if (topic ? mine && loadMore : !mine || loadMore) break;
        }
        return i;
    }

    @Override
    public int getItemCount() {
        return commentJsonArray.size();
    }

    @Override
    public int getItemViewType(int position) {
        JSONObject jsonObject = commentJsonArray.optJSONObject(position);
        return jsonObject != null && jsonObject.optInt("loadmore") == 1 ? ForumAdapter.VIEW_TYPE_LOADMORE : ForumAdapter.VIEW_TYPE_TOPIC;
    }

    static class TopicViewHolder extends RecyclerView.ViewHolder {
        final TopicHeaderLayoutBinding binding;

        TopicViewHolder(TopicHeaderLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == ForumAdapter.VIEW_TYPE_LOADMORE) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_load_more, parent, false)) { };
        }
        return new TopicViewHolder(TopicHeaderLayoutBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        JSONObject row = commentJsonArray.optJSONObject(position);
        if (getItemViewType(position) == ForumAdapter.VIEW_TYPE_LOADMORE) {
            viewHolder.itemView.findViewById(R.id.btn_load_more).setOnClickListener(v ->
                    loadMoreConsumer.accept(row.getAsString("entity_type"), row.optInt("entity_id")));
            return;
        }
        TopicHeaderLayoutBinding binding = ((TopicViewHolder) viewHolder).binding;
        // Row 0's id is the topic id, used by the audio view and by replies to the topic.
        int topicId = commentJsonArray.optJSONObject(0).optInt("id");
        int id = row.optInt("id");
        String avatarName = row.getAsString("avatar");
        if (avatarName != null && !avatarName.isEmpty()) {
            HttpUtil.loadImage(mActivity, binding.ivTopicAvatar,
                    BibleConfig.getServerUrl(mActivity) + "/static/avatar/" + avatarName, avatarName);
        }
        binding.tvNickname.setText(row.getAsString("nickname"));
        binding.tvPostTime.setText(row.getAsString("create_time"));
        setHtml(binding.tvTopicTitle, row.getAsString("title"), true);
        setHtml(binding.tvQuoteContent, row.getAsString("quote_content"), false);
        setHtml(binding.tvTopicContent, row.getAsString("content"), false);
        binding.tvTopicContent.setVisibility(View.VISIBLE);
        binding.tvTopicLike.setText(String.valueOf(row.optInt("like_count")));
        binding.tvTopicComment.setText(String.valueOf(row.optInt("comment_count")));

        // Comment and reply rows pass their own id as the audio's comment id; the topic row passes
        // 0.
        ForumAdapter.bindAudioView(mActivity, binding.audioPlayerView, row.getAsString("media"), topicId, position == 0 ? 0 : id);

        // Only row 0 likes a "topic"; comments and replies both like a "comment".
        binding.ibLike.setOnClickListener(v -> clickLike(position == 0 ? "topic" : "comment", row, position));
        binding.ibComment.setOnClickListener(v -> {
            if (mActivity instanceof TopicActivity) {
                TopicActivity topicActivity = (TopicActivity) mActivity;
                // The topic row replies to the topic. A comment row replies to that comment,
                // quoting its content. A reply row replies to its parent comment (its entity_id),
                // quoting the reply's own content.
                if (position == 0) {
                    topicActivity.clickReply(v, TopicActivity.ENTITY_TYPE_TOPIC, topicId, null);
                } else if ("topic".equals(row.getAsString("entity_type"))) {
                    topicActivity.clickReply(v, TopicActivity.ENTITY_TYPE_TOPIC_COMMENT, id, row.getAsString("content"));
                } else {
                    topicActivity.clickReply(v, TopicActivity.ENTITY_TYPE_COMMENT_COMMENT, row.optInt("entity_id"), row.getAsString("content"));
                }
            }
        });
        // The more menu receives 0 for the topic row and 1 for any other row.
        binding.commentItemMore.setOnClickListener(v -> ForumAdapter.clickMore(mActivity, v, id, position == 0 ? 0 : 1,
                row.getAsNumber("user_id").longValue(), commentJsonArray, row, followUserSet, this));
    }

    /** Shows text, as HTML when it holds a tag (a title always is), and hides the view when empty. */
    private static void setHtml(TextView textView, String text, boolean alwaysHtml) {
        if (text == null || text.isEmpty()) {
            textView.setVisibility(View.GONE);
            return;
        }
        // Made visible again because a recycled view may have been hidden by an earlier row with
        // empty text.
        textView.setVisibility(View.VISIBLE);
        textView.setText(alwaysHtml || Util.containsHtmlTag(text) ? Html.fromHtml(text) : text);
    }

    private void clickLike(String entityType, JSONObject row, int position) {
        long currentUserId = mActivity.getSharedPreferences("user", Context.MODE_PRIVATE).getLong("user_id", 0);
        // With no stored user id, the sign-in screen opens and nothing is sent.
        if (currentUserId <= 0) {
            mActivity.startActivity(new Intent(mActivity, SigninActivity.class));
            return;
        }
        FormBody requestBody = new FormBody.Builder()
                .add("EntityType", entityType)
                .add("EntityId", String.valueOf(row.optInt("id")))
                .build();
        WeakReference<Activity> wrActivity = new WeakReference<>(mActivity);
        Consumer<byte[]> successCallback = responseBody -> {
            KProgressHUD.dismissStatic(wrActivity.get());
            JSONObject respJson = JSONValue.optParseJSONObject(responseBody);
            if (respJson != null && respJson.optInt("code") == 200) {
                // The shared row is updated in place with the server's count, and only that row is
                // redrawn, on the UI thread.
                row.put("like_count", respJson.optInt("like_count"));
                wrActivity.get().runOnUiThread(() -> notifyItemChanged(position));
            } else {
                // An unparseable body leaves the part after the colon empty.
                String errorMsg = wrActivity.get().getString(R.string.error) + ":" + (respJson == null ? "" : respJson.getAsString("msg"));
                Util.snackOnUiThread(wrActivity.get(), null, errorMsg, true, Snackbar.LENGTH_LONG);
            }
        };
        Consumer<String> failCallback = errMsg -> {
            KProgressHUD.dismissStatic(wrActivity.get());
            wrActivity.get().runOnUiThread(() -> Toast.makeText(wrActivity.get(), errMsg, Toast.LENGTH_SHORT).show());
        };
        // The HUD is dismissed by whichever callback runs.
        KProgressHUD.showOnUniThread(mActivity);
        HttpUtil.requestAsync(mActivity, BibleConfig.getServerUrl(mActivity) + "/topic/like", requestBody, successCallback, failCallback);
    }
}
