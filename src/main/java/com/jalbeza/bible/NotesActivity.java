/*
 * Shows a dialog for writing a forum topic and posts it to the server's /topic/new endpoint. The
 * dialog is filled from title, content and isPublic. Save trims the text, refuses empty content
 * with a toast, then posts and closes at once without waiting for the answer. The caller hears
 * back through the VarConsumer only on success; every failure ends in a toast.
 */
package com.jalbeza.bible;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.jalbeza.bible.databinding.WriteCommentLayoutBinding;
import com.jalbeza.setting.BibleConfig;
import com.jalbeza.util.HttpUtil;
import com.jalbeza.util.VarConsumer;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import okhttp3.FormBody;

/**
 * Notes. Only the note dialog that the forum uses to write a new topic is here.
 */
public class NotesActivity {

    /**
     * Shows the note dialog with title, content and public flag. Saving posts a new topic and calls
     * back with [Integer id, String content, JSONObject reply] off the UI thread.
     */
    public static void showEditNoteDialog(Activity activity, int noteId, boolean isPublic, int bookId,
                                          int chapterId, int verseFrom, int verseTo, int color,
                                          String title, String content, String verseText,
                                          VarConsumer callback) {
        WriteCommentLayoutBinding binding = WriteCommentLayoutBinding.inflate(LayoutInflater.from(activity));
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        binding.etTitle.setText(title);
        binding.noteContent.setText(content);
        binding.cbPublic.setChecked(isPublic);
        binding.noteCancel.setOnClickListener(v -> dialog.dismiss());
        binding.noteSave.setOnClickListener((View v) -> {
            String text = binding.noteContent.getText().toString().trim();
            // Only the content must be non-empty after trimming. An empty title is sent as it is,
            // and the dialog stays open while the content is empty.
            if (text.isEmpty()) {
                Toast.makeText(activity, R.string.data_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            saveTopic(activity, binding.etTitle.getText().toString().trim(), text,
                    binding.cbPublic.isChecked() ? 1 : 0, callback);
            // The dialog closes as soon as the request goes out, so a failed save leaves only the
            // toast behind.
            dialog.dismiss();
        });
        dialog.setView(binding.getRoot());
        dialog.show();
    }

    private static void saveTopic(Activity activity, String title, String content, int isPublic, VarConsumer callback) {
        // Fixed fields mark a new topic on node jalbeza: IsComment is 0 and both EntityId and
        // TopicId are 0. The checkbox becomes IsPublic 1 or 0.
        FormBody formBody = new FormBody.Builder()
                .add("IsComment", "0")
                .add("Title", title)
                .add("Content", content)
                .add("NodeId", "jalbeza")
                .add("EntityType", "topic")
                .add("EntityId", "0")
                .add("TopicId", "0")
                .add("IsPublic", String.valueOf(isPublic))
                .build();
        // Held weakly so the pending request does not keep a closed activity alive; both callbacks
        // read it through get().
        final WeakReference<Activity> wrActivity = new WeakReference<>(activity);
        // The HUD is shown before the request, and whichever callback runs dismisses it.
        KProgressHUD.showOnUniThread(activity);
        HttpUtil.requestAsync(activity, BibleConfig.getServerUrl(activity) + "/topic/new", formBody, bytes -> {
            KProgressHUD.dismissStatic(wrActivity.get());
            JSONObject reply = JSONValue.optParseJSONObject(bytes);
            // Success needs code 200 and a positive last_inserted_id. The callback then receives
            // that id, the trimmed content and the whole reply.
            if (reply != null && reply.optInt("code") == 200 && reply.optInt("last_inserted_id") > 0) {
                callback.accept(reply.optInt("last_inserted_id"), content, reply);
            } else {
                // An unparseable body shows the app's generic server_error string; otherwise the
                // server's msg is shown.
                String msg = reply == null ? wrActivity.get().getString(R.string.server_error) : reply.getAsString("msg");
                toast(wrActivity.get(), msg);
            }
        }, error -> {
            KProgressHUD.dismissStatic(wrActivity.get());
            toast(wrActivity.get(), error);
        });
    }

    /**
     * Posts the toast to the UI thread because the request callbacks run off it; a null or
     * non-Activity context shows nothing.
     */
    private static void toast(Context context, String msg) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
        }
    }
}
