/*
 * Builds thread pools for the zam and zzkc interfaces and wraps them, so callers cannot resize or
 * reconfigure them.
 */
package app.util;

import com.google.android.gms.internal.base.zam;
import com.google.android.gms.internal.measurement.zzkc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPoolFactory implements zam, zzkc {
  public ThreadPoolFactory(int kind) {}

  @Override public ExecutorService zaa(int size, int priority) {
    // The size argument is not passed on: every pool from this overload has four threads and the
    // default thread factory.
    return zaa(4, Executors.defaultThreadFactory(), priority);
  }

  @Override public ExecutorService zaa(int size, ThreadFactory factory, int priority) {
    // Core and maximum size are equal and the queue is unbounded, so the pool never grows beyond
    // size threads and extra tasks wait in the queue.
    ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 60L,
            TimeUnit.SECONDS, new LinkedBlockingQueue(), factory);
    // With this set, idle threads exit after 60 seconds, so an unused pool ends up holding no
    // threads.
    executor.allowCoreThreadTimeOut(true);
    return Executors.unconfigurableExecutorService(executor);
  }

  @Override public ExecutorService zaa(ThreadFactory factory, int priority) {
    // Pools from this overload run tasks one at a time on a single thread.
    return zaa(1, factory, priority);
  }
}
