package evlaria.util;

import java.util.concurrent.Executor;

/** The SDK's threads: the main thread, one disk thread and the network threads. */
public interface Executors {
    Executor mainThread();

    Executor disk();

    Executor network();
}
