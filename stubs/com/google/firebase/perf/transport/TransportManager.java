// Stand-in for Firebase Performance's TransportManager: sends metrics through the log transport at the rate
// limiter's rate; metrics logged before it is initialized wait in pendingEvents.
package com.google.firebase.perf.transport;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.datatransport.TransportFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.inject.Provider;
import com.google.firebase.perf.application.AppStateMonitor;
import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.v1.ApplicationInfo;
import com.google.firebase.perf.v1.PerfMetric;

import perf.EventRateLimiter;
import perf.LogTransport;
import perf.PendingEvent;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class TransportManager implements AppStateMonitor.AppStateCallback {
    public static final TransportManager instance = new TransportManager();

    public final ConcurrentLinkedQueue<PendingEvent> pendingEvents = new ConcurrentLinkedQueue<>();
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    @Nullable
    public FirebaseApp firebaseApp;
    @Nullable
    public Provider<TransportFactory> transportFactoryProvider;
    @Nullable
    public LogTransport logTransport;
    @NonNull
    public ExecutorService executorService = Executors.newSingleThreadExecutor();
    @Nullable
    public Context appContext;
    @Nullable
    public ConfigResolver configResolver;
    @Nullable
    public EventRateLimiter rateLimiter;
    @Nullable
    public AppStateMonitor appStateMonitor;
    @Nullable
    public ApplicationInfo.Builder applicationInfoBuilder;
    @Nullable
    public String packageName;
    public boolean foreground;

    @NonNull
    public static TransportManager getInstance() {
        return instance;
    }

    /** Logs the metric now, or keeps it until the manager is initialized. */
    public void log(@NonNull PerfMetric metric, int appState) {
        // This stub never sends the queued events; Firebase Performance's manager dispatches its
        // queue once initialized.
        if (!initialized.get()) {
            pendingEvents.add(new PendingEvent(metric, appState));
            return;
        }
        executorService.execute(() -> syncLog(metric, appState));
    }

    public void syncLog(@NonNull PerfMetric metric, int appState) {
        // Every metric meets the trace limiter here, with no application info added; Firebase
        // Performance picks the limiter by metric kind and adds that info.
        if (rateLimiter != null && !rateLimiter.traceLimiter.check()) {
            return;
        }
        if (logTransport != null) {
            logTransport.log(metric);
        }
    }

    @Override
    public void onUpdateAppState(int newState) {
        foreground = newState == AppStateMonitor.FOREGROUND;
        if (rateLimiter != null) {
            rateLimiter.traceLimiter.changeRate(foreground);
            rateLimiter.networkLimiter.changeRate(foreground);
        }
    }
}
