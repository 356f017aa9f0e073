/*
 * Builds and runs one file download over the OkHttp client that HttpManager supplies. The chained
 * setters record the URL, the target directory and file name, and an optional tag. execute checks
 * the URL, creates the target file, and runs the request on a derived client whose interceptor
 * wraps the body in ProgressResponseBody. With a listener the call is queued and handed to
 * FileCallback with the same directory and file name; without one it runs on the calling thread
 * and saveResponse streams it to disk. On any failure the listener hears onError through
 * HttpManager.handler, and execute returns null.
 */
package com.minetro.http;

import android.text.TextUtils;

import com.minetro.common.AssetUtils;
import com.minetro.http.body.ProgressResponseBody;
import com.minetro.http.callback.FileCallback;
import com.minetro.download.DownloadListener;
import com.minetro.startup.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequest {

    private String url;
    private String fileName;
    private String dir;
    private Object tag;
    private Map<String, String> headers;
    private HttpManager manager;

    public HttpRequest(HttpManager manager) {
        this.manager = manager;
    }

    /**
     * The directory is taken from AssetUtils.getDownloadDir() at the moment of this call; a later
     * setSavePath replaces both directory and name.
     */
    public HttpRequest setFileName(String fileName) {
        this.dir = AssetUtils.getDownloadDir();
        this.fileName = fileName;
        return this;
    }

    /**
     * Both values feed new File(dir, fileName) in ensureFile and saveResponse, so they must be set
     * before execute; a null file name makes the File constructor throw, which execute reports as
     * an error.
     */
    public HttpRequest setSavePath(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
        return this;
    }

    /**
     * The URL is only checked for being empty, and that check happens in execute.
     */
    public HttpRequest setUrl(String url) {
        this.url = url;
        Logger.log("Url:" + url);
        return this;
    }

    /**
     * The tag is attached to the OkHttp Request when execute builds it, and only if it is
     * non-null.
     */
    public HttpRequest setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Streams a successful response body to disk in 3 KB chunks (an error status throws); a body
     * of 10,000 bytes takes four reads (3072, 3072, 3072, 784).
     */
    private void saveResponse(Response res) throws IOException {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        long total = 0;
        long lengthOfFile = 0;

        try {
            if (!res.isSuccessful()) {
                // The response is closed before throwing so its connection is released; the
                // finally block then finds both streams still null.
                res.close();
                throw new IOException("HTTP " + res.code());
            }
            byte data[] = new byte[3072];
            inputStream = res.body().byteStream();
            fileOutputStream = new FileOutputStream(new File(dir, fileName));
            // OkHttp reports -1 when the length is unknown; the value is used only in the progress
            // log line.
            lengthOfFile = res.body().contentLength();
            int count;
            while ((count = inputStream.read(data)) != -1) {
                fileOutputStream.write(data, 0, count);
                total += count;
                Logger.log("saveFile:" + total + "," + lengthOfFile);
            }
        } finally {
            //Close streams
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.log(e.getMessage());
                }
            }
            // Flush and close also run when the read loop throws, so the bytes written so far
            // remain in the file.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.log(e.getMessage());
                }
            }
        }
    }

    public Call execute(final DownloadListener listener) {
        try {
            // Throwing here sends an empty URL into the catch below, so the listener gets onError
            // and the method returns null.
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url can not be null");
            }
            Request.Builder requestBuilder = new Request.Builder().url(url);
            addHeaders(requestBuilder, headers);
            if (tag != null) {
                requestBuilder.tag(tag);
            }
            // The file and its directory must exist before either branch writes to them.
            ensureFile();
            Request request = requestBuilder.build();
            Call call = null;
            if (listener != null) {
                // newBuilder gives a client that shares the manager client's pool and settings, so
                // this interceptor applies to this call only and leaves the shared client
                // unchanged.
                call = manager.getClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Interceptor.Chain chain) throws IOException {
                                Response originalResponse = chain.proceed(chain.request());
                                // Replacing the body means every read by the consumer passes
                                // through ProgressResponseBody, which is given the listener.
                                return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), listener)).build();
                            }
                        }).build()
                        .newCall(request);
                // enqueue returns at once; the Call is returned so the caller can cancel the
                // download.
                call.enqueue(new FileCallback(listener, dir, fileName));
            } else {
                call = manager.getClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Interceptor.Chain chain) throws IOException {
                                Response originalResponse = chain.proceed(chain.request());
                                return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body())).build();
                            }
                        }).build()
                        .newCall(request);
                // This blocks the current thread until the whole body is saved; a non-success
                // status throws from saveResponse and is caught below.
                saveResponse(call.execute());
            }
            return call;
        } catch (Exception e) {
            e.printStackTrace();
            // onError runs on the handler's thread, and only when a listener was given.
            HttpManager.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(e.getMessage());
                    }
                }
            });
        }
        return null;
    }

    /**
     * Each map entry becomes one header; builder.headers replaces whatever headers the request
     * builder already had.
     */
    protected void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) {
            return;
        }
        Headers.Builder headerBuilder = new Headers.Builder();
        for (String key : headers.keySet()) {
            headerBuilder.add(key, headers.get(key));
        }
        builder.headers(headerBuilder.build());
    }

    /**
     * An existing file is left as is, and FileOutputStream in saveResponse then truncates it, so a
     * second download of the same name overwrites the first.
     */
    private void ensureFile() throws IOException {
        File dest = new File(dir, fileName);
        if (!dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }
        if (dest.exists()) {
            return ;
        }
        dest.createNewFile();
    }
}
