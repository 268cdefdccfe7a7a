// Stand-in for Firebase Crashlytics' AnalyticsDeferredProxy: Crashlytics' side of analytics, which starts
// disabled and gets a working logger and breadcrumb source once analytics is available; handlers
// registered before that wait in breadcrumbHandlerList.
package com.google.firebase.crashlytics;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.crashlytics.internal.breadcrumbs.DisabledBreadcrumbSource;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsDeferredProxy {
    @NonNull
    public volatile AnalyticsEventLogger analyticsEventLogger = (name, params) ->
            Logger.getLogger().d("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
    @NonNull
    public volatile BreadcrumbSource breadcrumbSource = new DisabledBreadcrumbSource();
    @NonNull
    public final List<BreadcrumbHandler> breadcrumbHandlerList = new ArrayList<>();
}
