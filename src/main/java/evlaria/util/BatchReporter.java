package evlaria.util;

import batching.FlushTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

//use BatchReporters to store entries and report them in bulk, either when the threshold is reached or after a delay
public class BatchReporter<TItem> {
    public final Reporter<TItem> reporter;
    public final int threshold;
    public final long delayMillis;
    public final List<TItem> pending = Collections.synchronizedList(new LinkedList<>());
    public Timer timer;
    
    public BatchReporter(int threshold, long delayMillis, Reporter<TItem> reporter) {
        this.threshold = threshold;
        this.delayMillis = delayMillis;
        this.reporter = reporter;
    }
    
    /**
     * Reports everything pending as one list. When nothing is pending, the reporter is never
     * called.
     */
    public final void flush() {
        if (pending.isEmpty()) {
            return;
        }
        // Copying before clearing gives the reporter its own list, so later adds go to pending
        // rather than into this batch; both under the list's lock, so no add falls between them.
        List<TItem> list;
        synchronized (pending) {
            list = new ArrayList<>(pending);
            pending.clear();
        }
        reporter.report(list);
    }
    
    public void add(TItem item) {
        pending.add(item);
        // With a threshold of 1 or less, every add reports at once.
        if (pending.size() >= threshold) {
            flush();
        } else {
            // Only the first add below the threshold schedules a FlushTask. Later adds rely on
            // that timer.
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new FlushTask(this), delayMillis);
            }
        }
    }
    
    public void cancelAndReport() {//cancel the (potential) timer and flush the content, don't wait for a new one
        flush();//first flush the content
        
        //cancel timer
        if (timer != null) {
            timer.cancel();//cancel the timer
            timer = null;
        }
    }
    
    public int size() {
        return pending.size();
    }
}
