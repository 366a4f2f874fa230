/*
 * Passes the content type and length through from the wrapped body. writeTo sends the wrapped
 * body's bytes through a counting sink on their way to the real sink. After each chunk it works
 * out the integer percent of the total and calls the listener only when that number changes.
 */
package com.ixlero.imageplus.webservice;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports the share of its bytes written, in percent.
 */
public class ProgressRequestBody extends RequestBody {

    public interface Listener {
        void onProgress(int percentage);
    }

    private final RequestBody requestBody;
    private final Listener listener;

    public ProgressRequestBody(RequestBody requestBody, Listener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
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
        // contentLength is -1 when the length is unknown; total is then not positive and every
        // write reports 100.
        final long total = contentLength();
        BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
            private long written = 0;
            // Starts at -1 so the first chunk always reports, even at 0 percent.
            private int lastPercentage = -1;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                // With a total of 2000 bytes and 700 written, 100*700/2000 gives 35; multiplying
                // before dividing keeps the integer result from dropping to 0.
                int percentage = total > 0 ? (int) (100 * written / total) : 100;
                // Reported once per step, not once per buffer
                if (percentage != lastPercentage) {
                    lastPercentage = percentage;
                    listener.onProgress(percentage);
                }
            }
        });
        requestBody.writeTo(countingSink);
        // Flush pushes the bytes still held in the wrapping buffer through the counting sink, so
        // the tail of the body is written and counted.
        countingSink.flush();
    }
}
