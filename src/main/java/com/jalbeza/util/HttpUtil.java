package com.jalbeza.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtil {
    /**
     * The one client of the app. It keeps the cookies the server sets (the sign-in cookie among
     * them) and sends them with later requests.
     */
    static final OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
        private final List<Cookie> cookies = new ArrayList<>();

        @Override
        public synchronized void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> newCookies) {
            for (Cookie cookie : newCookies) {
                cookies.removeIf(old -> old.name().equals(cookie.name()) && old.domain().equals(cookie.domain()));
                cookies.add(cookie);
            }
        }

        @NonNull
        @Override
        public synchronized List<Cookie> loadForRequest(@NonNull HttpUrl url) {
            List<Cookie> matching = new ArrayList<>();
            for (Cookie cookie : cookies) {
                if (cookie.matches(url)) matching.add(cookie);
            }
            return matching;
        }
    }).build();

    /**
     * GET when body is null, else POST. Both callbacks run off the UI thread: onBody with the reply
     * of a successful response, onError with the failure's text.
     */
    public static void requestAsync(Context context, String url, RequestBody body,
                                    Consumer<byte[]> onBody, Consumer<String> onError) {
        Request.Builder builder = new Request.Builder().url(url);
        if (body != null) {
            builder.post(body);
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                onError.accept(e.toString());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (response.isSuccessful()) {
                        onBody.accept(responseBody.bytes());
                    } else {
                        onError.accept(response.code() + " " + response.message());
                    }
                }
            }
        });
    }

    /**
     * Shows the image at url, kept in the cache folder under name, in imageView. A view rebound to
     * another url in the meantime is left alone.
     */
    public static void loadImage(Context context, ImageView imageView, String url, String name) {
        File file = new File(context.getCacheDir(), "image_" + name);
        imageView.setTag(url);
        WeakReference<ImageView> wrImageView = new WeakReference<>(imageView);
        Consumer<byte[]> show = bytes -> {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            ImageView view = wrImageView.get();
            if (bitmap != null && view != null) {
                view.post(() -> {
                    if (url.equals(view.getTag())) view.setImageBitmap(bitmap);
                });
            }
        };
        if (file.exists()) {
            try {
                show.accept(Files.readAllBytes(file.toPath()));
                return;
            } catch (IOException ignored) {
                // read again from the server
            }
        }
        requestAsync(context, url, null, bytes -> {
            try {
                Files.write(file.toPath(), bytes);
            } catch (IOException ignored) {
                // shown all the same, fetched again next time
            }
            show.accept(bytes);
        }, error -> { });
    }
}
