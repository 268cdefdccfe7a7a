// Stand-in for Firebase Crashlytics' AnalyticsEventLogger.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface AnalyticsEventLogger {
    void logEvent(@NonNull String name, @Nullable Bundle params);
}
