/*
 * Serves three callback roles over one stored target. As a removal listener it completes a
 * TaskCompletionSource with null, and as a token listener it forwards refreshed tokens to
 * FirebaseMessaging. As a continuation it turns a registration reply Bundle into a token string or
 * an IOException. Each listener role casts target to its own type, so the object must be built
 * with the matching constructor, while then reads only the task.
 */
package app.location.callbacks;

import android.os.Bundle;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

import messaging.RegistrationRpc;

public final class TokenCallback implements
        FusedLocationProviderClient.RemovalListener,
        FirebaseInstanceIdInternal.NewTokenListener,
        Continuation {

    public final Object target;

    public TokenCallback(TaskCompletionSource completionSource) {
        this.target = completionSource;
    }

    public TokenCallback(RegistrationRpc rpc) {
        this.target = rpc;
    }

    public TokenCallback(FirebaseMessaging service) {
        this.target = service;
    }

    @Override
    public void onRemoved() {
        ((TaskCompletionSource<?>) target).trySetResult(null);
    }

    @Override
    public void onNewToken(final String token) {
        ((FirebaseMessaging) target).invokeOnTokenRefresh(token);
    }

    @Override
    public Object then(final Task task) throws Exception {
        // getResult rethrows an IOException the task failed with, and a missing Bundle is then
        // reported as the service being unavailable.
        final Bundle result = ((Task<Bundle>) task).getResult(IOException.class);
        if (result == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        // Checked in order: a registration id wins, then an unregistered value, then any error;
        // e.g. error RST becomes INSTANCE_ID_RESET, and error X becomes an IOException with
        // message X.
        final String registrationId = result.getString("registration_id");
        if (registrationId != null) {
            return registrationId;
        }
        final String unregistered = result.getString("unregistered");
        if (unregistered != null) {
            return unregistered;
        }
        final String error = result.getString("error");
        if ("RST".equals(error)) {
            throw new IOException("INSTANCE_ID_RESET");
        }
        if (error != null) {
            throw new IOException(error);
        }
        // Reached only when the Bundle holds none of the three keys.
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

}
