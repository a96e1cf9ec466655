/*
 * Shows the signed-in user's followed accounts, followers or blocked accounts, chosen by the
 * "flag" extra, and fetches them page by page from the server. The first resume and every
 * swipe-to-refresh clear the list and request the first page. The adapter is created from the
 * first response, and later responses are appended to it. The adapter is given a callback that
 * fetches the next page, and the page counter moves forward only when a page returns rows.
 */
package com.jalbeza.forum;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalbeza.bible.BaseActivity;
import com.jalbeza.bible.R;
import com.jalbeza.setting.BibleConfig;
import com.jalbeza.util.HttpUtil;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class MyFollowBlockActivity extends BaseActivity {
    /**
     * Values for the "flag" extra. A missing extra means TAB_MY_FOLLOW. Any other value gets the
     * follow title, but getUrl returns null, so nothing is loaded.
     */
    public final static int TAB_MY_FOLLOW = 10;
    public final static int TAB_MY_FANS = 11;
    public final static int TAB_MY_BLOCK = 12;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Limits the automatic load to the first onResume, so the list is not reloaded each time the
     * user comes back to this screen.
     */
    private boolean isFirstLoad = true;
    /**
     * Index of the last page loaded. It is reset to 0 on refresh and raised only after a non-empty
     * page.
     */
    private int currentPage = 0;
    private int currentFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow_block);
        currentFlag = getIntent().getIntExtra("flag", TAB_MY_FOLLOW);
        if (currentFlag == TAB_MY_FANS) {
            setTitle(getString(R.string.my_fans));
        } else if (currentFlag == TAB_MY_BLOCK) {
            setTitle(getString(R.string.my_block));
        } else {
            setTitle(getString(R.string.my_follow));
        }
        setSupportActionBar(findViewById(R.id.activity_forum_toolbar));
        mRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        RecyclerView recyclerView = mRefreshLayout.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // A swipe already shows the layout's spinner, so it calls requestRemote directly and not
        // refresh.
        mRefreshLayout.setOnRefreshListener(this::requestRemote);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstLoad) {
            refresh();
            isFirstLoad = false;
        }
    }

    private void refresh() {
        // Shows the spinner for a refresh the user did not start by swiping.
        mRefreshLayout.setRefreshing(true);
        requestRemote();
    }

    private void requestRemote() {
        RecyclerView recyclerView = mRefreshLayout.findViewById(R.id.recyclerView);
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // Old rows are cleared before the request, so the response replaces the list instead of
        // adding to it. Before the first response there is no adapter to clear.
        if (adapter instanceof MyFollowBlockAdapter) {
            ((MyFollowBlockAdapter) adapter).clearAll();
        }
        currentPage = 0;
        String url = getUrl();
        if (url != null) {
            // The first request sends nothing after "p=" and passes no follow-up, so currentPage
            // stays 0.
            requestUrl(url, null);
        }
    }

    /**
     * Returns the endpoint with a query ending in "p=", so callers can append a page number. It
     * returns null for an unknown flag.
     */
    private String getUrl() {
        String url = BibleConfig.getServerUrl(this);
        if (currentFlag == TAB_MY_FOLLOW) {
            url += "/user/follow?flag=Following&uid=&p=";
        } else if (currentFlag == TAB_MY_FANS) {
            url += "/user/follow?flag=Followers&uid=&p=";
        } else if (currentFlag == TAB_MY_BLOCK) {
            url += "/user/block?p=";
        } else {
            return null;
        }
        return url;
    }

    private void loadMore() {
        String url = getUrl();
        if (url != null) {
            // Example: with currentPage 2, page 3 is requested, and currentPage becomes 3 only if
            // that page has rows. After an empty page the next loadMore asks for page 3 again.
            requestUrl(url + (currentPage + 1), o -> currentPage++);
        }
    }

    public void setMyFollowBlockJson(Activity activity, JSONObject data) {
        RecyclerView recyclerView = mRefreshLayout.findViewById(R.id.recyclerView);
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // The first response creates the adapter and gives it refreshFunc, which shows the
        // progress HUD and fetches the next page. Later responses are appended, and the whole list
        // is redrawn.
        if (adapter == null) {
            Consumer<JSONObject> refreshFunc = jsonObject -> {
                KProgressHUD.showOnUniThread(activity);
                loadMore();
            };
            recyclerView.setAdapter(new MyFollowBlockAdapter(activity, data, currentFlag, refreshFunc));
        } else if (adapter instanceof MyFollowBlockAdapter) {
            MyFollowBlockAdapter myFollowBlockAdapter = (MyFollowBlockAdapter) adapter;
            myFollowBlockAdapter.addJson(data);
            myFollowBlockAdapter.notifyDataSetChanged();
        }
    }

    private void requestUrl(String url, Consumer<Object> then) {
        WeakReference<MyFollowBlockActivity> weakActivity = new WeakReference<>(this);
        // HttpUtil's callbacks may arrive off the main thread, so every view and toast call below
        // is posted with runOnUiThread.
        HttpUtil.requestAsync(this, url, null, bytes -> {
            Runnable dismiss = () -> {
                weakActivity.get().mRefreshLayout.setRefreshing(false);
                KProgressHUD.dismissStatic(weakActivity.get());
            };
            // The spinner and HUD are dismissed before the body is parsed, so they close whatever
            // the outcome.
            weakActivity.get().runOnUiThread(dismiss);
            // A body that does not parse as a JSON object gives null and leads to the server_error
            // toast.
            JSONObject json = JSONValue.optParseJSONObject(bytes);
            if (json != null) {
                int code = json.optInt("code");
                if (code == 200) {
                    JSONArray list = (JSONArray) json.get("list");
                    // Only a non-empty list is shown and lets then run. An empty one shows
                    // no_more_data and leaves the page counter unchanged.
                    if (list != null && !list.isEmpty()) {
                        weakActivity.get().runOnUiThread(() -> setMyFollowBlockJson(weakActivity.get(), json));
                        if (then != null) {
                            // then runs on the callback thread, right after the UI update is
                            // posted, which is where loadMore's currentPage++ happens.
                            then.accept(null);
                        }
                    } else {
                        weakActivity.get().runOnUiThread(() -> Toast.makeText(weakActivity.get(), R.string.no_more_data, Toast.LENGTH_SHORT).show());
                    }
                }else{
                    // Any code other than 200 shows the server's own "msg" text.
                    final String msg=json.getAsString("msg");
                    weakActivity.get().runOnUiThread(()->Toast.makeText(weakActivity.get(), msg, Toast.LENGTH_SHORT).show());
                }
            }
            else{
                weakActivity.get().runOnUiThread(()->Toast.makeText(weakActivity.get(), R.string.server_error, Toast.LENGTH_SHORT).show());
            }
        }, errorMsg -> {
            // A failed request also clears both progress indicators and shows the error message
            // text.
            Runnable dismiss = () -> {
                weakActivity.get().mRefreshLayout.setRefreshing(false);
                KProgressHUD.dismissStatic(weakActivity.get());
                Toast.makeText(weakActivity.get(), errorMsg, Toast.LENGTH_SHORT).show();
            };
            weakActivity.get().runOnUiThread(dismiss);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
