// Stand-in for Firebase Performance's AppStateMonitor (com.google.firebase:firebase-perf, not served): tells its
// callbacks whether the app is in the foreground; callbacks are held weakly.
package com.google.firebase.perf.application;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppStateMonitor {
    public static final int FOREGROUND = 1;
    public static final int BACKGROUND = 2;

    public interface AppStateCallback {
        void onUpdateAppState(int newState);
    }

    private static volatile AppStateMonitor instance;
    private final List<WeakReference<AppStateCallback>> callbacks = new CopyOnWriteArrayList<>();
    private int appState = BACKGROUND;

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

    public void registerForAppState(@NonNull WeakReference<AppStateCallback> callback) {
        callbacks.add(callback);
    }

    public int getAppState() {
        return appState;
    }

    public void updateAppState(int newState) {
        appState = newState;
        for (WeakReference<AppStateCallback> reference : callbacks) {
            AppStateCallback callback = reference.get();
            if (callback == null) {
                callbacks.remove(reference);
            } else {
                callback.onUpdateAppState(newState);
            }
        }
    }
}
