// Stand-in for Play services location's ActivityRecognitionClient: keeps the requested update interval per
// PendingIntent, the way the device service does; only the device's sensors produce results, so none come
// under Robolectric.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityRecognitionClient {
    /** The update requests of this process, interval in milliseconds by PendingIntent. */
    public static final Map<PendingIntent, Long> REQUESTS = new ConcurrentHashMap<>();

    @NonNull
    public final Context context;

    public ActivityRecognitionClient(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public Task<Void> requestActivityUpdates(long detectionIntervalMillis, @NonNull PendingIntent callbackIntent) {
        REQUESTS.put(callbackIntent, detectionIntervalMillis);
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> removeActivityUpdates(@NonNull PendingIntent callbackIntent) {
        REQUESTS.remove(callbackIntent);
        return Tasks.forResult(null);
    }
}
