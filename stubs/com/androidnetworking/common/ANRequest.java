/* Replacement for Fast Android Networking (com.androidnetworking), which no registry serves here:
 * one request, built in place. It runs on OkHttp's threads and hands every answer to the main
 * thread, as the library does. */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final String dirPath;
    private final String fileName;
    private DownloadProgressListener progressListener;

    public ANRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /**
     * Ignored here, while the library schedules requests by their priority.
     */
    public ANRequest setPriority(Priority priority) {
        return this;
    }

    /**
     * The tag is dropped, so unlike the library no request can be cancelled by it.
     */
    public ANRequest setTag(Object tag) {
        return this;
    }

    public ANRequest build() {
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /** The body parsed as a JSON object goes to onResponse. */
    public void getAsJSONObject(JSONObjectRequestListener listener) {
        enqueue(listener::onError, body -> {
            JSONObject response = new JSONObject(body.string());
            onMain(() -> listener.onResponse(response));
        });
    }

    /** The body is written to dirPath/fileName, with progress after each chunk. */
    public void startDownload(DownloadListener listener) {
        enqueue(listener::onError, body -> {
            long totalBytes = body.contentLength();
            try (InputStream in = body.byteStream();
                 OutputStream out = new FileOutputStream(new File(dirPath, fileName))) {
                byte[] buffer = new byte[8192];
                long downloaded = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    long bytesDownloaded = downloaded;
                    if (progressListener != null) {
                        onMain(() -> progressListener.onProgress(bytesDownloaded, totalBytes));
                    }
                }
            }
            onMain(listener::onDownloadComplete);
        });
    }

    private interface ErrorListener {
        void onError(ANError error);
    }

    private interface BodyHandler {
        void handle(ResponseBody body) throws Exception;
    }

    private void enqueue(ErrorListener errorListener, BodyHandler handler) {
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onMain(() -> errorListener.onError(new ANError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    handler.handle(body);
                } catch (Exception e) {
                    onMain(() -> errorListener.onError(new ANError(e)));
                }
            }
        });
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
