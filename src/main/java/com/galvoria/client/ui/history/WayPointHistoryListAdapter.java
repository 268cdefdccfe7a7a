package com.galvoria.client.ui.history;

import android.view.View;

import androidx.annotation.NonNull;

import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;

/** The waypoints of a past task; a waypoint's customer can be called from its row. */
public class WayPointHistoryListAdapter {
    public interface CustomerCallback {
        void onCallCustomer(@NonNull View view, @NonNull Task task, @NonNull Waypoint waypoint);
    }

    /** The task of the rows and where their calls go. */
    public static final class CustomerCallbackHolder {
        @NonNull
        public final WayPointHistoryListAdapter adapter;
        @NonNull
        public final Task task;

        public CustomerCallbackHolder(@NonNull WayPointHistoryListAdapter adapter, @NonNull Task task) {
            this.adapter = adapter;
            this.task = task;
        }
    }

    @NonNull
    public final CustomerCallback callback;
    @NonNull
    public final Object customerCallback;

    public WayPointHistoryListAdapter(@NonNull Task task, @NonNull CustomerCallback callback) {
        this.callback = callback;
        this.customerCallback = new CustomerCallbackHolder(this, task);
    }
}
