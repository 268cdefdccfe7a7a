// Stand-in for Firebase Remote Config's ConfigFetchHandler: the fetch bookkeeping.
package com.google.firebase.remoteconfig.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

/**
 * Keeps the metadata client; FetchResponse pairs a fetch time with possibly null configs.
 */
public final class ConfigFetchHandler {
    @NonNull
    public final ConfigMetadataClient metadataClient;

    public ConfigFetchHandler(@NonNull ConfigMetadataClient metadataClient) {
        this.metadataClient = metadataClient;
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
