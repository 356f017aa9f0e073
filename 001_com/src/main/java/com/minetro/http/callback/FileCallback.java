package com.minetro.http.callback;

import com.minetro.download.DownloadListener;
import com.minetro.http.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Saves a successful response as dir/fileName and tells the listener, on the main thread, that
 * the download is complete or why it failed.
 */
public class FileCallback implements Callback {
    private final DownloadListener listener;
    private final String dir;
    private final String fileName;

    public FileCallback(DownloadListener listener, String dir, String fileName) {
        this.listener = listener;
        this.dir = dir;
        this.fileName = fileName;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Runs on OkHttp's thread; the error reaches the listener through the main-thread handler.
        postError(String.valueOf(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (!response.isSuccessful()) {
            // Closed here because the body is not read on this path.
            response.close();
            postError("HTTP " + response.code() + " " + call.request().url());
            return;
        }
        // Closing the body stream releases the response; an existing file of the same name is
        // overwritten.
        try (InputStream in = response.body().byteStream();
             FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            byte[] buffer = new byte[3072];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            postError(String.valueOf(e.getMessage()));
            // A failed copy reports the error and skips onComplete; the partly written file is
            // left in place.
            return;
        }
        // Posted only after the file is fully written and closed.
        HttpManager.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete();
            }
        });
    }

    private void postError(final String error) {
        HttpManager.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
