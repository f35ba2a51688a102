/*
 * Wraps another RequestBody and reports upload progress while OkHttp writes it. Content type and
 * length are taken from the wrapped body. writeTo routes the wrapped body's bytes through a
 * counting sink, which calls the listener after every chunk with bytes written so far, the total,
 * and whether the two are equal.
 */
package com.raldafen.seal.utils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 带上传进度的请求体
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody requestBody;
    private final ProgressListener progressListener;

    public ProgressRequestBody(RequestBody requestBody, ProgressListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The counting sink sits between the wrapped body and OkHttp's sink, so bytes are counted
        // as they are passed on.
        BufferedSink bufferedSink = Okio.buffer(sink(sink));
        requestBody.writeTo(bufferedSink);
        // Flush pushes the remaining buffered bytes through the counting sink; without it the last
        // chunk might not be written or reported before writeTo returns.
        bufferedSink.flush();
    }

    private Sink sink(Sink sink) {
        return new ForwardingSink(sink) {
            // Counters live in the sink, and each writeTo builds a new sink, so a rewritten body
            // counts again from zero.
            long bytesWritten = 0L;
            long contentLength = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The wrapped body's length is fetched on the first write; a length of 0 is
                // fetched again on every write.
                if (contentLength == 0) {
                    contentLength = contentLength();
                }
                bytesWritten += byteCount;
                // Called on the writing thread after each chunk has been forwarded. Example: three
                // writes of 4096 bytes to a 12288-byte body report 4096, 8192 and then 12288 with
                // done true.
                progressListener.onProgress(bytesWritten, contentLength, bytesWritten == contentLength);
            }
        };
    }
}
