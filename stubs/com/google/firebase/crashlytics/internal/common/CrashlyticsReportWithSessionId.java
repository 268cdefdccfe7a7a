// Stand-in for Firebase Crashlytics' CrashlyticsReportWithSessionId: a report to send and the session it
// belongs to.
package com.google.firebase.crashlytics.internal.common;

import androidx.annotation.NonNull;

public final class CrashlyticsReportWithSessionId {
    private final String sessionId;

    public CrashlyticsReportWithSessionId(@NonNull String sessionId) {
        this.sessionId = sessionId;
    }

    @NonNull
    public String getSessionId() {
        return sessionId;
    }
}
