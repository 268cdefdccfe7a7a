/*
 * Defers starting a task to WayPointFragment's next-waypoint step. The activity, task and result
 * callback captured at construction go unchanged to TaskActivity.tryStartTask when onNext fires.
 */
package com.galvoria.client.ui.activities;

import com.galvoria.client.ui.fragments.WayPointFragment;

import evlaria.content.ResultCallback;
import evlaria.models.tasks.Task;

public class StartTaskNextWayPointCallback extends WayPointFragment.NextWayPointActionCallback {
    public final TaskActivity activity;
    public final Task task;
    public final ResultCallback callback;

    public StartTaskNextWayPointCallback(TaskActivity activity, Task task, ResultCallback callback) {
        this.activity = activity;
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void onNext() {
        activity.tryStartTask(task, callback);
    }
}
