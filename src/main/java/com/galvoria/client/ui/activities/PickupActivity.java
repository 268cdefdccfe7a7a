package com.galvoria.client.ui.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;

import evlaria.driver.model.result.ClusterActionResult;

/** Picks up a cluster: its tasks' waypoints are checked out together, then the screen closes. */
public class PickupActivity extends CustomBarActivity {
    public static final String EXTRA_PARAM_TASK_ID = "task_id";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long clusterTaskId = getIntent().getLongExtra(EXTRA_PARAM_TASK_ID, 0);
        ActivityResultCallback callback = new ActivityResultCallback(this);
        getApp().getSDKClientInstance().getClusterActions().checkOutCluster(clusterTaskId, tasks -> callback.onResult(
                tasks.isEmpty() ? new ClusterActionResult.Failure(clusterTaskId) : new ClusterActionResult.Success(tasks)));
    }
}
