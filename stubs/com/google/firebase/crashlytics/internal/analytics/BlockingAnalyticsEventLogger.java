// Stand-in for Firebase Crashlytics' BlockingAnalyticsEventLogger: logs an event and waits, up to the
// timeout, until analytics reports the app-exception event back.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.internal.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class BlockingAnalyticsEventLogger implements AnalyticsEventReceiver, AnalyticsEventLogger {
    private final CrashlyticsOriginAnalyticsEventLogger baseAnalyticsEventLogger;
    private final int timeout;
    private final TimeUnit timeUnit;
    private final Object latchLock = new Object();
    @Nullable
    private CountDownLatch eventLatch;

    public BlockingAnalyticsEventLogger(@NonNull CrashlyticsOriginAnalyticsEventLogger baseAnalyticsEventLogger,
            int timeout, @NonNull TimeUnit timeUnit) {
        this.baseAnalyticsEventLogger = baseAnalyticsEventLogger;
        this.timeout = timeout;
        this.timeUnit = timeUnit;
    }

    @Override
    public void logEvent(@NonNull String name, @Nullable Bundle params) {
        synchronized (latchLock) {
            Logger.getLogger().d("Logging event " + name + " to Firebase Analytics with params " + params);
            eventLatch = new CountDownLatch(1);
            baseAnalyticsEventLogger.logEvent(name, params);
            try {
                if (eventLatch.await(timeout, timeUnit)) {
                    Logger.getLogger().d("App exception callback received from Analytics listener.");
                } else {
                    Logger.getLogger().w("Timeout exceeded while awaiting app exception callback from Analytics listener.");
                }
            } catch (InterruptedException e) {
                Logger.getLogger().w("Interrupted while awaiting app exception callback from Analytics listener.");
            }
            eventLatch = null;
        }
    }

    @Override
    public void onEvent(@NonNull String name, @Nullable Bundle params) {
        CountDownLatch latch = eventLatch;
        if (latch != null && "_ae".equals(name)) {
            latch.countDown();
        }
    }
}
