// Stand-in for Firebase Remote Config's component: the remote-config component of one app.
package com.google.firebase.remoteconfig;

import android.content.Context;

import androidx.annotation.NonNull;

public class RemoteConfigComponent {
    private final Context context;

    public RemoteConfigComponent(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public Context getContext() {
        return context;
    }
}
