/*
 * Runs one file download at a time through the app's shared HTTP client and reports it over local
 * broadcasts. download claims the isDownloading flag, records the url and announces the start. It
 * then streams the reply into a ".part" file beside the target, sending a progress broadcast each
 * time the whole percent changes. On success the part file is renamed onto the target; on any
 * failure it is deleted and an error broadcast goes out. Either way the flag is cleared before the
 * last broadcast, so a receiver that starts another download at that point is not turned away.
 */
package com.jalbeza.util;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file at a time. Its state goes out as "com.jalbeza.audio" local broadcasts with
 * status onDownloadStatus and download_action 1 (started), 2 (progress, param = percent) and 6
 * (complete); a failure as status onAudioError.
 */
public class TaskRunner {
    /**
     * Made on the first getInstance call and shared from then on; AudioTest sets it back to null
     * by reflection so each test starts fresh.
     */
    private static TaskRunner instance;
    /**
     * Url of the latest download begun; it is set when a download starts and stays set after it
     * ends.
     */
    public String downloadUrl;
    /**
     * True from a successful claim in download until the success or failure path clears it.
     */
    public final AtomicBoolean isDownloading = new AtomicBoolean(false);

    public static synchronized TaskRunner getInstance() {
        if (instance == null) {
            instance = new TaskRunner();
        }
        return instance;
    }

    /** Downloads url into file, unless a download is running. */
    public void download(Context context, String url, File file) {
        // compareAndSet checks and claims in one step, so when two callers race only one starts;
        // the other returns without any broadcast.
        if (!isDownloading.compareAndSet(false, true)) return;
        // The manager comes from the application context, so the same LocalBroadcastManager is
        // used whichever context the caller passes.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        downloadUrl = url;
        broadcastManager.sendBroadcast(status(1, null));
        HttpUtil.client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // Writing into a separate .part file means the target file only appears once it is
                // fully written.
                File part = new File(file.getPath() + ".part");
                try (ResponseBody body = response.body(); OutputStream out = new FileOutputStream(part)) {
                    // A non-success reply becomes an IOException, so it takes the same
                    // delete-and-fail path as a read error; the part file was already opened by
                    // then and is removed in the catch.
                    if (!response.isSuccessful()) throw new IOException(response.code() + " " + response.message());
                    long total = body.contentLength();
                    InputStream in = body.byteStream();
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // With a known length of 200000 bytes, the first 8192-byte read gives
                        // 819200 / 200000 = 4 percent. When the length is unknown, contentLength
                        // returns -1, percent stays equal to lastPercent and no progress broadcast
                        // is sent.
                        int percent = total > 0 ? (int) (done * 100 / total) : lastPercent;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            broadcastManager.sendBroadcast(status(2, String.valueOf(percent)));
                        }
                    }
                } catch (IOException e) {
                    part.delete();
                    fail(e);
                    return;
                }
                // This runs after the try has closed both streams, so the rename works on the
                // finished file.
                part.renameTo(file);
                isDownloading.set(false);
                broadcastManager.sendBroadcast(status(6, null));
            }

            private void fail(IOException e) {
                isDownloading.set(false);
                broadcastManager.sendBroadcast(new Intent("com.jalbeza.audio")
                        .putExtra("status", "onAudioError").putExtra("error", e.toString()));
            }
        });
    }

    /**
     * Builds the onDownloadStatus intent; param is null for the started and complete actions.
     */
    private static Intent status(int downloadAction, String param) {
        return new Intent("com.jalbeza.audio").putExtra("status", "onDownloadStatus")
                .putExtra("download_action", downloadAction).putExtra("param", param);
    }
}
