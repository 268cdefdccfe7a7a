package com.galvoria.client.controllers.events.task.cancel;

import androidx.annotation.NonNull;

import java.util.Map;

/** Told of the tasks the server removed, by task id. */
public interface RemovedTasksController {

    void onTasksRemoved(@NonNull Map removedTasks);
}
