/*
 * Drives ForumActivity and SigninActivity under Robolectric against the test forum server from
 * ForumTestBase. The tests cover list paging, tabs, sign-in gating, posting, refresh and the
 * notification permission flow. Most tests seed users or topics on the server, start the screen,
 * then poll with waitFor, because replies come back off the UI thread. The "setting" and "user"
 * preference stores are written directly to change the server url or to sign out.
 */
package com.jalbeza.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalbeza.bible.R;
import com.jalbeza.user.SigninActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

import forumserver.ForumServer;

public class ForumActivityTest extends ForumTestBase {

    private ForumActivity start(Intent intent) {
        ActivityController<ForumActivity> controller = Robolectric.buildActivity(ForumActivity.class, intent).setup();
        return controller.get();
    }

    private ForumActivity start() {
        return start(new Intent(app, ForumActivity.class));
    }

    /**
     * The adapter is null until the first reply arrives, and that counts as zero rows.
     */
    private static int rows(ForumActivity activity) {
        RecyclerView.Adapter<?> adapter = list(activity).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Test
    public void latestTopicsListWithHtmlPullToRefreshAndLoadMore() throws Exception {
        ForumServer.User ruth = server.signin("Ruth");
        // 25 topics are made, and the newest one has HTML in its content.
        for (int i = 1; i <= 25; i++) server.newTopic(ruth, "Title " + i, i == 25 ? "<b>bold</b> text" : "plain " + i, 1);
        ForumActivity activity = start();
        // The first page holds 20 topics plus a load-more row at position 20, hence 21 rows.
        waitFor(() -> rows(activity) == 21);
        View first = row(activity, 0);
        assertEquals("Ruth", text(first, R.id.item_topic_recy_tv_name));
        assertEquals("Title 25", text(first, R.id.item_topic_recy_tv_title));
        // The HTML tags are stripped from the content shown on the row.
        assertEquals("bold text", text(first, R.id.item_topic_recy_tv_content));
        assertEquals(ForumAdapter.VIEW_TYPE_LOADMORE, list(activity).getAdapter().getItemViewType(20));

        row(activity, 20).findViewById(R.id.btn_load_more).performClick();
        // The second page adds the remaining 5 topics: 25 topics plus the load-more row make 26,
        // with the oldest, Title 1, at position 24.
        waitFor(() -> rows(activity) == 26);
        assertEquals("Title 1", text(row(activity, 24), R.id.item_topic_recy_tv_title));
        row(activity, 25).findViewById(R.id.btn_load_more).performClick();
        // Asking for more after the last topic gives the no-more-data toast instead of new rows.
        waitFor(() -> app.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));

        server.newTopic(ruth, "Newest", "new", 1);
        pullToRefresh(activity);
        // Refreshing starts again from the first page, so there are 21 rows with the new topic on
        // top.
        waitFor(() -> rows(activity) == 21 && "Newest".equals(text(row(activity, 0), R.id.item_topic_recy_tv_title)));
    }

    @Test
    public void aReplyThatIsNotJsonShowsServerError() throws IOException {
        // Port 0 lets the system pick a free port; this server answers every path with an HTML
        // page and status 200.
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", exchange -> {
            byte[] body = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        html.start();
        try {
            // commit writes synchronously, so BibleConfig.getServerUrl already returns this url
            // when the activity starts.
            app.getSharedPreferences("setting", 0).edit().putString("server_url", "http://127.0.0.1:" + html.getAddress().getPort()).commit();
            start();
            // The reply succeeds but is not JSON, and the screen reports it with the server error
            // toast.
            waitFor(() -> app.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            html.stop(0);
        }
    }

    @Test
    public void followTabShowsOnlyFollowedUsersTopics() {
        ForumServer.User me = signIn("Me");
        ForumServer.User boaz = server.signin("Boaz");
        server.newTopic(boaz, "From Boaz", "b", 1);
        server.newTopic(server.signin("Naomi"), "From Naomi", "n", 1);
        // Following is set directly on the server's user, without any request.
        me.follows.add(boaz.id);
        // tab_index chooses the tab the screen opens on.
        ForumActivity activity = start(new Intent(app, ForumActivity.class).putExtra("tab_index", ForumActivity.TAB_FOLLOW));
        waitFor(() -> rows(activity) == 1);
        assertEquals("From Boaz", text(row(activity, 0), R.id.item_topic_recy_tv_title));
        assertEquals(R.id.nav_follow, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    @Test
    public void myPostsTabShowsMyTopicsPrivateOnesToo() {
        ForumServer.User me = signIn("Me");
        // Only the signed-in user's topics are expected, and that includes this one titled
        // private.
        server.newTopic(me, "Mine private", "p", 0);
        server.newTopic(server.signin("Boaz"), "Not mine", "b", 1);
        ForumActivity activity = start(new Intent(app, ForumActivity.class).putExtra("tab_index", ForumActivity.TAB_MY_POST));
        waitFor(() -> rows(activity) == 1);
        assertEquals("Mine private", text(row(activity, 0), R.id.item_topic_recy_tv_title));
    }

    @Test
    public void meTabShowsTheAccountAndOpensTheThreeLists() {
        signIn("Me");
        // The tab after My Posts is the Me tab, which shows the account.
        ForumActivity activity = start(new Intent(app, ForumActivity.class).putExtra("tab_index", ForumActivity.TAB_MY_POST + 1));
        assertEquals("Me", text(activity.findViewById(R.id.fragment_container), R.id.account_nickname));
        // Each pair holds the view to click and the flag that the started MyFollowBlockActivity
        // should carry.
        int[][] entries = {{R.id.account_my_follow, MyFollowBlockActivity.TAB_MY_FOLLOW},
                {R.id.account_my_fans, MyFollowBlockActivity.TAB_MY_FANS}, {R.id.account_my_block, MyFollowBlockActivity.TAB_MY_BLOCK}};
        for (int[] entry : entries) {
            activity.findViewById(entry[0]).performClick();
            Intent intent = nextStarted(activity);
            assertEquals(MyFollowBlockActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(entry[1], intent.getIntExtra("flag", 0));
        }
        // On refresh the account view reads the nickname from preferences again.
        app.getSharedPreferences("user", 0).edit().putString("nickname", "Renamed").commit();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals("Renamed", text(activity.findViewById(R.id.fragment_container), R.id.account_nickname));
    }

    @Test
    public void signedOutTabsOpenSignInAndKeepTheTab() {
        ForumActivity activity = start();
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        // Each of these tabs needs a signed-in user: selecting one opens sign-in and the selection
        // stays on Home.
        for (int tab : new int[]{R.id.nav_follow, R.id.nav_my_notes, R.id.nav_me}) {
            navigation.setSelectedItemId(tab);
            assertEquals(SigninActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
            assertEquals(R.id.nav_home, navigation.getSelectedItemId());
        }
    }

    @Test
    public void signedOutWhileOnTheFollowTabRefreshStopsTheSpinnerAndOpensSignIn() throws Exception {
        signIn("Me");
        ForumActivity activity = start(new Intent(app, ForumActivity.class).putExtra("tab_index", ForumActivity.TAB_FOLLOW));
        SwipeRefreshLayout layout = activity.findViewById(R.id.swipeRefreshLayout);
        // The first load must finish before signing out, so the refresh below is the only one
        // running.
        waitFor(() -> !layout.isRefreshing());
        // Clearing the user store signs the user out.
        app.getSharedPreferences("user", 0).edit().clear().commit();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // The spinner is stopped, not left turning, when the refresh turns to sign-in.
        assertFalse(layout.isRefreshing());
        assertEquals(SigninActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void recreatedScreenRestoresItsTabs() {
        server.newTopic(server.signin("Ruth"), "One", "1", 1);
        signIn("Me");
        // recreate() destroys the activity and builds it again from its saved state, as a
        // configuration change does.
        ActivityController<ForumActivity> latest = Robolectric.buildActivity(ForumActivity.class).setup().recreate();
        waitFor(() -> rows(latest.get()) == 1);
        ActivityController<ForumActivity> me = Robolectric.buildActivity(ForumActivity.class,
                new Intent(app, ForumActivity.class).putExtra("tab_index", ForumActivity.TAB_MY_POST + 1)).setup().recreate();
        assertEquals("Me", text(me.get().findViewById(R.id.fragment_container), R.id.account_nickname));
    }

    @Test
    public void signInThenTheTabsThatNeedItOpen() {
        ForumActivity activity = start();
        ActivityController<SigninActivity> signin = Robolectric.buildActivity(SigninActivity.class).setup();
        signin.get().findViewById(R.id.btn_signin).performClick();
        // An empty nickname is refused with the data-empty toast before any request is sent.
        assertEquals(app.getString(R.string.data_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) signin.get().findViewById(R.id.et_nickname)).setText("Ruth");
        signin.get().findViewById(R.id.btn_signin).performClick();
        // After a successful sign-in, SigninActivity finishes itself.
        waitFor(() -> signin.get().isFinishing());
        // server.signin returns the user made on the first sign-in, so the ids must match.
        assertEquals(server.signin("Ruth").id, app.getSharedPreferences("user", 0).getLong("user_id", 0));

        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.nav_me);
        assertEquals(R.id.nav_me, navigation.getSelectedItemId());
        // The Me tab's fragment is added under the tag myFragment.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("myFragment") instanceof AccountFragment);
    }

    @Test
    public void newTopicFromTheToolbarShowsOnTop() throws Exception {
        server.newTopic(server.signin("Boaz"), "Older", "o", 1);
        signIn("Me");
        ForumActivity activity = start();
        waitFor(() -> rows(activity) == 1);
        shadowOf(activity).clickMenuItem(R.id.add_toolbar);
        Dialog dialog = latestDialog();
        // Saving with empty fields shows the data-empty toast and leaves the dialog open.
        dialog.findViewById(R.id.note_save).performClick();
        assertEquals(app.getString(R.string.data_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_title)).setText("Hello");
        ((EditText) dialog.findViewById(R.id.note_content)).setText("My first topic");
        ((CheckBox) dialog.findViewById(R.id.cb_public)).setChecked(true);
        dialog.findViewById(R.id.note_save).performClick();
        waitFor(() -> rows(activity) == 2);
        // The new topic goes on top of the list at once; its title is checked after a refresh has
        // loaded the list from the server.
        assertEquals("My first topic", text(row(activity, 0), R.id.item_topic_recy_tv_content));
        pullToRefresh(activity);
        waitFor(() -> "Hello".equals(text(row(activity, 0), R.id.item_topic_recy_tv_title)));
    }

    @Test
    public void toolbarRefreshReloadsAndBackCloses() {
        ForumServer.User ruth = server.signin("Ruth");
        server.newTopic(ruth, "One", "1", 1);
        ForumActivity activity = start();
        waitFor(() -> rows(activity) == 1);
        server.newTopic(ruth, "Two", "2", 1);
        // The toolbar refresh reloads the list and picks up the second topic.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> rows(activity) == 2);
        shadowOf(activity).clickMenuItem(R.id.back_toolbar);
        // The toolbar back item finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationPermissionAskedFirstThenRefusedForGoodOpensSettingsAndAsksAgain() {
        // The permission is denied, so starting the screen asks for it with request code 1.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ForumActivity activity = start();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked[0]);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A refusal brings up a dialog whose positive button leads to the app's settings.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertNotNull(dialog);
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app's own package.
        assertEquals("package:com.jalbeza.bible", settings.getData().toString());

        Object firstRequest = shadowOf(activity).getLastRequestedPermission();
        // Coming back from settings makes a new permission request under the same code, and the
        // screen stays open.
        shadowOf(activity).receiveResult(settings, 0, null);
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.isFinishing());
    }
}
