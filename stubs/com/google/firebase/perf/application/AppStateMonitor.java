// Stand-in for Firebase Performance's AppStateMonitor: keeps the callbacks to tell whether the app is in the
// foreground, held weakly.
package com.google.firebase.perf.application;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppStateMonitor {
    public static final int FOREGROUND = 1;

    public interface AppStateCallback {
        void onUpdateAppState(int newState);
    }

    private static volatile AppStateMonitor instance;
    private final List<WeakReference<AppStateCallback>> callbacks = new CopyOnWriteArrayList<>();

    @NonNull
    public static AppStateMonitor getInstance() {
        if (instance == null) {
            synchronized (AppStateMonitor.class) {
                if (instance == null) {
                    instance = new AppStateMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * This stub only stores the callback and never calls it, unlike Firebase Performance, which
     * reports foreground changes.
     */
    public void registerForAppState(@NonNull WeakReference<AppStateCallback> callback) {
        callbacks.add(callback);
    }
}
