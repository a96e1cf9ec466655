/*
 * Shows the stored user's nickname and avatar from the "user" shared preferences. Three entries
 * each open MyFollowBlockActivity on their own tab. The activity is fetched again in onCreate, so
 * a fragment restored through the no-argument constructor behaves like one built with an activity.
 * refresh depends on the view saved in onViewCreated.
 */
package com.jalbeza.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalbeza.bible.R;
import com.jalbeza.setting.BibleConfig;
import com.jalbeza.util.HttpUtil;

/**
 * The "me" tab: the signed-in user, and the entries to the users followed, the followers and the
 * blocked users.
 */
public class AccountFragment extends Fragment {
    private Activity mActivity;
    private View mView;

    /** Used when the system restores the fragment. */
    public AccountFragment() {
    }

    public AccountFragment(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces whatever the constructor stored, so both constructors end up with the activity
        // the fragment is attached to.
        mActivity = requireActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for refresh, which can be called again later; calling refresh before this point
        // finds no view to fill.
        mView = view;
        view.findViewById(R.id.account_my_follow).setOnClickListener(v -> openList(MyFollowBlockActivity.TAB_MY_FOLLOW));
        view.findViewById(R.id.account_my_fans).setOnClickListener(v -> openList(MyFollowBlockActivity.TAB_MY_FANS));
        view.findViewById(R.id.account_my_block).setOnClickListener(v -> openList(MyFollowBlockActivity.TAB_MY_BLOCK));
        refresh();
    }

    private void openList(int flag) {
        Intent intent = new Intent(mActivity, MyFollowBlockActivity.class);
        // The tab constant travels as the "flag" extra.
        intent.putExtra("flag", flag);
        startActivity(intent);
    }

    /** Shows the stored user again. */
    public void refresh() {
        SharedPreferences user = mActivity.getSharedPreferences("user", Context.MODE_PRIVATE);
        TextView nickname = mView.findViewById(R.id.account_nickname);
        // With no stored nickname, the text becomes empty.
        nickname.setText(user.getString("nickname", ""));
        String avatar = user.getString("avatar", "");
        // A missing or empty avatar loads nothing and leaves the image view as it was. Otherwise
        // the image is fetched from the server's /static/avatar/ folder, with the name passed
        // along as well.
        if (avatar != null && !avatar.isEmpty()) {
            ImageView avatarView = mView.findViewById(R.id.account_avatar);
            HttpUtil.loadImage(mActivity, avatarView, BibleConfig.getServerUrl(mActivity) + "/static/avatar/" + avatar, avatar);
        }
    }
}
