/*
 * Timer job that moves back to the activity's UI thread by posting a ShiftUiRunnable built from
 * this task each time it fires.
 */
package com.galvoria.client.ui.activities;

import app.runnables.ShiftUiRunnable;

import java.util.TimerTask;

public class UiThreadTimerTask extends TimerTask {
    public final ShiftAwareActivity activity;

    public UiThreadTimerTask(ShiftAwareActivity shiftAwareActivity) {
        this.activity = shiftAwareActivity;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new ShiftUiRunnable(this));
    }
}
