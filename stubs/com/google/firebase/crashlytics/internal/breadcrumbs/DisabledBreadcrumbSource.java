// Stand-in for Firebase Crashlytics' DisabledBreadcrumbSource: the source while analytics is not available;
// it sends no breadcrumbs.
package com.google.firebase.crashlytics.internal.breadcrumbs;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.internal.Logger;

public final class DisabledBreadcrumbSource implements BreadcrumbSource {
    @Override
    public void registerBreadcrumbHandler(@NonNull BreadcrumbHandler breadcrumbHandler) {
        Logger.getLogger().d("Could not register handler for breadcrumbs events.");
    }
}
