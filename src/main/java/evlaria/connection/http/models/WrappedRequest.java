/*
 * All fields are final, and each request draws a fresh number from one process-wide counter when
 * it is built. The queue breaks priority ties with that number, so equal priorities leave in
 * creation order. The callback and progress listener are transient, so serializers that honour
 * that modifier leave them out of a serialized copy.
 */
package evlaria.connection.http.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.http.callbacks.HttpResponseCallback;
import evlaria.connection.http.callbacks.ProgressListener;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One API request: method, path (relative to the selected server), JSON body, an optional file
 * part for multipart uploads, and the queue priority (lower is sent first).
 */
public class WrappedRequest {
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    /**
     * Shared by every instance, and incrementAndGet keeps numbers distinct across threads, so the
     * first request built gets 1.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong();

    @NonNull
    public final String method;
    @NonNull
    public final String url;
    @Nullable
    public final String body;
    public final long priority;
    /**
     * Set at construction. Two priority-5 requests built one after the other get n and n+1, and
     * the earlier one is sent first.
     */
    public final long sequence = SEQUENCE.incrementAndGet();
    @Nullable
    public final String fileField;
    @Nullable
    public final byte[] file;
    @Nullable
    public final transient HttpResponseCallback callback;
    @Nullable
    public final transient ProgressListener progressListener;

    public WrappedRequest(@NonNull String method, @NonNull String url, @Nullable String body, long priority,
                          @Nullable HttpResponseCallback callback) {
        // Plain requests have no file part, so isMultipart is false for them.
        this(method, url, body, priority, null, null, null, callback);
    }

    public WrappedRequest(@NonNull String method, @NonNull String url, @Nullable String body, long priority,
                          @Nullable String fileField, @Nullable byte[] file,
                          @Nullable ProgressListener progressListener, @Nullable HttpResponseCallback callback) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.priority = priority;
        this.fileField = fileField;
        this.file = file;
        this.progressListener = progressListener;
        this.callback = callback;
    }

    @NonNull
    public String getMethod() {
        return method;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public boolean isMultipart() {
        // Only the file decides multipart; fileField is not checked.
        return file != null;
    }

    @Override
    public String toString() {
        return "WrappedRequest{" + method + " " + url + ", priority=" + priority + "}";
    }
}
