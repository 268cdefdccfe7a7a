/*
 * Checks that zaa with a 0 argument returns an executor that runs tasks on threads from the given
 * factory and is not a ThreadPoolExecutor.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.*;

import org.junit.*;

public class ThreadPoolFactoryTest {
    @Test
    public void singleThreadPoolRunsOnTheFactoryThread() throws Exception {
        ExecutorService executor = new ThreadPoolFactory(0).zaa(r -> new Thread(r, "poolable"), 0);
        assertEquals("poolable", executor.submit(() -> Thread.currentThread().getName()).get(5, TimeUnit.SECONDS));
        assertTrue(!(executor instanceof ThreadPoolExecutor));
        executor.shutdown();
    }
}
