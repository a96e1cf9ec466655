/*
 * Each test runs against its own ForumServer. Before a test, a server is started on port 0, its
 * actual port is written into the app's "setting" preferences as server_url, and
 * POST_NOTIFICATIONS is granted; the server is stopped after the test. The app talks to the server
 * over HTTP on other threads, so checks go through waitFor, which idles the Robolectric main
 * looper and sleeps until a condition holds. The list and row helpers force a fixed layout on the
 * RecyclerView so bound rows can be found by position. The dialog and snackbar helpers read what
 * the app put on screen.
 */
package com.jalbeza.forum;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalbeza.bible.R;
import com.jalbeza.user.SigninActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import forumserver.ForumServer;

/** Starts the stand-in forum server in-process on a free port and points the app's setting at it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public abstract class ForumTestBase {
    /**
     * Each test gets a fresh folder, so the server's static directory starts empty and is deleted
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected ForumServer server;
    protected Application app;
    protected File staticDir;

    @Before
    public void startServer() throws Exception {
        staticDir = folder.newFolder("static");
        server = new ForumServer(0, staticDir);
        app = RuntimeEnvironment.getApplication();
        // Uses server.port() rather than the 0 passed in, since that call returns the port
        // actually bound. commit writes synchronously, so the URL is stored before any activity
        // reads it.
        app.getSharedPreferences("setting", 0).edit().putString("server_url", "http://127.0.0.1:" + server.port()).commit();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in through SigninActivity, as a user does. */
    protected ForumServer.User signIn(String nickname) {
        // Success is judged only by SigninActivity finishing. The returned User is the server-side
        // record the tests then read or mutate directly, such as follows and blocks.
        ActivityController<SigninActivity> signin = Robolectric.buildActivity(SigninActivity.class).setup();
        ((EditText) signin.get().findViewById(R.id.et_nickname)).setText(nickname);
        signin.get().findViewById(R.id.btn_signin).performClick();
        waitFor(() -> signin.get().isFinishing());
        return server.signin(nickname);
    }

    /** Runs the main looper until the condition holds, while the server and OkHttp answer. */
    protected static void waitFor(BooleanSupplier condition) {
        // Each pass idles the main looper before testing the condition, so callbacks posted from
        // network threads get to run. It polls every 10 ms for up to 10000 ms; on timeout, fail
        // throws an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrows the interruption unchecked so callers need not declare
                // InterruptedException.
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /**
     * Measures and lays out the list at exactly 1080 by 6000 px on every call, so its children are
     * bound to the adapter's current contents before anything reads them. The 6000 px height
     * leaves room for many rows at once.
     */
    protected static RecyclerView list(Activity activity) {
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 6000);
        return recyclerView;
    }

    /** The view of list row position, laid out. */
    protected static View row(Activity activity, int position) {
        RecyclerView recyclerView = list(activity);
        // Scrolls first and lays out again, so positions below the 6000 px window are also bound.
        // findViewByPosition still returns null for a position that has no view.
        recyclerView.scrollToPosition(position);
        recyclerView.layout(0, 0, 1080, 6000);
        return recyclerView.getLayoutManager().findViewByPosition(position);
    }

    protected static String text(View parent, int id) {
        // Maps a missing row to null, so a waitFor condition written as "x".equals(text(...))
        // stays false instead of throwing.
        return parent == null ? null : ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Reads the private mListener field by reflection and calls onRefresh directly, which skips
     * the swipe gesture. It depends on the library keeping that field name.
     */
    protected static void pullToRefresh(Activity activity) throws Exception {
        SwipeRefreshLayout layout = activity.findViewById(R.id.swipeRefreshLayout);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The last dialog shown that is still showing, the progress HUD left out. */
    protected static Dialog latestDialog() {
        // Walks from the newest shown dialog to the oldest and accepts only an androidx
        // AlertDialog that is still showing. Returns null if none matches.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof androidx.appcompat.app.AlertDialog && dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    /** The text of the snackbar shown in the activity, or null. */
    protected static String snackbarText(Activity activity) {
        // Searches the whole decor view, so a snackbar attached anywhere in the window is found;
        // returns null while none is shown.
        View view = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call takes the next started intent off the activity's queue, so a second call
        // returns the following one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * findViewById searches depth first, so only the first matching descendant is clicked.
     */
    protected static void clickFirst(ViewGroup parent, int id) {
        parent.findViewById(id).performClick();
    }
}
