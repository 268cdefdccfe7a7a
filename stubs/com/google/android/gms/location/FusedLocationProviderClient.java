// Stand-in for Play services location's FusedLocationProviderClient: its calls go to zzay, which hands them
// on to Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import app.location.callbacks.LastLocationCall;
import app.location.callbacks.RequestUpdatesCall;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.internal.location.zzay;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    /** Told when the service is done with a listener. */
    public interface RemovalListener {
        void onRemoved();
    }

    /** Whether a listener is still active. */
    public static final class ActiveFlag {
        public boolean active = true;
    }

    /** Completes the caller's task when the service has answered. */
    public static final class ResultHolder {
        private final TaskCompletionSource<Void> completionSource;

        public ResultHolder(TaskCompletionSource<Void> completionSource) {
            this.completionSource = completionSource;
        }

        public void setResult() {
            completionSource.trySetResult(null);
        }
    }

    private final zzay service;

    public FusedLocationProviderClient(@NonNull Context context) {
        this.service = new zzay(context);
    }

    @NonNull
    public Task<Location> getLastLocation() {
        return call(LastLocationCall.instance);
    }

    @NonNull
    public Task<Void> flushLocations() {
        return call(RequestUpdatesCall.instance);
    }

    /** Without the location permission this throws SecurityException, as Android's LocationManager does. */
    @NonNull
    public Task<Void> requestLocationUpdates(@NonNull LocationRequest request, @NonNull LocationCallback callback,
                                             @NonNull Looper looper) {
        service.zza(request, callback, looper);
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> removeLocationUpdates(@NonNull LocationCallback callback) {
        service.zzb(callback);
        return Tasks.forResult(null);
    }

    @SuppressWarnings("unchecked")
    private <T> Task<T> call(RemoteCall call) {
        TaskCompletionSource<T> completionSource = new TaskCompletionSource<>();
        try {
            call.accept(service, completionSource);
        } catch (RemoteException | RuntimeException e) {
            completionSource.trySetException(e);
        }
        return completionSource.getTask();
    }
}
