// Stand-in for Firebase Performance's BuildConfig: the SDK version reported with each application's info.
package com.google.firebase.perf;

public final class BuildConfig {
    public static final String FIREPERF_VERSION_NAME = "20.0.0";

    private BuildConfig() {
    }
}
