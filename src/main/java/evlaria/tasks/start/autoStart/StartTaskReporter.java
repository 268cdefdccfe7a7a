package evlaria.tasks.start.autoStart;

import androidx.annotation.NonNull;

import evlaria.models.tasks.Task;

/** Reports to the server a task started by the SDK rather than by the driver. */
public interface StartTaskReporter {
    void reportSilentStartTask(@NonNull Task task);
}
