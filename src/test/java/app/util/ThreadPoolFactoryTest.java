package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The Play services executor factory. */
public class ThreadPoolFactoryTest {
    @Test
    public void singleThreadPoolRunsOnTheFactoryThread() throws Exception {
        ExecutorService executor = new ThreadPoolFactory(0).zaa(r -> new Thread(r, "poolable"), 0);
        assertEquals("poolable", executor.submit(() -> Thread.currentThread().getName()).get(5, TimeUnit.SECONDS));
        assertTrue(!(executor instanceof ThreadPoolExecutor));
        executor.shutdown();
    }
}
