// Stand-in for Firebase Crashlytics' BreadcrumbAnalyticsEventReceiver: turns each analytics event into a
// breadcrumb for the registered handler.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;

import org.json.JSONException;
import org.json.JSONObject;

public final class BreadcrumbAnalyticsEventReceiver implements AnalyticsEventReceiver, BreadcrumbSource {
    @Nullable
    private BreadcrumbHandler breadcrumbHandler;

    @Override
    public void registerBreadcrumbHandler(@NonNull BreadcrumbHandler breadcrumbHandler) {
        this.breadcrumbHandler = breadcrumbHandler;
    }

    @Override
    public void onEvent(@NonNull String name, @Nullable Bundle params) {
        BreadcrumbHandler handler = breadcrumbHandler;
        if (handler == null) {
            return;
        }
        // A JSON failure is dropped silently here; the library's receiver logs a warning for it.
        try {
            JSONObject parameters = new JSONObject();
            if (params != null) {
                for (String key : params.keySet()) {
                    parameters.put(key, params.get(key));
                }
            }
            handler.handleBreadcrumb("$A$:" + new JSONObject().put("name", name).put("parameters", parameters));
        } catch (JSONException e) {
            // an event that cannot be written as JSON leaves no breadcrumb
        }
    }
}
