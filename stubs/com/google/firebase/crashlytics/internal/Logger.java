// Stand-in for Firebase Crashlytics' Logger: writes to Android's log under the Crashlytics tag.
package com.google.firebase.crashlytics.internal;

import android.util.Log;

import androidx.annotation.NonNull;

public class Logger {
    private static final Logger DEFAULT_LOGGER = new Logger("FirebaseCrashlytics");

    private final String tag;

    public Logger(@NonNull String tag) {
        this.tag = tag;
    }

    @NonNull
    public static Logger getLogger() {
        return DEFAULT_LOGGER;
    }

    public void d(@NonNull String text) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, text);
        }
    }

    /**
     * Needs WARN loggable here; the library logs warnings by default.
     */
    public void w(@NonNull String text) {
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, text);
        }
    }
}
