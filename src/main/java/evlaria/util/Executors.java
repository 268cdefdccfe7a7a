package evlaria.util;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/** The executors the SDK runs its work on. */
public interface Executors {
    @NonNull
    Executor mainThread();

    @NonNull
    Executor disk();

    @NonNull
    Executor network();

    @NonNull
    Executor computation();
}
