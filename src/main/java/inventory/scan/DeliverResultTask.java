/*
 * A Runnable that hands one captured scan result to one captured callback when run, so the
 * delivery can be posted to whatever thread or executor the caller chooses.
 */
package inventory.scan;

import evlaria.content.ResultCallback;
import evlaria.driver.model.result.FloatingInventoryScanResult;

public final class DeliverResultTask implements Runnable {
    public final ResultCallback callback;
    public final FloatingInventoryScanResult result;
    @Override
    public final void run() {
        this.callback.onResult(this.result);
    }

    public DeliverResultTask(final ResultCallback callback, final FloatingInventoryScanResult result) {
        this.callback = callback;
        this.result = result;
    }
}
