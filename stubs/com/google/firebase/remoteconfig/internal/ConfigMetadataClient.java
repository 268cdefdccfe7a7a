// Stand-in for Firebase Remote Config's ConfigMetadataClient: the fetch bookkeeping kept in
// SharedPreferences, written under lock b.
package com.google.firebase.remoteconfig.internal;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo;

public final class ConfigMetadataClient {
    @NonNull
    public final SharedPreferences a;
    @NonNull
    public final Object b = new Object();

    public ConfigMetadataClient(@NonNull SharedPreferences metadata) {
        this.a = metadata;
    }

    @NonNull
    public FirebaseRemoteConfigInfo getInfo() {
        synchronized (b) {
            return new FirebaseRemoteConfigInfo(a.getInt("last_fetch_status", 0),
                    a.getLong("last_fetch_time_in_millis", -1L));
        }
    }
}
