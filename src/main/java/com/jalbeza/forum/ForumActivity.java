/*
 * Hosts the forum screens. A bottom navigation bar swaps one fragment at a time into the container
 * under the tag "myFragment", and that tag is how file-deletion, new-note and refresh events later
 * find the fragment. The follow, my-notes and account tabs need a nonzero stored user id; without
 * one, sign-in is started and the selection is refused. The first tab comes from the "tab_index"
 * extra. On Android 13 and later it asks for notification permission, and after a lasting denial
 * it offers the app's system settings page, then checks the permission again when the user
 * returns.
 */
package com.jalbeza.forum;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalbeza.audio.FileDeleteListener;
import com.jalbeza.bible.BaseActivity;
import com.jalbeza.bible.NotesActivity;
import com.jalbeza.bible.R;
import com.jalbeza.user.SigninActivity;

import java.lang.ref.WeakReference;

import net.minidev.json.JSONObject;

public class ForumActivity extends BaseActivity implements FileDeleteListener {
    protected BottomNavigationView mBottomNavigationView;
    public final static int TAB_LATEST = 0;
    public final static int TAB_FOLLOW = 1;
    public final static int TAB_MY_POST = 2;
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is started. The returned ActivityResult is ignored: the settings screen
     * reports nothing about the permission, so the callback checks the permission itself.
     */
    ActivityResultLauncher<Intent> startActivityForResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (ContextCompat.checkSelfPermission(ForumActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        // The permission request is only made on Android 13 and later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            ActivityCompat.requestPermissions(ForumActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                        }
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);
        setTitle(R.string.notes_forum);
        Toolbar toolbar = findViewById(R.id.activity_forum_toolbar);
        setSupportActionBar(toolbar);
        mBottomNavigationView = findViewById(R.id.bottom_navigation);
        // Returning true marks the tapped item as selected; returning false leaves the previous
        // item highlighted. Each accepted tap builds a new fragment instance.
        mBottomNavigationView.setOnItemSelectedListener(item -> {
            Fragment fragment=null;
            // 0 is the default when no id is stored, and it is treated as signed out.
            long userId = getSharedPreferences("user", Context.MODE_PRIVATE).getLong("user_id", 0L);
            if (item.getItemId() == R.id.nav_home) {
                setTitle(R.string.notes_forum);
                fragment =new ForumFragment(this, TAB_LATEST);
            }else if (item.getItemId() == R.id.nav_follow) {
                if (userId == 0) {
                    final Intent intent=new Intent(this, SigninActivity.class);
                    startActivity(intent);
                    // Refusing the selection keeps the old tab shown while the sign-in screen
                    // opens on top.
                    return false;
                }else {
                    setTitle(R.string.follow);
                    fragment = new ForumFragment(this, TAB_FOLLOW);
                }
            }else if (item.getItemId() == R.id.nav_my_notes) {
                if (userId == 0) {
                    final Intent intent=new Intent(this, SigninActivity.class);
                    startActivity(intent);
                    return false;
                }else {
                    setTitle(R.string.my_notes);
                    fragment = new ForumFragment(this, TAB_MY_POST);
                }
            }else if (item.getItemId() == R.id.nav_me) {
                if (userId == 0) {
                    final Intent intent=new Intent(this, SigninActivity.class);
                    startActivity(intent);
                    return false;
                }else {
                    fragment = new AccountFragment(this);
                }
            }
            if(fragment!=null){
                // The fixed tag "myFragment" is the only way onFileDeleted, addNewNote and refresh
                // find the visible fragment, so every tab must use it.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, "myFragment").commit();
                return true;
            }
            return false;
        });
        Intent intent = getIntent();
        // A missing extra gives -1, which falls through to the home tab.
        int tabIndex = intent.getIntExtra("tab_index", -1);
        if (tabIndex == TAB_FOLLOW) {
            // setSelectedItemId runs the listener above, so the same sign-in check applies to tabs
            // requested through the intent.
            mBottomNavigationView.setSelectedItemId(R.id.nav_follow);
        }else if (tabIndex == TAB_MY_POST) {
            mBottomNavigationView.setSelectedItemId(R.id.nav_my_notes);
        }else if (tabIndex == TAB_MY_POST + 1) {
            mBottomNavigationView.setSelectedItemId(R.id.nav_me);
        }else {
            mBottomNavigationView.setSelectedItemId(R.id.nav_home);
        }
        // Request code 1 is the one onRequestPermissionsResult acts on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
    }

    /** AudioView tells the activity; the topic list that shows the files is the fragment's. */
    @Override
    public void onFileDeleted() {
        // Only a ForumFragment gets the event; on the account tab it is dropped.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("myFragment");
        if (currentFragment instanceof ForumFragment) {
            ((ForumFragment) currentFragment).onFileDeleted();
        }
    }
    /**
     * Hands a newly posted note to the visible ForumFragment. If another fragment is showing, the
     * note is not added.
     */
    private void addNewNote(JSONObject note) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("myFragment");
        if(currentFragment instanceof ForumFragment) {
            ForumFragment fragment = (ForumFragment) currentFragment;
            fragment.addNewNote(note);
        }
    }
    /**
     * Reloads whichever of the two fragment types is showing; any other fragment is left
     * unchanged.
     */
    private void refresh() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("myFragment");
        if(currentFragment instanceof ForumFragment) {
            ForumFragment fragment = (ForumFragment) currentFragment;
            fragment.refresh();
        }else if(currentFragment instanceof AccountFragment) {
        AccountFragment accountFragment = (AccountFragment) currentFragment;
        accountFragment.refresh();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.back_toolbar) {
            finish();
        }else if (item.getItemId() == R.id.add_toolbar) {
            // getLoginUserId starts sign-in itself and returns 0 when nobody is signed in, so
            // nothing more is needed here in that case.
            final long userId = getLoginUserId(this);
            if (userId > 0) {
                // The dialog callback holds the activity only weakly, so a pending dialog result
                // does not keep it alive.
                WeakReference<ForumActivity> weakActivity = new WeakReference<>(this);
                NotesActivity.showEditNoteDialog(this, -1, false, 0,0,0,0,0, null, null, null,
                        result -> {
                            // The callback expects a three-element array: the note id as an
                            // Integer, the content as a String, and a JSONObject holding
                            // create_time and avatar. Any other result is ignored.
                            if (result != null && result.length == 3) {
                                final Integer noteId = (Integer) result[0];
                                final String content = (String) result[1];
                                final JSONObject map = (JSONObject)result[2];
                                final String create_time = map.optString("create_time");
                                // The user id is read again from preferences instead of reusing
                                // userId from above.
                                long user_id=weakActivity.get().getSharedPreferences("user", Context.MODE_PRIVATE).getLong("user_id", 0);
                                final String avatar = map.optString("avatar");
                                JSONObject newNote = new JSONObject();
                                newNote.put("id", noteId);
                                newNote.put("content", content);
                                newNote.put("user_id", user_id);
                                newNote.put("avatar", avatar);
                                newNote.put("create_time", create_time);
                                // The fragment's list is changed on the main thread. runOnUiThread
                                // runs the insertion at once if the callback is already on that
                                // thread.
                                weakActivity.get().runOnUiThread( () ->
                                {
                                    addNewNote(newNote);
                                } );
                            }
                        });
            }
        }else if (item.getItemId() == R.id.menu_refresh) {
            refresh();
        }
        // The superclass is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_forum, menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Usable from any activity. It returns the stored user id when it is positive. For zero or a
     * negative value it opens SigninActivity and returns 0, so callers only need to test for a
     * positive result.
     */
    public static long getLoginUserId(Activity activity) {
        long userId = activity.getSharedPreferences("user", Context.MODE_PRIVATE).getLong("user_id", 0L);
        if (userId <= 0) {
            final Intent intent=new Intent(activity, SigninActivity.class);
            activity.startActivity(intent);
            return 0L;
        }
        return userId;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the notification request made with code 1 is handled, and only its first result is
        // read, because one permission is asked for each time.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // When the permission is denied and no rationale should be shown, the system
                    // will not show its prompt again, so the only way to grant it is the app's
                    // settings page.
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                    // Permanently denied: send the user to the app's system settings
                    if (!showRationale) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_need));
                        builder.setMessage(getString(R.string.permission_notification_message));
                        builder.setPositiveButton(R.string.allow, (dialog, which) -> {
                            Intent it = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            it.setData(uri);
                            // Launching through the launcher, not startActivity, makes the
                            // permission check run again when the user comes back from settings.
                            startActivityForResultLauncher.launch(it);
                        });
                        AlertDialog dialog = builder.create();
                        // Taps outside the dialog do not close it, so it can only be dismissed
                        // with a button or the back key.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }
            }
        }
    }
}
