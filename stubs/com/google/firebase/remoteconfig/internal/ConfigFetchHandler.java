// Stand-in for Firebase Remote Config's ConfigFetchHandler: the fetch bookkeeping (h) and the backoff steps
// (j) of throttled fetches.
package com.google.firebase.remoteconfig.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

public final class ConfigFetchHandler {
    /** Minutes to wait after 1, 2, ... throttled fetches in a row. */
    public static final int[] j = {2, 4, 8, 16, 32, 64, 128, 256};

    @NonNull
    public final ConfigMetadataClient h;

    public ConfigFetchHandler(@NonNull ConfigMetadataClient metadataClient) {
        this.h = metadataClient;
    }

    public static final class FetchResponse {
        private final Date fetchTime;
        @Nullable
        private final ConfigContainer fetchedConfigs;

        public FetchResponse(@NonNull Date fetchTime, @Nullable ConfigContainer fetchedConfigs) {
            this.fetchTime = fetchTime;
            this.fetchedConfigs = fetchedConfigs;
        }

        @NonNull
        public Date getFetchTime() {
            return fetchTime;
        }
    }
}
