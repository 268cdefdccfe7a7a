package com.galvoria.client.ui.actions;

import androidx.annotation.Nullable;

import evlaria.models.configuration.TaskActionItem;

/**
 * Waits for one waypoint action to be done; the screen that runs the action calls
 * {@link #onActionDone()} when it is.
 */
public abstract class OnActionDoneCallback {
    @Nullable
    public final TaskActionItem taskActionItem;

    public OnActionDoneCallback(@Nullable TaskActionItem taskActionItem) {
        this.taskActionItem = taskActionItem;
    }

    public abstract void onActionDone();
}
