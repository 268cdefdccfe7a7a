package com.galvoria.client.controllers;

import androidx.annotation.NonNull;

import evlaria.models.tasks.Task;

/**
 * Told when the task content manager adds or removes a task or rebuilds its clusters.
 */
public interface TaskStatusCallback {
    void onTaskAdded(@NonNull Task task);

    void onTaskRemoved(long taskId);

    void onTaskListUpdated();
}
