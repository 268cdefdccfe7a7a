// Stand-in for Firebase Crashlytics' AnalyticsEventReceiver: told each analytics event.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface AnalyticsEventReceiver {
    void onEvent(@NonNull String name, @Nullable Bundle params);
}
