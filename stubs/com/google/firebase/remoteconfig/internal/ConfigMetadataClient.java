// Stand-in for Firebase Remote Config's ConfigMetadataClient: the fetch bookkeeping kept in
// SharedPreferences, written under its lock.
package com.google.firebase.remoteconfig.internal;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public final class ConfigMetadataClient {
    @NonNull
    public final SharedPreferences metadata;
    @NonNull
    public final Object metadataLock = new Object();

    public ConfigMetadataClient(@NonNull SharedPreferences metadata) {
        this.metadata = metadata;
    }
}
