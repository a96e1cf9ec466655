/*
 * Stand-in for the sign-in service: a nickname is enough. The forum server's stand-in makes the
 * user on first use and sets its sign-in cookie, which HttpUtil's client keeps.
 */
package com.jalbeza.user;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.jalbeza.bible.BaseActivity;
import com.jalbeza.bible.R;
import com.jalbeza.setting.BibleConfig;
import com.jalbeza.util.HttpUtil;

import java.lang.ref.WeakReference;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import okhttp3.FormBody;

/**
 * Signs in and stores the user in the "user" preferences, then closes, back where the user was.
 */
public class SigninActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        EditText nickname = findViewById(R.id.et_nickname);
        findViewById(R.id.btn_signin).setOnClickListener(v -> {
            String name = nickname.getText().toString().trim();
            if (name.isEmpty()) {
                Toast.makeText(this, R.string.data_empty, Toast.LENGTH_SHORT).show();
            } else {
                signin(name);
            }
        });
    }

    private void signin(String nickname) {
        WeakReference<SigninActivity> wrActivity = new WeakReference<>(this);
        FormBody formBody = new FormBody.Builder().add("Nickname", nickname).build();
        HttpUtil.requestAsync(this, BibleConfig.getServerUrl(this) + "/user/signin", formBody, bytes -> {
            JSONObject json = JSONValue.optParseJSONObject(bytes);
            SigninActivity activity = wrActivity.get();
            if (json != null && json.optInt("code") == 200) {
                activity.getSharedPreferences("user", MODE_PRIVATE).edit()
                        .putLong("user_id", json.optLong("user_id"))
                        .putString("nickname", json.getAsString("nickname"))
                        .putString("avatar", json.getAsString("avatar"))
                        .apply();
                activity.runOnUiThread(activity::finish);
            } else {
                activity.runOnUiThread(() -> Toast.makeText(activity, R.string.server_error, Toast.LENGTH_SHORT).show());
            }
        }, error -> wrActivity.get().runOnUiThread(() -> Toast.makeText(wrActivity.get(), error, Toast.LENGTH_SHORT).show()));
    }
}
