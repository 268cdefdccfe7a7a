package evlaria.content.tasks;

import androidx.annotation.NonNull;

import evlaria.models.tasks.Task;

/** Told when a task the driver did not have before arrives in memory. */
public interface OnNewTaskEventListener {
    void onTaskAdded(@NonNull Task task);
}
