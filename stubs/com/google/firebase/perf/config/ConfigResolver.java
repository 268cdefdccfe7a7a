// Stand-in for Firebase Performance's ConfigResolver: the settings Performance reads; here the log source its
// events are sent under, cached once read.
package com.google.firebase.perf.config;

import androidx.annotation.NonNull;

public class ConfigResolver {
    public static final String DEFAULT_LOG_SOURCE_NAME = "FIREPERF";

    private static volatile ConfigResolver instance;
    private volatile String logSourceName;

    @NonNull
    public static synchronized ConfigResolver getInstance() {
        if (instance == null) {
            instance = new ConfigResolver();
        }
        return instance;
    }

    @NonNull
    public String getAndCacheLogSourceName() {
        if (logSourceName == null) {
            logSourceName = DEFAULT_LOG_SOURCE_NAME;
        }
        return logSourceName;
    }
}
