/*
 * Lists users for one tab of MyFollowBlockActivity, built from server replies that hold a "list"
 * array. All rows live in one JSONArray. Once a trailing {"loadmore":1} marker is present, it
 * stays last and later pages are inserted before it. A tap on the marker passes the marker row to
 * loadMoreConsumer. Only on the block tab are user rows clickable; a tap hands the row, this array
 * and this adapter to ForumAdapter.clickBlock.
 */
package com.jalbeza.forum;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbeza.bible.R;
import com.jalbeza.setting.BibleConfig;
import com.jalbeza.util.HttpUtil;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Rows of users from the replies' "list", with a load-more row past 10 rows, as ForumAdapter has.
 * In the blocked list a tap on a row unblocks its user.
 */
public class MyFollowBlockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * User rows, with the load-more marker last if there is one; clickBlock receives this same
     * array.
     */
    private final JSONArray userJsonArray = new JSONArray();
    private final Activity mActivity;
    private final int flag;
    private final Consumer<JSONObject> loadMoreConsumer;

    public MyFollowBlockAdapter(Activity activity, JSONObject data, int flag, Consumer<JSONObject> loadMoreConsumer) {
        this.mActivity = activity;
        this.flag = flag;
        this.loadMoreConsumer = loadMoreConsumer;
        addJson(data);
    }

    /**
     * Neither this method nor addJson notifies the RecyclerView; the caller has to do it after
     * changing the rows.
     */
    public void clearAll() {
        userJsonArray.clear();
    }

    /** Adds the rows before the load-more row, which is put last once there are more than 10. */
    public void addJson(JSONObject data) {
        JSONArray list = data.optJSONArray("list");
        if (list == null) return;
        // The marker can only be the last row, so checking that row decides where the page goes.
        JSONObject last = userJsonArray.optJSONObject(userJsonArray.size() - 1);
        if (last != null && last.optInt("loadmore") == 1) {
            // The page goes before the marker. For example, 12 users with the marker at index 12
            // take a 5-user page at 12 to 16, and the marker moves to 17.
            userJsonArray.addAll(userJsonArray.size() - 1, list);
        } else {
            userJsonArray.addAll(list);
            // The marker is added only once the total passes 10: a first page of exactly 10 users
            // gets none, while 11 or more get one.
            if (userJsonArray.size() > 10) {
                userJsonArray.add(new JSONObject().optPut("loadmore", 1));
            }
        }
    }

    @Override
    public int getItemCount() {
        return userJsonArray.size();
    }

    @Override
    public int getItemViewType(int position) {
        JSONObject jsonObject = userJsonArray.optJSONObject(position);
        // Reuses ForumAdapter's view types; every row that is not the marker counts as the topic
        // type and gets the item_user layout.
        return jsonObject != null && jsonObject.optInt("loadmore") == 1 ? ForumAdapter.VIEW_TYPE_LOADMORE : ForumAdapter.VIEW_TYPE_TOPIC;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == ForumAdapter.VIEW_TYPE_LOADMORE ? R.layout.item_load_more : R.layout.item_user;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        JSONObject user = userJsonArray.optJSONObject(position);
        if (getItemViewType(position) == ForumAdapter.VIEW_TYPE_LOADMORE) {
            // The marker row itself is passed; in this adapter it holds only the loadmore key.
            view.findViewById(R.id.btn_load_more).setOnClickListener(v -> loadMoreConsumer.accept(user));
            return;
        }
        TextView nickname = view.findViewById(R.id.user_nickname);
        nickname.setText(user.getAsString("nickname"));
        String avatar = user.getAsString("avatar");
        if (avatar != null && !avatar.isEmpty()) {
            ImageView avatarView = view.findViewById(R.id.user_avatar);
            HttpUtil.loadImage(mActivity, avatarView, BibleConfig.getServerUrl(mActivity) + "/static/avatar/" + avatar, avatar);
        }
        if (flag == MyFollowBlockActivity.TAB_MY_BLOCK) {
            // Read each time a row is bound; it is 0 when no user id is stored.
            long currentUserId = mActivity.getSharedPreferences("user", Context.MODE_PRIVATE).getLong("user_id", 0);
            view.setOnClickListener(v -> ForumAdapter.clickBlock(mActivity, currentUserId, userJsonArray, user, this));
        }
    }
}
