// Stand-in for Google datatransport's EventInternal: one event as the runtime stores and sends it.
package com.google.android.datatransport.runtime;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Two events with equal values are not equal here, unlike the library's AutoValue-generated class,
 * which compares by value. The builder also has no addMetadata, so every event's metadata is
 * empty.
 */
public final class EventInternal {
    private final String transportName;
    private final Integer code;
    private final EncodedPayload encodedPayload;
    private final long eventMillis;
    private final long uptimeMillis;
    private final Map<String, String> metadata;

    private EventInternal(Builder builder) {
        this.transportName = builder.transportName;
        this.code = builder.code;
        this.encodedPayload = builder.encodedPayload;
        this.eventMillis = builder.eventMillis;
        this.uptimeMillis = builder.uptimeMillis;
        this.metadata = Collections.unmodifiableMap(new HashMap<>(builder.metadata));
    }

    @NonNull
    public String getTransportName() {
        return transportName;
    }

    @Nullable
    public Integer getCode() {
        return code;
    }

    @NonNull
    public EncodedPayload getEncodedPayload() {
        return encodedPayload;
    }

    public long getEventMillis() {
        return eventMillis;
    }

    public long getUptimeMillis() {
        return uptimeMillis;
    }

    @NonNull
    public Map<String, String> getMetadata() {
        return metadata;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String transportName;
        private Integer code;
        private EncodedPayload encodedPayload;
        private Long eventMillis;
        private Long uptimeMillis;
        private final Map<String, String> metadata = new HashMap<>();

        public Builder setTransportName(String transportName) {
            this.transportName = transportName;
            return this;
        }

        public Builder setCode(Integer code) {
            this.code = code;
            return this;
        }

        public Builder setEncodedPayload(EncodedPayload encodedPayload) {
            this.encodedPayload = encodedPayload;
            return this;
        }

        public Builder setEventMillis(long eventMillis) {
            this.eventMillis = eventMillis;
            return this;
        }

        public Builder setUptimeMillis(long uptimeMillis) {
            this.uptimeMillis = uptimeMillis;
            return this;
        }

        public EventInternal build() {
            if (transportName == null || encodedPayload == null || eventMillis == null || uptimeMillis == null) {
                throw new IllegalStateException(
                        "Missing required properties: transportName, encodedPayload, eventMillis, uptimeMillis");
            }
            return new EventInternal(this);
        }
    }
}
