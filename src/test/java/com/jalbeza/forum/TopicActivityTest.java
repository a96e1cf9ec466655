/*
 * Opens TopicActivity with an int "topic_id" and a "topic_title" extra, and checks its single
 * list. The topic comes first, then its comments in order, each followed directly by its replies,
 * with load-more rows where a page is cut. Comments are seeded with server.newComment; its sixth
 * argument is the quoted text shown in tv_quote_content. Replies typed in the app go through
 * fab_reply or a row's ib_comment, then through the note dialog that write fills in. Row menus
 * reuse ForumAdapterTest's helpers. Deleting the topic or blocking a user closes the screen, while
 * deleting a comment does not.
 */
package com.jalbeza.forum;

import static com.jalbeza.forum.ForumAdapterTest.clickMenu;
import static com.jalbeza.forum.ForumAdapterTest.confirm;
import static com.jalbeza.forum.ForumAdapterTest.openMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.jalbeza.bible.R;
import com.jalbeza.user.SigninActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import forumserver.ForumServer;

public class TopicActivityTest extends ForumTestBase {

    private TopicActivity open(long topicId, String title) {
        // The id is cast to int because the topic id travels as an int extra, as ForumAdapterTest
        // reads it back with getIntExtra.
        Intent intent = new Intent(app, TopicActivity.class).putExtra("topic_id", (int) topicId).putExtra("topic_title", title);
        return Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
    }

    private static int rows(TopicActivity activity) {
        return list(activity).getAdapter() == null ? 0 : list(activity).getAdapter().getItemCount();
    }

    /**
     * Works on the newest showing AlertDialog, so it must be called after the action that opened
     * the note dialog. Saving does not by itself show that the dialog closed.
     */
    private static void write(String text) {
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.note_content)).setText(text);
        dialog.findViewById(R.id.note_save).performClick();
    }

    @Test
    public void showsTheTopicItsCommentsAndRepliesAndReloads() throws Exception {
        ForumServer.User boaz = server.signin("Boaz");
        ForumServer.Post topic = server.newTopic(boaz, "Genesis", "In the beginning", 1);
        // Expected rows: topic, First comment, A reply (quoting it), Second comment, 4 in all. The
        // topic's comment count reads 3 because the reply is counted too.
        ForumServer.Post c1 = server.newComment(boaz, topic, "topic", topic.id, "First comment", "");
        server.newComment(server.signin("Ruth"), topic, "comment", c1.id, "A reply", "First comment");
        server.newComment(boaz, topic, "topic", topic.id, "Second comment", "");
        TopicActivity activity = open(topic.id, "Genesis");
        assertEquals("Genesis", ((Toolbar) activity.findViewById(R.id.toolBar)).getTitle().toString());
        waitFor(() -> rows(activity) == 4);
        assertEquals("In the beginning", text(row(activity, 0), R.id.tv_topic_content));
        assertEquals("3", text(row(activity, 0), R.id.tv_topic_comment));
        assertEquals("First comment", text(row(activity, 1), R.id.tv_topic_content));
        assertEquals("A reply", text(row(activity, 2), R.id.tv_topic_content));
        assertEquals("First comment", text(row(activity, 2), R.id.tv_quote_content));
        assertEquals("Ruth", text(row(activity, 2), R.id.tv_nickname));
        assertEquals("Second comment", text(row(activity, 3), R.id.tv_topic_content));

        // Added on the server after loading, so it appears only after a refresh, at the end as
        // index 4.
        server.newComment(boaz, topic, "topic", topic.id, "Third comment", "");
        pullToRefresh(activity);
        waitFor(() -> rows(activity) == 5);
        assertEquals("Third comment", text(row(activity, 4), R.id.tv_topic_content));
    }

    @Test
    public void withoutTitleTheToolbarReadsTopicAndAnUnknownIdShowsDataEmpty() {
        // No topic exists, so id 42 is unknown and the load ends with the data_empty toast. A null
        // title makes the toolbar fall back to R.string.topic.
        TopicActivity activity = open(42, null);
        assertEquals(app.getString(R.string.topic), ((Toolbar) activity.findViewById(R.id.toolBar)).getTitle().toString());
        waitFor(() -> app.getString(R.string.data_empty).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void replyToTheTopicShowsAtTheEndWithTheNewCount() {
        ForumServer.User boaz = server.signin("Boaz");
        ForumServer.Post topic = server.newTopic(boaz, "T", "c", 1);
        server.newComment(boaz, topic, "topic", topic.id, "Earlier", "");
        TopicActivity signedOut = open(topic.id, "T");
        waitFor(() -> rows(signedOut) == 2);
        signedOut.findViewById(R.id.fab_reply).performClick();
        Intent signin = nextStarted(signedOut);
        assertEquals(SigninActivity.class.getName(), signin.getComponent().getClassName());
        // When signed out, the reply button starts SigninActivity with TopicActivity passed as the
        // "dist_class" extra.
        assertEquals(TopicActivity.class, signin.getSerializableExtra("dist_class"));

        signIn("Me");
        TopicActivity activity = open(topic.id, "T");
        waitFor(() -> rows(activity) == 2);
        activity.findViewById(R.id.fab_reply).performClick();
        write(" ");
        // The single space is refused at once, so the toast is checked without waiting.
        assertEquals(app.getString(R.string.data_empty), ShadowToast.getTextOfLatestToast());
        write("Amen");
        // The new reply to the topic goes after Earlier at index 2, and the topic row's count goes
        // from 1 to 2.
        waitFor(() -> rows(activity) == 3);
        assertEquals("Amen", text(row(activity, 2), R.id.tv_topic_content));
        assertEquals("Me", text(row(activity, 2), R.id.tv_nickname));
        assertEquals("2", text(row(activity, 0), R.id.tv_topic_comment));
    }

    @Test
    public void replyToACommentShowsUnderItQuotingIt() {
        ForumServer.User boaz = server.signin("Boaz");
        ForumServer.Post topic = server.newTopic(boaz, "T", "c", 1);
        ForumServer.Post c1 = server.newComment(boaz, topic, "topic", topic.id, "Comment one", "");
        server.newComment(boaz, topic, "comment", c1.id, "Reply one", "Comment one");
        server.newComment(boaz, topic, "topic", topic.id, "Comment two", "");
        signIn("Me");
        TopicActivity activity = open(topic.id, "T");
        waitFor(() -> rows(activity) == 4);
        // Row 2 is Reply one. Replying to it puts Reply two right after it at index 3, quoting
        // Reply one, and pushes Comment two down to index 4.
        row(activity, 2).findViewById(R.id.ib_comment).performClick();
        write("Reply two");
        waitFor(() -> rows(activity) == 5);
        assertEquals("Reply two", text(row(activity, 3), R.id.tv_topic_content));
        assertEquals("Reply one", text(row(activity, 3), R.id.tv_quote_content));
        assertEquals("Comment two", text(row(activity, 4), R.id.tv_topic_content));

        // Replying to Comment one puts Reply three after that comment's existing replies, at index
        // 4, not directly under the comment.
        row(activity, 1).findViewById(R.id.ib_comment).performClick();
        write("Reply three");
        waitFor(() -> rows(activity) == 6);
        assertEquals("Comment one", text(row(activity, 4), R.id.tv_quote_content));
    }

    @Test
    public void moreCommentsAndMoreRepliesLoadUntilNoMoreData() {
        ForumServer.User boaz = server.signin("Boaz");
        ForumServer.Post topic = server.newTopic(boaz, "T", "c", 1);
        ForumServer.Post c1 = server.newComment(boaz, topic, "topic", topic.id, "C1", "");
        // One page holds 10 comments and up to 10 replies per comment. That gives 23 rows: topic
        // 0, C1 1, R1 to R10 at 2 to 11, C1's footer 12, C2 to C10 at 13 to 21, and the topic's
        // footer 22.
        for (int i = 1; i <= 11; i++) server.newComment(boaz, topic, "comment", c1.id, "R" + i, "");
        for (int i = 2; i <= 12; i++) server.newComment(boaz, topic, "topic", topic.id, "C" + i, "");
        TopicActivity activity = open(topic.id, "T");
        // topic, C1, R1..R10, more(C1), C2..C10, more(topic)
        waitFor(() -> rows(activity) == 23);
        // R11 takes index 12 and C1's footer stays, moving to 13, so the count is 24. The topic
        // footer is now at 23.
        row(activity, 12).findViewById(R.id.btn_load_more).performClick();
        waitFor(() -> rows(activity) == 24);
        assertEquals("R11", text(row(activity, 12), R.id.tv_topic_content));
        // C11 and C12 take indices 23 and 24 and the footer moves to 25, so the count is 26. The
        // next load adds nothing and only shows no_more_data.
        row(activity, 23).findViewById(R.id.btn_load_more).performClick();
        waitFor(() -> rows(activity) == 26);
        assertEquals("C12", text(row(activity, 24), R.id.tv_topic_content));
        row(activity, 25).findViewById(R.id.btn_load_more).performClick();
        waitFor(() -> app.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(26, rows(activity));
    }

    @Test
    public void likeEditDeleteAndCopyOnComments() {
        ForumServer.User me = signIn("Me");
        ForumServer.Post topic = server.newTopic(server.signin("Boaz"), "T", "c", 1);
        ForumServer.Post mine = server.newComment(me, topic, "topic", topic.id, "Mine", "");
        server.newComment(me, topic, "topic", topic.id, "Also mine", "");
        TopicActivity activity = open(topic.id, "T");
        waitFor(() -> rows(activity) == 3);
        // Me likes their own comment. The row shows 1 and the server's likes for that comment hold
        // Me's id.
        row(activity, 1).findViewById(R.id.ib_like).performClick();
        waitFor(() -> "1".equals(text(row(activity, 1), R.id.tv_topic_like)));
        assertTrue(mine.likes.contains(me.id));

        openMenu(activity, 1, R.id.comment_item_more);
        clickMenu(R.id.menu_edit);
        write("Edited");
        waitFor(() -> "Edited".equals(text(row(activity, 1), R.id.tv_topic_content)));
        assertEquals("Edited", mine.content);

        openMenu(activity, 1, R.id.comment_item_more);
        clickMenu(R.id.menu_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Edited", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        openMenu(activity, 1, R.id.comment_item_more);
        // Deleting a comment removes only its row, and the screen stays open, unlike deleting the
        // topic below.
        clickMenu(R.id.menu_delete);
        confirm();
        waitFor(() -> rows(activity) == 2);
        assertEquals("Also mine", text(row(activity, 1), R.id.tv_topic_content));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void followAndLikeTheTopicThenDeletingItClosesTheScreen() {
        ForumServer.User boaz = server.signin("Boaz");
        ForumServer.Post topic = server.newTopic(boaz, "T", "c", 1);
        ForumServer.User me = signIn("Me");
        TopicActivity activity = open(topic.id, "T");
        waitFor(() -> rows(activity) == 1);
        row(activity, 0).findViewById(R.id.ib_like).performClick();
        waitFor(() -> "1".equals(text(row(activity, 0), R.id.tv_topic_like)));
        openMenu(activity, 0, R.id.comment_item_more);
        clickMenu(R.id.menu_follow);
        waitFor(() -> me.follows.contains(boaz.id));

        // Me owns this topic, so its row menu offers delete, and confirming it finishes the
        // activity.
        ForumServer.Post own = server.newTopic(me, "Own", "c", 1);
        TopicActivity ownActivity = open(own.id, "Own");
        waitFor(() -> rows(ownActivity) == 1);
        openMenu(ownActivity, 0, R.id.comment_item_more);
        clickMenu(R.id.menu_delete);
        confirm();
        waitFor(ownActivity::isFinishing);
    }

    @Test
    public void blockingACommentsUserClosesTheScreen() {
        ForumServer.User boaz = server.signin("Boaz");
        ForumServer.Post topic = server.newTopic(server.signin("Ruth"), "T", "c", 1);
        server.newComment(boaz, topic, "topic", topic.id, "Rude", "");
        ForumServer.User me = signIn("Me");
        TopicActivity activity = open(topic.id, "T");
        waitFor(() -> rows(activity) == 2);
        // Blocking the author of a comment closes the whole screen and records Boaz in Me's
        // server-side block list.
        openMenu(activity, 1, R.id.comment_item_more);
        clickMenu(R.id.menu_block);
        confirm();
        waitFor(activity::isFinishing);
        assertTrue(me.blocks.contains(boaz.id));
    }

    @Test
    public void theMenusForumItemOpensTheForum() {
        TopicActivity activity = open(1, "T");
        // The toolbar menu's forum item starts ForumActivity; the test does not wait for the topic
        // to load first.
        shadowOf(activity).clickMenuItem(R.id.menu_forum);
        assertEquals(ForumActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
