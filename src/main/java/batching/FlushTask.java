package batching;

import evlaria.util.BatchReporter;

import java.util.Timer;

/**
 * The delayed flush of a BatchReporter. The reporter's timer is done once this runs, so it is
 * let go and the next add schedules a new one.
 */
public final class FlushTask extends java.util.TimerTask {
    public final BatchReporter<?> reporter;

    public FlushTask(BatchReporter<?> reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        Timer timer = reporter.timer;
        reporter.timer = null;
        if (timer != null) {
            timer.cancel();
        }
        reporter.flush();
    }
}
