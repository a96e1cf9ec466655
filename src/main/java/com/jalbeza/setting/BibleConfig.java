package com.jalbeza.setting;

import android.content.Context;

/**
 * App settings. The forum server's base URL is the "server_url" setting; without it the app talks
 * to the stand-in forum server on this machine.
 */
public class BibleConfig {
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080";

    public static String getServerUrl(Context context) {
        return context.getSharedPreferences("setting", Context.MODE_PRIVATE)
                .getString("server_url", DEFAULT_SERVER_URL);
    }
}
