// Stand-in for Firebase Remote Config's ConfigCacheClient: one set of values (fetched, or activated) kept in
// memory.
package com.google.firebase.remoteconfig.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ConfigCacheClient {
    @Nullable
    private ConfigContainer container;

    @NonNull
    public synchronized Task<ConfigContainer> put(@NonNull ConfigContainer configContainer) {
        container = configContainer;
        return Tasks.forResult(configContainer);
    }

    @NonNull
    public synchronized Task<ConfigContainer> get() {
        return Tasks.forResult(container);
    }

    public synchronized void clear() {
        container = null;
    }
}
