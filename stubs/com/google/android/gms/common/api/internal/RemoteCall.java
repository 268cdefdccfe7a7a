// Stand-in for Play services' RemoteCall: one call made on a client's service, completing the given callback.
package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

public interface RemoteCall<T, U> {
    void accept(T service, U callback) throws RemoteException;
}
