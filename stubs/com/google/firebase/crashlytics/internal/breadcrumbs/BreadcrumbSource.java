// Stand-in for Firebase Crashlytics' BreadcrumbSource.
package com.google.firebase.crashlytics.internal.breadcrumbs;

import androidx.annotation.NonNull;

public interface BreadcrumbSource {
    void registerBreadcrumbHandler(@NonNull BreadcrumbHandler breadcrumbHandler);
}
