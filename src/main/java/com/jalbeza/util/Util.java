package com.jalbeza.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.regex.Pattern;

public class Util {
    private static final Pattern HTML_TAG = Pattern.compile("<(/?[a-zA-Z][a-zA-Z0-9]*)(\\s[^>]*)?/?>");

    public static boolean containsHtmlTag(String text) {
        return text != null && HTML_TAG.matcher(text).find();
    }

    /** The folder that downloaded forum audio is kept in. */
    public static File getForumCacheFilePath(Context context) {
        File folder = new File(context.getCacheDir(), "forum");
        return folder.isDirectory() || folder.mkdirs() ? folder : null;
    }

    /**
     * Shows message in a snackbar on the UI thread, under view or, when it is null, the activity's
     * content. An error shows on red.
     */
    public static void snackOnUiThread(Activity activity, View view, String message, boolean isError, int duration) {
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            View anchor = view != null ? view : activity.findViewById(android.R.id.content);
            Snackbar snackbar = Snackbar.make(anchor, message, duration);
            if (isError) {
                snackbar.getView().setBackgroundColor(Color.rgb(0xB7, 0x1C, 0x1C));
            }
            snackbar.show();
        });
    }
}
