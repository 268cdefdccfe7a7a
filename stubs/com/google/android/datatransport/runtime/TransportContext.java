// Stand-in for Google datatransport's TransportContext: the backend, priority and extras that a group of
// events is sent under.
package com.google.android.datatransport.runtime;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.datatransport.Priority;

/**
 * Contexts compare by identity here, unlike the library's AutoValue class, which compares backend
 * name, extras and priority by value.
 */
public final class TransportContext {
    private final String backendName;
    private final byte[] extras;
    private final Priority priority;

    private TransportContext(String backendName, byte[] extras, Priority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    @NonNull
    public String getBackendName() {
        return backendName;
    }

    @Nullable
    public byte[] getExtras() {
        return extras;
    }

    @NonNull
    public Priority getPriority() {
        return priority;
    }

    @NonNull
    public static Builder builder() {
        return new Builder().setPriority(Priority.DEFAULT);
    }

    public static final class Builder {
        private String backendName;
        private byte[] extras;
        private Priority priority;

        public Builder setBackendName(String backendName) {
            this.backendName = backendName;
            return this;
        }

        public Builder setExtras(@Nullable byte[] extras) {
            this.extras = extras;
            return this;
        }

        public Builder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public TransportContext build() {
            if (backendName == null || priority == null) {
                throw new IllegalStateException("Missing required properties: backendName, priority");
            }
            return new TransportContext(backendName, extras, priority);
        }
    }
}
