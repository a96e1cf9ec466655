/*
 * Stand-in for com.kaopiz.kprogresshud.KProgressHUD, which no registry serves: a plain progress
 * dialog per activity, shown and dismissed on the UI thread.
 */
package com.kaopiz.kprogresshud;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import java.util.Map;
import java.util.WeakHashMap;

public class KProgressHUD {
    private static final Map<Activity, Dialog> shown = new WeakHashMap<>();

    public static void showOnUniThread(Activity activity) {
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            if (activity.isFinishing() || shown.containsKey(activity)) return;
            Dialog dialog = new Dialog(activity);
            dialog.setContentView(new ProgressBar(activity));
            dialog.setCancelable(false);
            dialog.show();
            shown.put(activity, dialog);
        });
    }

    public static void dismissStatic(Activity activity) {
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            Dialog dialog = shown.remove(activity);
            if (dialog != null) dialog.dismiss();
        });
    }
}
