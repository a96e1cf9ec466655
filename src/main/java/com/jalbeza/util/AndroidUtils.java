package com.jalbeza.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

public class AndroidUtils {

    /** A question with a yes button that runs onYes, and a no button when showNo is set. */
    public static void showDialogYesNo(Activity activity, int title, int message, boolean showNo,
                                       boolean cancelable, DialogInterface.OnClickListener onYes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, onYes);
        if (showNo) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    /** Shows the items' icons beside their titles. */
    public static void insertMenuItemIcons(Context context, PopupMenu popupMenu) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popupMenu.setForceShowIcon(true);
        }
    }
}
