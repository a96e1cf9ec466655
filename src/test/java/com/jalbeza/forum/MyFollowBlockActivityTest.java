/*
 * Opens MyFollowBlockActivity with a "flag" extra that picks the list shown: users Me follows,
 * users who follow Me, or users Me blocked. The tests build these links by editing the server's
 * User objects directly, then check the title, rows, paging, refresh and unblocking. rows counts 0
 * while no adapter is set, so waitFor can poll before the first load arrives.
 */
package com.jalbeza.forum;

import static com.jalbeza.forum.ForumAdapterTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalbeza.bible.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import forumserver.ForumServer;

public class MyFollowBlockActivityTest extends ForumTestBase {

    private MyFollowBlockActivity open(int flag) {
        Intent intent = new Intent(app, MyFollowBlockActivity.class).putExtra("flag", flag);
        return Robolectric.buildActivity(MyFollowBlockActivity.class, intent).setup().get();
    }

    private static int rows(MyFollowBlockActivity activity) {
        return list(activity).getAdapter() == null ? 0 : list(activity).getAdapter().getItemCount();
    }

    @Test
    public void followingListPagesUntilNoMoreDataAndReloads() throws Exception {
        ForumServer.User me = signIn("Me");
        // With 22 followed users, the first page shows 20 users plus a load-more row, 21 in all,
        // with the footer at index 20. Loading again adds User21 and User22 and keeps the footer,
        // 23 rows. A third load finds nothing and only shows no_more_data.
        for (int i = 1; i <= 22; i++) me.follows.add(server.signin("User" + i).id);
        MyFollowBlockActivity activity = open(MyFollowBlockActivity.TAB_MY_FOLLOW);
        assertEquals(app.getString(R.string.my_follow), activity.getTitle().toString());
        waitFor(() -> rows(activity) == 21);
        assertEquals("User1", text(row(activity, 0), R.id.user_nickname));
        row(activity, 20).findViewById(R.id.btn_load_more).performClick();
        waitFor(() -> rows(activity) == 23);
        assertEquals("User22", text(row(activity, 21), R.id.user_nickname));
        row(activity, 22).findViewById(R.id.btn_load_more).performClick();
        waitFor(() -> app.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
        // Refreshing discards the loaded pages and shows the first page again, back to 21 rows.
        pullToRefresh(activity);
        waitFor(() -> rows(activity) == 21);
        shadowOf(activity).clickMenuItem(R.id.back_toolbar);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void followersListShowsWhoFollowsMe() {
        ForumServer.User me = signIn("Me");
        // Only users who follow Me should appear, so Boaz, whom Me follows, must not. Exactly 1
        // row also shows that a short list gets no load-more row.
        server.signin("Ruth").follows.add(me.id);
        me.follows.add(server.signin("Boaz").id);
        MyFollowBlockActivity activity = open(MyFollowBlockActivity.TAB_MY_FANS);
        assertEquals(app.getString(R.string.my_fans), activity.getTitle().toString());
        waitFor(() -> rows(activity) == 1);
        assertEquals("Ruth", text(row(activity, 0), R.id.user_nickname));
    }

    @Test
    public void blockedListUnblocksATappedUser() {
        ForumServer.User me = signIn("Me");
        me.blocks.add(server.signin("Boaz").id);
        MyFollowBlockActivity activity = open(MyFollowBlockActivity.TAB_MY_BLOCK);
        assertEquals(app.getString(R.string.my_block), activity.getTitle().toString());
        waitFor(() -> rows(activity) == 1);
        assertEquals("Boaz", text(row(activity, 0), R.id.user_nickname));
        // Tapping a blocked user asks for confirmation. confirm presses the dialog's positive
        // button, after which the server's block list for Me becomes empty.
        row(activity, 0).performClick();
        confirm();
        waitFor(() -> app.getString(R.string.unblock_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(me.blocks.isEmpty());
    }
}
