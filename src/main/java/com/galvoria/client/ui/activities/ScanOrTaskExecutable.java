/*
 * Deferred action with three cases chosen by kind. Kind 0 finishes inventory editing on the task
 * screen with a ClusterCheckoutCallback for the task and waypoint. Kind 1 opens inventory editing
 * for that task and waypoint. Kind 2 submits scan data to the scan supervisor for the scan
 * screen's task and waypoint. firstArgument and secondArgument are cast differently for each kind.
 */
package com.galvoria.client.ui.activities;

import com.galvoria.client.ui.interfaces.OnShiftExecutable;

import evlaria.controllers.scan.ScanCallback;
import evlaria.models.scan.ScanData;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;

public final class ScanOrTaskExecutable implements OnShiftExecutable {
    public final int kind;
    public final Object target;
    public final Object firstArgument;
    public final Object secondArgument;

    public ScanOrTaskExecutable(ScanActivity scanActivity, ScanData scanData, ScanCallback scanCallback) {
        // The scan constructor always sets kind 2. The task constructor takes kind from the
        // caller, which must pass 0 or 1, because any other value reaches the branch that casts
        // target to ScanActivity.
        this.kind = 2;
        this.target = scanActivity;
        this.firstArgument = scanData;
        this.secondArgument = scanCallback;
    }

    public ScanOrTaskExecutable(TaskActivity taskActivity, Task task, Waypoint waypoint, int kind) {
        this.kind = kind;
        this.target = taskActivity;
        this.firstArgument = task;
        this.secondArgument = waypoint;
    }

    @Override
    public final void execute() {
        switch (kind) {
            case 0:
                TaskActivity taskActivity = (TaskActivity) target;
                Task task = (Task) firstArgument;
                Waypoint waypoint = (Waypoint) secondArgument;
                taskActivity.inventoryEditor.onDoneEditing(taskActivity, new ClusterCheckoutCallback(taskActivity, task, waypoint));
                return;
            case 1:
                TaskActivity taskActivity2 = (TaskActivity) target;
                Task task2 = (Task) firstArgument;
                Waypoint waypoint2 = (Waypoint) secondArgument;
                taskActivity2.openEditInventory(task2, waypoint2);
                return;
            default:
                ScanActivity scanActivity = (ScanActivity) target;
                ScanData scanData = (ScanData) firstArgument;
                ScanCallback scanCallback = (ScanCallback) secondArgument;
                // The task and waypoint ids come from the scan activity's own fields, not from
                // scanData.
                scanActivity.getApp().getSDKClientInstance().getScanSupervisor().scan(scanActivity.task_id, scanActivity.way_point_id, scanData, scanCallback);
                return;
        }
    }
}
