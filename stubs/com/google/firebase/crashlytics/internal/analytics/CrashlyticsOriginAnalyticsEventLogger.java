// Stand-in for Firebase Crashlytics' CrashlyticsOriginAnalyticsEventLogger: logs events to analytics under
// the Crashlytics origin.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.connector.AnalyticsConnector;

public final class CrashlyticsOriginAnalyticsEventLogger implements AnalyticsEventLogger {
    private final AnalyticsConnector analyticsConnector;

    public CrashlyticsOriginAnalyticsEventLogger(@NonNull AnalyticsConnector analyticsConnector) {
        this.analyticsConnector = analyticsConnector;
    }

    @Override
    public void logEvent(@NonNull String name, @Nullable Bundle params) {
        analyticsConnector.logEvent("clx", name, params);
    }
}
