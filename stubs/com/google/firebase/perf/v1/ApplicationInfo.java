// Stand-in for Firebase Performance's ApplicationInfo message: the Firebase app id and the Android app's info
// sent with each metric.
package com.google.firebase.perf.v1;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ApplicationInfo {
    public final String googleAppId;
    @Nullable
    public final AndroidApplicationInfo androidAppInfo;

    private ApplicationInfo(Builder builder) {
        googleAppId = builder.googleAppId;
        androidAppInfo = builder.androidAppInfo == null ? null : builder.androidAppInfo.build();
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String googleAppId;
        private AndroidApplicationInfo.Builder androidAppInfo;

        public Builder setGoogleAppId(String googleAppId) {
            this.googleAppId = googleAppId;
            return this;
        }

        /**
         * Keeps the builder until build(); protobuf builds it at this call, so its later changes
         * are not taken.
         */
        public Builder setAndroidAppInfo(AndroidApplicationInfo.Builder androidAppInfo) {
            this.androidAppInfo = androidAppInfo;
            return this;
        }

        @NonNull
        public ApplicationInfo build() {
            return new ApplicationInfo(this);
        }
    }
}
