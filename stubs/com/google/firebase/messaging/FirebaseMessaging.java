// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: keeps the token that Instance ID hands on to it.
package com.google.firebase.messaging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.location.callbacks.TokenCallback;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

public class FirebaseMessaging {
    @Nullable
    private volatile String token;

    public FirebaseMessaging(@Nullable FirebaseInstanceIdInternal instanceId) {
        if (instanceId != null) {
            instanceId.addNewTokenListener(new TokenCallback(this));
        }
    }

    /** The token Instance ID gave last, null before the first. */
    @NonNull
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }

    /** A new token from Instance ID. */
    public void invokeOnTokenRefresh(@NonNull String newToken) {
        token = newToken;
    }
}
