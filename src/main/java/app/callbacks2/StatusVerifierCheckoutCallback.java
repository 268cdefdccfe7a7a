/*
 * Handles the result of a task checkout run by the status verifier. It logs the result as a
 * non-fatal with a new stack trace. Then, only after a successful checkout in route mode with no
 * task still started, it asks the state manager to auto-start the next task.
 */
package app.callbacks2;

import com.galvoria.client.controllers.AppStatusVerifier;
import com.galvoria.client.controllers.actions.task.checkout.TaskCheckoutResult;

import evlaria.content.ResultCallback;
import evlaria.logging.BringgLog;

/**
 * Automatic start of the next task if possible
 */

public final class StatusVerifierCheckoutCallback implements ResultCallback {

    public final AppStatusVerifier verifier;

    public StatusVerifierCheckoutCallback(AppStatusVerifier verifier) {
        this.verifier = verifier;
    }

    @Override
    public void onResult(Object result) {
        TaskCheckoutResult checkoutResult = (TaskCheckoutResult) result;
        BringgLog.nonFatal("State Verifier", "State Verifier checked-out task, result=" + checkoutResult, new Throwable());

        //AutoStart next task if available..
        if (checkoutResult instanceof TaskCheckoutResult.Success && verifier.app.getConfig().isRouteMode()
                && !verifier.app.getContentManager().hasStartedTasks()) {
            verifier.app.getStateManager().autoStartNextTask(4);
        }
    }
}
