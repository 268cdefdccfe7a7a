/*
 * Tests BatchReporter built with a threshold of three items, a delay argument of 50 and a report
 * list. A full batch is reported at once, and a smaller one once the delay passes. cancelAndReport
 * flushes at once without stopping later reports. The 150 ms sleeps leave each delay time to pass.
 */
package evlaria.util;

import static org.junit.Assert.*;

import java.util.*;
import java.util.concurrent.*;

import org.junit.*;

public class BatchReporterTest {

    final List<List<String>> reports = new CopyOnWriteArrayList<>();
    final BatchReporter<String> reporter = new BatchReporter<>(3, 50, reports::add);

    @Test
    public void reportsAtTheThresholdAndAfterEachDelay() throws Exception {
        reporter.add("a");
        reporter.add("b");
        reporter.add("c");
        // The third add meets the threshold, so this report needs no wait.
        assertEquals(List.of("a", "b", "c"), reports.get(0));
        Thread.sleep(150);
        reporter.add("d");
        Thread.sleep(150);
        assertEquals(List.of("d"), reports.get(1));
        reporter.add("e");
        Thread.sleep(150);
        assertEquals(List.of("e"), reports.get(2));
    }

    @Test
    public void cancelAndReportFlushesAndLaterAddsAreStillReported() throws Exception {
        reporter.add("a");
        reporter.cancelAndReport();
        assertEquals(List.of("a"), reports.get(0));
        reporter.add("b");
        Thread.sleep(150);
        assertEquals(2, reports.size());
        assertEquals(0, reporter.size());
    }
}
