/*
 * The no-argument constructor builds the default executors, and the four-argument one takes any
 * executors the caller supplies. Each getter returns its field unchanged, so every caller shares
 * the same executor instances.
 */
package evlaria;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import evlaria.util.Executors;

import java.util.concurrent.Executor;

/**
 * The SDK's executors: the main thread, one disk thread (database and file work in order), a pool
 * for network calls and a pool sized to the processors for computation.
 */
public class SDKExecutors implements Executors {
    @NonNull
    public final Executor mainThread;
    @NonNull
    public final Executor disk;
    @NonNull
    public final Executor network;
    @NonNull
    public final Executor computation;

    public SDKExecutors() {
        // The single-thread disk executor runs work one task at a time in submission order, and
        // the network pool is fixed at three threads. Computation gets one thread per processor
        // but never fewer than two: 1 core gives 2 threads and 8 cores give 8.
        this(new MainThreadExecutor(),
                java.util.concurrent.Executors.newSingleThreadExecutor(),
                java.util.concurrent.Executors.newFixedThreadPool(3),
                java.util.concurrent.Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors())));
    }

    public SDKExecutors(@NonNull Executor mainThread, @NonNull Executor disk, @NonNull Executor network,
                        @NonNull Executor computation) {
        this.mainThread = mainThread;
        this.disk = disk;
        this.network = network;
        this.computation = computation;
    }

    @NonNull
    @Override
    public Executor mainThread() {
        return mainThread;
    }

    @NonNull
    @Override
    public Executor disk() {
        return disk;
    }

    @NonNull
    @Override
    public Executor network() {
        return network;
    }

    @NonNull
    public Executor computation() {
        return computation;
    }

    static class MainThreadExecutor implements Executor {
        /**
         * Bound to the main looper, so posted work runs on the main thread whatever thread calls
         * execute.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            // post always queues the command, even when execute is called on the main thread, so
            // it runs after the current message finishes.
            handler.post(command);
        }
    }
}
