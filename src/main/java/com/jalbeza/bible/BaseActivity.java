package com.jalbeza.bible;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. The back_toolbar item of a screen's menu closes the screen.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.back_toolbar) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
