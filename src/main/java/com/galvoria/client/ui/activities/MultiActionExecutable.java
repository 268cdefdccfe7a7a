/*
 * Bundles five unrelated deferred actions behind one OnShiftExecutable; the constructor sets kind,
 * and target and argument are cast according to it. Kind 0 opens the cancel-task flow on the task
 * screen, and kind 1 installs an inventory replacer and shows the replace fragment. Kind 2
 * finishes inventory editing with a caller-supplied message. Kind 3 reports waypoint progress to a
 * listener, and kind 4 shows a waypoint's actions only while its host activity is in the
 * foreground and not finishing.
 */
package com.galvoria.client.ui.activities;

import androidx.fragment.app.FragmentTransaction;

import com.galvoria.client.ui.fragments.DismissTaskFragment;
import com.galvoria.client.ui.fragments.WayPointFragment;
import com.galvoria.client.ui.interfaces.OnShiftExecutable;
import com.galvoria.client.ui.inventory.replace.ReplaceInventoryFragment;

import cardactions.ResultHandler;

import evlaria.actions.ActionData;
import evlaria.content.inventory.InventoryReplacer;
import evlaria.util.event.EventObserver;

public final class MultiActionExecutable implements OnShiftExecutable {
    /**
     * Values 0 to 4 come from the five constructors; any value above 3 reaches the default branch,
     * which expects a WayPointFragment and an ActivityListener.
     */
    public final int kind;
    /**
     * The activity or fragment the action runs against; its type depends on kind.
     */
    public final Object target;
    /**
     * Second input, by kind: ActionData, InventoryReplacer, a String message, a waypoint
     * interaction listener, or an ActivityListener.
     */
    public final Object argument;

    public MultiActionExecutable(TaskActivity taskActivity, ActionData actionData) {
        this.kind = 0;
        this.target = taskActivity;
        this.argument = actionData;
    }

    public MultiActionExecutable(UpdateInventoryActivity updateInventoryActivity, InventoryReplacer inventoryReplacer) {
        this.kind = 1;
        this.target = updateInventoryActivity;
        this.argument = inventoryReplacer;
    }

    public MultiActionExecutable(UpdateInventoryActivity updateInventoryActivity, String message) {
        this.kind = 2;
        this.target = updateInventoryActivity;
        this.argument = message;
    }

    public MultiActionExecutable(WayPointFragment wayPointFragment, WayPointFragment.WayPointFragmentInteractionListener wayPointFragmentInteractionListener) {
        this.kind = 3;
        this.target = wayPointFragment;
        this.argument = wayPointFragmentInteractionListener;
    }

    public MultiActionExecutable(WayPointFragment wayPointFragment, ActivityListener activityListener) {
        this.kind = 4;
        this.target = wayPointFragment;
        this.argument = activityListener;
    }

    @Override // com.galvoria.client.ui.interfaces.OnShiftExecutable
    public final void execute() {
        switch (kind) {
            case 0:
                TaskActivity taskActivity = (TaskActivity) target;
                ActionData actionData = (ActionData) argument;
                // Order matters: the cancel flow's setup, then view-model init and observation, then
                // the fragment transaction.
                taskActivity.prepareCancelTask();
                taskActivity.cancelTaskViewModel.init(actionData).observe(taskActivity, new EventObserver<>(new ResultHandler(taskActivity)));
                FragmentTransaction beginTransaction = taskActivity.getSupportFragmentManager().beginTransaction();
                // Adding to the back stack lets Back pop the cancel fragment instead of leaving
                // the task screen.
                beginTransaction.addToBackStack(null);
                // The fragment is added to android.R.id.content, the window's root content view,
                // so it sits over the whole screen.
                beginTransaction.add(android.R.id.content, new DismissTaskFragment(), "cancelTask").commit();
                return;
            case 1:
                UpdateInventoryActivity updateInventoryActivity = (UpdateInventoryActivity) target;
                InventoryReplacer inventoryReplacer = (InventoryReplacer) argument;
                // The replacer is stored on the controller before the transaction is built, so the
                // controller already holds it when the fragment is added.
                updateInventoryActivity.replacerController.setReplacer(inventoryReplacer);
                FragmentTransaction beginTransaction2 = updateInventoryActivity.getSupportFragmentManager().beginTransaction();
                beginTransaction2.add(updateInventoryActivity.getMainContainerViewId(), new ReplaceInventoryFragment());
                // Naming the back stack entry "replace_item_fragment" allows it to be popped by
                // that name.
                beginTransaction2.addToBackStack("replace_item_fragment").commit();
                return;
            case 2:
                UpdateInventoryActivity updateInventoryActivity2 = (UpdateInventoryActivity) target;
                // This follows the same path as InventoryDoneClickListener, except that the caller
                // supplies the message passed to MultiStepResultCallback.
                updateInventoryActivity2.inventoryEditor.onDoneEditing(updateInventoryActivity2, new MultiStepResultCallback(updateInventoryActivity2, (String) argument));
                return;
            case 3:
                WayPointFragment wayPointFragment = (WayPointFragment) target;
                ((WayPointFragment.WayPointFragmentInteractionListener) argument).onWayPointProgress(wayPointFragment.way_point_id);
                return;
            default:
                WayPointFragment wayPointFragment2 = (WayPointFragment) target;
                ActivityListener activityListener = (ActivityListener) argument;
                // All three checks must hold, so an ActivityListener that is not a
                // ForegroundAwareActivity never shows the actions fragment.
                if (activityListener instanceof ForegroundAwareActivity
                        && ((ForegroundAwareActivity) activityListener).isInForeground()
                        && !activityListener.isFinishing()) {
                    wayPointFragment2.actionsDisplay.displayActionsFragment();
                }
                return;
        }
    }
}
