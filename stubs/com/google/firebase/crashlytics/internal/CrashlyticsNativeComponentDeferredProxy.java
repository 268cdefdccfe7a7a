// Stand-in for Firebase Crashlytics' CrashlyticsNativeComponentDeferredProxy: holds the NDK component once it
// is available.
package com.google.firebase.crashlytics.internal;

import java.util.concurrent.atomic.AtomicReference;

public final class CrashlyticsNativeComponentDeferredProxy {
    /** The component, null until available. */
    public final AtomicReference<CrashlyticsNativeComponent> availableNativeComponent = new AtomicReference<>(null);
}
