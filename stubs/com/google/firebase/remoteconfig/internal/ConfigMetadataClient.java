// Stand-in for Firebase Remote Config's ConfigMetadataClient: the fetch bookkeeping kept in
// SharedPreferences, written under lock b.
package com.google.firebase.remoteconfig.internal;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public final class ConfigMetadataClient {
    @NonNull
    public final SharedPreferences a;
    @NonNull
    public final Object b = new Object();

    public ConfigMetadataClient(@NonNull SharedPreferences metadata) {
        this.a = metadata;
    }
}
