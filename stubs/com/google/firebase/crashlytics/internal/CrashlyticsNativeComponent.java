// Stand-in for Firebase Crashlytics' CrashlyticsNativeComponent: the NDK crash reporter, told of each new
// session.
package com.google.firebase.crashlytics.internal;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.internal.model.StaticSessionData;

public interface CrashlyticsNativeComponent {
    void prepareNativeSession(@NonNull String sessionId, @NonNull String generator, long startedAtSeconds,
            @NonNull StaticSessionData sessionData);
}
