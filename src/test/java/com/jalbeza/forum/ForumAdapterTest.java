/*
 * Drives the forum topic list from end to end. Each test seeds users and topics directly on the
 * ForumServer kept by the base class, starts ForumActivity, and waits for the rows to arrive over
 * HTTP. It then taps row views, popup-menu items and dialog buttons, and checks both the screen
 * and the server's own objects. The popup menu shows different items depending on whether the
 * signed-in user wrote the topic. The static helpers openMenu, clickMenu and confirm are called in
 * that order, and the other test classes import them as well.
 */
package com.jalbeza.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.jalbeza.bible.R;
import com.jalbeza.user.SigninActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import forumserver.ForumServer;

/** The topic rows of the forum list, as ForumActivity shows them. */
public class ForumAdapterTest extends ForumTestBase {

    /**
     * The caller must pass the number of topics it seeded, because waitFor polls the adapter until
     * it holds exactly that many rows. Any later row lookup is safe only once that count is
     * reached. A wrong number fails the test after the ten-second limit.
     */
    private ForumActivity startWith(int topics) {
        ForumActivity activity = Robolectric.buildActivity(ForumActivity.class).setup().get();
        waitFor(() -> list(activity).getAdapter().getItemCount() == topics);
        return activity;
    }

    /** Opens the row's more-menu and returns it. */
    static Menu openMenu(Activity activity, int position, int moreId) {
        // The click must come before the lookup, since getLatestPopupMenu returns whichever popup
        // was shown most recently. If no row exists at that position, row returns null and this
        // line throws.
        row(activity, position).findViewById(moreId).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    /**
     * Calls the click listener of the most recently shown popup directly instead of tapping a
     * rendered item, so it acts on whatever menu openMenu opened last. An itemId that is not in
     * that menu makes findItem return null, and null is what the listener receives.
     */
    static void clickMenu(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /**
     * Presses the positive button of the newest AlertDialog that is still showing. It then idles
     * the main looper so the work the button posts runs before the caller starts waiting. With no
     * such dialog, latestDialog returns null and the button lookup throws.
     */
    static void confirm() {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The signed-out activity is left as it is; a second ForumActivity built after signIn picks up
     * the new session. Like is a toggle: starting from one like, Me's first tap shows 2 and the
     * second tap shows 1 again.
     */
    @Test
    public void likeShowsTheCountFromTheServerAndSignedOutOpensSignIn() {
        ForumServer.Post topic = server.newTopic(server.signin("Boaz"), "T", "c", 1);
        // Seeds a like from an id that belongs to no signed-in user, so the count starts at 1
        // whatever Me does.
        topic.likes.add(99L);
        ForumActivity signedOut = startWith(1);
        row(signedOut, 0).findViewById(R.id.ib_thumb_up).performClick();
        assertEquals(SigninActivity.class.getName(), nextStarted(signedOut).getComponent().getClassName());

        signIn("Me");
        ForumActivity activity = startWith(1);
        row(activity, 0).findViewById(R.id.ib_thumb_up).performClick();
        waitFor(() -> "2".equals(text(row(activity, 0), R.id.tv_thumb_up)));
        row(activity, 0).findViewById(R.id.ib_thumb_up).performClick();
        waitFor(() -> "1".equals(text(row(activity, 0), R.id.tv_thumb_up)));
    }

    /**
     * The row's click passes the topic id as an int extra under "topic_id" and the title under
     * "topic_title". TopicActivityTest.open sets these same keys.
     */
    @Test
    public void tappingARowOpensTheTopic() {
        ForumServer.Post topic = server.newTopic(server.signin("Boaz"), "Genesis", "c", 1);
        ForumActivity activity = startWith(1);
        row(activity, 0).performClick();
        Intent intent = nextStarted(activity);
        assertEquals(TopicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(topic.id, intent.getIntExtra("topic_id", 0));
        assertEquals("Genesis", intent.getStringExtra("topic_title"));
    }

    /**
     * For a topic by another user, follow and block are visible while edit and delete are hidden.
     * The follow item's title is decided each time the menu opens: it reads follow before the
     * server records the follow and unfollow after.
     */
    @Test
    public void othersSeeFollowAndBlockAndFollowTurnsToUnfollow() {
        ForumServer.User boaz = server.signin("Boaz");
        server.newTopic(boaz, "T", "c", 1);
        ForumServer.User me = signIn("Me");
        ForumActivity activity = startWith(1);
        Menu menu = openMenu(activity, 0, R.id.comment_item_more);
        assertTrue(menu.findItem(R.id.menu_follow).isVisible());
        assertTrue(menu.findItem(R.id.menu_block).isVisible());
        assertFalse(menu.findItem(R.id.menu_edit).isVisible());
        assertFalse(menu.findItem(R.id.menu_delete).isVisible());
        assertEquals(app.getString(R.string.follow), menu.findItem(R.id.menu_follow).getTitle().toString());
        clickMenu(R.id.menu_follow);
        waitFor(() -> app.getString(R.string.follow_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(me.follows.contains(boaz.id));
        menu = openMenu(activity, 0, R.id.comment_item_more);
        assertEquals(app.getString(R.string.unfollow), menu.findItem(R.id.menu_follow).getTitle().toString());
    }

    /**
     * Row 0 must be one of Boaz's topics: if it were N1, two rows would remain instead of one.
     * Blocking from a single row removes every row by that author, both B1 and B2.
     */
    @Test
    public void blockAfterConfirmRemovesThatUsersRows() {
        ForumServer.User boaz = server.signin("Boaz");
        server.newTopic(boaz, "B1", "c", 1);
        server.newTopic(server.signin("Naomi"), "N1", "c", 1);
        server.newTopic(boaz, "B2", "c", 1);
        signIn("Me");
        ForumActivity activity = startWith(3);
        openMenu(activity, 0, R.id.comment_item_more);
        clickMenu(R.id.menu_block);
        confirm();
        waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
        assertEquals("N1", text(row(activity, 0), R.id.item_topic_recy_tv_title));
        assertEquals(app.getString(R.string.block_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Only the owner sees edit; follow is hidden. Content made only of spaces is refused with the
     * data_empty snackbar, and the dialog stays open for another try. Unchecking cb_public then
     * saves isPublic 0 on the server along with the new text.
     */
    @Test
    public void ownerEditsContentAndPublicFlagEmptyRefused() {
        ForumServer.User me = signIn("Me");
        ForumServer.Post topic = server.newTopic(me, "T", "old text", 1);
        ForumActivity activity = startWith(1);
        Menu menu = openMenu(activity, 0, R.id.comment_item_more);
        assertTrue(menu.findItem(R.id.menu_edit).isVisible());
        assertFalse(menu.findItem(R.id.menu_follow).isVisible());
        clickMenu(R.id.menu_edit);
        Dialog dialog = latestDialog();
        EditText content = dialog.findViewById(R.id.note_content);
        assertEquals("old text", content.getText().toString());
        content.setText("  ");
        dialog.findViewById(R.id.note_save).performClick();
        waitFor(() -> app.getString(R.string.data_empty).equals(snackbarText(activity)));
        assertTrue(dialog.isShowing());
        content.setText("new text");
        ((CheckBox) dialog.findViewById(R.id.cb_public)).setChecked(false);
        dialog.findViewById(R.id.note_save).performClick();
        waitFor(() -> "new text".equals(text(row(activity, 0), R.id.item_topic_recy_tv_content)));
        assertEquals("new text", topic.content);
        assertEquals(0, topic.isPublic);
    }

    /**
     * Deleting row 0 leaves Keep, so row 0 held Drop, the topic created later. The list therefore
     * puts later topics first.
     */
    @Test
    public void ownerDeletesAfterConfirm() {
        ForumServer.User me = signIn("Me");
        server.newTopic(me, "Keep", "c", 1);
        server.newTopic(me, "Drop", "c", 1);
        ForumActivity activity = startWith(2);
        openMenu(activity, 0, R.id.comment_item_more);
        clickMenu(R.id.menu_delete);
        confirm();
        waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
        assertEquals("Keep", text(row(activity, 0), R.id.item_topic_recy_tv_title));
    }

    /**
     * Copy puts the topic's content, not its title, on the clipboard. It shows a toast with no
     * confirmation dialog.
     */
    @Test
    public void copyPutsTheContentOnTheClipboard() {
        server.newTopic(server.signin("Boaz"), "T", "Copy me", 1);
        ForumActivity activity = startWith(1);
        openMenu(activity, 0, R.id.comment_item_more);
        clickMenu(R.id.menu_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copy_to_clipboard_success), ShadowToast.getTextOfLatestToast());
    }
}
