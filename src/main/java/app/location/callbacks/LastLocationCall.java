/*
 * A remote call that completes the caller's task with whatever the location client's zza method
 * returns. It holds no state, so the one shared instance can serve any number of calls.
 */
package app.location.callbacks;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.internal.location.zzay;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class LastLocationCall implements RemoteCall {

    public static final RemoteCall instance = new LastLocationCall();

    @Override
    public void accept(final Object service,final Object callback) throws RemoteException {
        // Both casts assume the arguments are exactly these types, and any other type throws
        // ClassCastException here.
        final zzay client = (zzay) service;
        final TaskCompletionSource completionSource = (TaskCompletionSource) callback;
        completionSource.setResult(client.zza());
    }

}
