/*
 * A stateless remote call that asks the location client for updates, passing along the caller's
 * task completion source wrapped in a ResultHolder. The task is not completed here; its result is
 * handed to that holder.
 */
package app.location.callbacks;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.internal.location.zzay;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class RequestUpdatesCall implements RemoteCall {

    public static final RemoteCall instance = new RequestUpdatesCall();

    @Override
    public void accept(final Object service, final Object callback) throws RemoteException {
        final zzay client = (zzay) service;
        final FusedLocationProviderClient.ResultHolder resultHolder = new FusedLocationProviderClient.ResultHolder((TaskCompletionSource) callback);
        client.zza(resultHolder);
    }

}
