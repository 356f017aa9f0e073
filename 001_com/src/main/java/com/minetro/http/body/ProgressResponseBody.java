package com.minetro.http.body;

import com.minetro.download.DownloadListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * A response body that tells the listener, if any, the share of the body read so far (0 to 1;
 * -1 while the length is unknown).
 */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody body;
    private final DownloadListener listener;
    private BufferedSource source;

    public ProgressResponseBody(ResponseBody body) {
        this(body, null);
    }

    public ProgressResponseBody(ResponseBody body, DownloadListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Wrapped once and cached, so every reader shares one counted stream and the count is not
        // reset.
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                private long read = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long count = super.read(sink, byteCount);
                    // End of stream (-1) and empty reads are neither counted nor reported.
                    if (count > 0) {
                        read += count;
                        if (listener != null) {
                            // With 3072 of 6144 bytes read this reports 0.5; an unknown (-1) or
                            // zero length reports -1.
                            listener.onProgress(contentLength() > 0 ? (float) read / contentLength() : -1);
                        }
                    }
                    return count;
                }
            });
        }
        return source;
    }
}
