package app.adapters2;

import androidx.annotation.Nullable;
import androidx.browser.trusted.TrustedWebActivityServiceConnection;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection to a Trusted Web Activity service. Futures asked for before the service is
 * connected wait in pendingCompleters. state: 0 not yet connected, 1 connected, 2 disconnected,
 * 3 connection failed.
 */
public class ConnectionHolder {
    public int state;
    public final List<CallbackToFutureAdapter.Completer<TrustedWebActivityServiceConnection>> pendingCompleters = new ArrayList<>();
    @Nullable
    public TrustedWebActivityServiceConnection service;
    @Nullable
    public Exception connectionFailure;

}
