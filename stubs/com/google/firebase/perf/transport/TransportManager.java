// Stand-in for Firebase Performance's TransportManager: sends metrics through the log transport (h) at the
// limiter's rate (l); metrics logged before it is initialized (c) wait in b. Fields: d the Firebase app, g
// the transport factory, i its executor, j the app context, k the config, m the app-state monitor, n the
// application info, o_3 the package name, q whether the app is in the foreground, s the instance.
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
    public static final TransportManager s = new TransportManager();

    public final ConcurrentLinkedQueue<PendingEvent> b = new ConcurrentLinkedQueue<>();
    public final AtomicBoolean c = new AtomicBoolean(false);
    @Nullable
    public FirebaseApp d;
    @Nullable
    public Provider<TransportFactory> g;
    @Nullable
    public LogTransport h;
    @NonNull
    public ExecutorService i = Executors.newSingleThreadExecutor();
    @Nullable
    public Context j;
    @Nullable
    public ConfigResolver k;
    @Nullable
    public EventRateLimiter l;
    @Nullable
    public AppStateMonitor m;
    @Nullable
    public ApplicationInfo.Builder n;
    @Nullable
    public String o_3;
    public boolean q;

    @NonNull
    public static TransportManager getInstance() {
        return s;
    }

    /** Logs the metric now, or keeps it until the manager is initialized. */
    public void log(@NonNull PerfMetric metric, int appState) {
        if (!c.get()) {
            b.add(new PendingEvent(metric, appState));
            return;
        }
        i.execute(() -> syncLog(metric, appState));
    }

    public void syncLog(@NonNull PerfMetric metric, int appState) {
        if (l != null && !l.traceLimiter.check()) {
            return;
        }
        if (h != null) {
            h.log(metric);
        }
    }

    @Override
    public void onUpdateAppState(int newState) {
        q = newState == AppStateMonitor.FOREGROUND;
        if (l != null) {
            l.traceLimiter.changeRate(q);
            l.networkLimiter.changeRate(q);
        }
    }
}
