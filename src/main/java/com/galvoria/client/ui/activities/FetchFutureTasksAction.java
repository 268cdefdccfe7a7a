/*
 * Deferred action that turns on the future tasks screen's progress indicator and then asks the
 * task fetcher for future tasks, passing the activity itself as the receiver.
 */
package com.galvoria.client.ui.activities;

import com.galvoria.client.ui.interfaces.OnShiftExecutable;

public final class FetchFutureTasksAction implements OnShiftExecutable {
    public final FutureTasksActivity activity;

    public FetchFutureTasksAction(FutureTasksActivity futureTasksActivity) {
        this.activity = futureTasksActivity;
    }

    @Override
    public final void execute() {
        activity.showProgress(true);
        activity.getApp().getSDKClientInstance().getTaskFetcher().getFutureTasks(activity);
    }
}
