// Stand-in for Firebase Performance's AndroidApplicationInfo message: the app's package, version and the
// Performance SDK version.
package com.google.firebase.perf.v1;

import androidx.annotation.NonNull;

public final class AndroidApplicationInfo {
    public final String packageName;
    public final String sdkVersion;
    public final String versionName;

    private AndroidApplicationInfo(Builder builder) {
        packageName = builder.packageName;
        sdkVersion = builder.sdkVersion;
        versionName = builder.versionName;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String packageName;
        private String sdkVersion;
        private String versionName;

        /**
         * Accepts null here, whereas protobuf-generated string setters throw NullPointerException
         * on a null value.
         */
        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        @NonNull
        public AndroidApplicationInfo build() {
            return new AndroidApplicationInfo(this);
        }
    }
}
