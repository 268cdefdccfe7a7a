// Stand-in for Firebase Performance's RemoteConfigManager: the outcome of Performance's last Remote Config
// fetch.
package com.google.firebase.perf.config;

import android.util.Log;

import androidx.annotation.NonNull;

public class RemoteConfigManager {
    private volatile long lastFetchTimeMs;
    private volatile boolean lastFetchActivated;

    /** Fetch and activate succeeded; activated tells whether new values came in. */
    public static void onFetchSucceeded(@NonNull RemoteConfigManager manager, @NonNull Boolean activated) {
        manager.lastFetchTimeMs = System.currentTimeMillis();
        manager.lastFetchActivated = activated;
    }

    /** The fetch failed, so the next read may fetch again. */
    public static void onFetchFailed(@NonNull RemoteConfigManager manager, @NonNull Exception e) {
        Log.w("FirebasePerformance", "Call to Remote Config failed: " + e);
        manager.lastFetchTimeMs = 0;
    }
}
