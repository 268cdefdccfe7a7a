// Stand-in for Firebase Analytics: writes each event, with the user properties set so far, to Android's log
// instead of sending it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.TreeMap;

public final class FirebaseAnalytics {
    private static volatile FirebaseAnalytics instance;

    private final Map<String, String> userProperties = new TreeMap<>();

    private FirebaseAnalytics() {}

    @NonNull
    public static FirebaseAnalytics getInstance(@NonNull Context context) {
        // Context is unused here; the library's getInstance needs it to set up the instance.
        if (instance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (instance == null) {
                    instance = new FirebaseAnalytics();
                }
            }
        }
        return instance;
    }

    /**
     * Any name is logged here; the library drops names breaking its naming rules.
     */
    public void logEvent(@NonNull String name, @Nullable Bundle params) {
        StringBuilder text = new StringBuilder("Logging event: ").append(name).append(", params: {");
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(key).append('=').append(params.get(key)).append(", ");
            }
        }
        synchronized (userProperties) {
            text.append("}, user properties: ").append(userProperties);
        }
        Log.i("FA", text.toString());
    }

    /** A null value removes the property. */
    public void setUserProperty(@NonNull String name, @Nullable String value) {
        synchronized (userProperties) {
            if (value == null) {
                userProperties.remove(name);
            } else {
                userProperties.put(name, value);
            }
        }
    }
}
