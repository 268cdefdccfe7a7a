/*
 * Performs one upload attempt for a transport context. First it cleans up the uploader's event
 * store inside the synchronization guard. Then, if a network is connected, it logs and updates
 * state; if not, it runs a reschedule critical section. A SynchronizationException from either
 * guarded step schedules the work again with the next attempt number, and the completion runnable
 * runs after every outcome.
 */
package app.callbacks;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;

public final class RetryUploadRunnable implements Runnable {

    public final Uploader uploader;
    public final TransportContext context;
    public final int attempt;

    public final Runnable completion;

    public RetryUploadRunnable(Uploader uploader, TransportContext context, int attempt, Runnable completion) {
        this.uploader = uploader;
        this.context = context;
        this.attempt = attempt;
        this.completion = completion;
    }

    @Override
    public final void run() {
        try {
            // Cleanup runs before the connectivity check, so it happens whether or not the upload
            // can go ahead.
            uploader.guard.runCriticalSection(new ForwardingCallback(uploader.eventStore));

            NetworkInfo networkInfo = ((ConnectivityManager)uploader.context.getSystemService("connectivity")).getActiveNetworkInfo();
            // Null network info means there is no active network, and it is handled the same way
            // as a disconnected one.
            if(networkInfo != null && networkInfo.isConnected()) {
                uploader.logAndUpdateState(context, attempt);
            } else {
                uploader.guard.runCriticalSection(new RescheduleCallback(uploader, context, attempt));
            }
        } catch (SynchronizationException ex) {
            // The retry uses attempt plus one, so a failed attempt 2 is scheduled as attempt 3.
            uploader.workScheduler.schedule(context, attempt + 1);
        } finally {
            // This runs in finally, so the caller is notified even when the guard throws.
            completion.run();
        }
    }
}
