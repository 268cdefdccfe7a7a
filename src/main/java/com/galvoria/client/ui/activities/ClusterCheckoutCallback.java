/*
 * Handles two kinds of result for a task activity, and the kind is chosen only by the order of the
 * constructor arguments. Kind 0 interprets the outcome of finishing a cluster pickup checkout. It
 * checks the cases in a fixed order (success, not sent, partially collected package, unapproved
 * inventory, remaining actions) and sends the driver to a retry on shift, to the inventory editor
 * or to a mandatory-actions dialog. Kind 1 receives the actions available at a waypoint: a single
 * promptless action runs at once, and any other non-empty list is shown to the driver.
 */
package com.galvoria.client.ui.activities;

import com.galvoria.client.R;
import com.galvoria.client.ui.adapters.inventory.InventoryEditingResult;

import evlaria.content.ResultCallback;
import evlaria.logging.BringgLog;
import evlaria.models.configuration.InventoryActionItem;
import evlaria.models.configuration.TaskAction;
import evlaria.models.configuration.TaskActionItem;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class ClusterCheckoutCallback implements ResultCallback {

    public final int kind;

    public final TaskActivity activity;

    public final Task task;

    public final Waypoint waypoint;

    /**
     * Argument order activity, task, waypoint selects kind 0, the checkout result handler.
     */
    public ClusterCheckoutCallback(TaskActivity activity, Task task, Waypoint waypoint) {
        kind = 0;
        this.activity = activity;
        this.task = task;
        this.waypoint = waypoint;
    }

    /**
     * Argument order activity, waypoint, task selects kind 1, the waypoint actions handler. Both
     * constructors store the same fields; only kind differs.
     */
    public ClusterCheckoutCallback(TaskActivity activity, Waypoint waypoint, Task task) {
        kind = 1;
        this.activity = activity;
        this.waypoint = waypoint;
        this.task = task;
    }

    @Override
    public void onResult(Object object) {
        switch (kind) {
            case 0: {
                InventoryEditingResult result = (InventoryEditingResult) object;
                // A successful checkout is only logged; no screen changes.
                if (result.success()) {
                    BringgLog.info("TaskActivity", "checking out cluster, finish pickup result=" + result);
                    return;
                }
                BringgLog.error("TaskActivity", "cluster checkout error, result=" + result);
                // A result that was never sent is retried with the same task and waypoint,
                // deferred through doWhenOnShift.
                if (result.getResultCode() == InventoryEditingResult.RESULT_NOT_SENT) {
                    activity.doWhenOnShift(new ScanOrTaskExecutable(activity, task, waypoint, 1));
                    return;
                }
                Map partialPackage = result.getPartialPackage();
                // Partially collected items send the driver straight to the inventory editor after
                // any open error dialog is closed. This check runs before unapproved inventory and
                // remaining actions are looked at.
                if (!partialPackage.isEmpty()) {
                    BringgLog.error("TaskActivity",
                            "cluster checkout error, partial waypoint items collected, partialPackageMap="
                                    + partialPackage);
                    activity.errorDialogManager.dismissErrorDialog(activity.getSupportFragmentManager());
                    activity.openEditInventory(task, waypoint);
                    return;
                }
                List<InventoryActionItem> remainingActions = result.getRemainingActions();
                // Remaining actions are checked only when no inventory awaits approval. Any
                // unapproved inventory skips to the edit-inventory step at the end.
                if (result.getUnApprovedInventory().isEmpty()) {
                    // true only when there are remaining actions and all of them are scan or edit inventory
                    boolean onlyScanOrEditInventory = false;
                    // An empty list leaves the flag false. That path then finds no actions to show
                    // and ends in the non-fatal log.
                    if (!remainingActions.isEmpty()) {
                        onlyScanOrEditInventory = true;
                        for (TaskActionItem item : remainingActions) {
                            if (TaskAction.TAKE_SCAN != item.getTaskAction()
                                    && TaskAction.EDIT_INVENTORY != item.getTaskAction()) {
                                onlyScanOrEditInventory = false;
                                break;
                            }
                        }
                    }
                    // Example: remaining actions [TAKE_SCAN, EDIT_INVENTORY] keep the flag true
                    // and fall through to the editor. [TAKE_SCAN, any other action] set it false
                    // and open the mandatory-actions dialog.
                    if (!onlyScanOrEditInventory) {
                        if (!remainingActions.isEmpty()) {
                            BringgLog.info("TaskActivity",
                                    "cluster checkout showing mandatory actions for finish pickup result=" + result);
                            // The pending-action callback reuses the activity's
                            // checkoutCallbackId, so the dialog's outcome feeds back into the same
                            // checkout flow.
                            activity.showActionsDialog(R.string.error_mandatory_actions_not_taken_dialog,
                                    remainingActions, waypoint, false,
                                    activity.createPendingActionCallbackForCheckoutAction(null,
                                            activity.checkoutCallbackId, true));
                            activity.errorDialogManager.dismissErrorDialog(activity.getSupportFragmentManager());
                            return;
                        }
                        // Reached only when nothing is unapproved and no actions remain. It is
                        // logged as non-fatal with a fresh Throwable to capture a stack trace, and
                        // the UI stays as it is.
                        BringgLog.nonFatal("TaskActivity",
                                "not handled error checking out cluster, finish pickup result=" + result,
                                new Throwable());
                        return;
                    }
                }
                BringgLog.info("TaskActivity",
                        "cluster checkout showing edit inventory for finish pickup result=" + result);
                activity.errorDialogManager.dismissErrorDialog(activity.getSupportFragmentManager());
                activity.openEditInventory(task, waypoint);
                return;
            }
            default: {
                // An empty collection does nothing.
                Collection collection = (Collection) object;
                if (!collection.isEmpty()) {
                    // A single action whose type can start without a prompt is executed at once,
                    // with a copy of the collection as its action list. Every other case,
                    // including one action that needs a prompt, shows the waypoint's action list.
                    if (collection.size() == 1) {
                        TaskActionItem item = (TaskActionItem) collection.iterator().next();
                        if (item.getTaskAction().canStartWithoutPrompt()) {
                            activity.executeTaskAction(waypoint, false, new TaskActionItemCallback(activity, item),
                                    new ArrayList<>(collection), item, task, false);
                            return;
                        }
                    }
                    activity.showWaypointActions(waypoint, collection);
                }
                return;
            }
        }
    }
}
