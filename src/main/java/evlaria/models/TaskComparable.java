package evlaria.models;

import androidx.annotation.NonNull;

import evlaria.models.tasks.Task;

/** A task as a row of the task list, ordered by the task's priority. */
public class TaskComparable implements Comparable<TaskComparable> {
    @NonNull
    public final Task task;

    public TaskComparable(@NonNull Task task) {
        this.task = task;
    }

    @Override
    public int compareTo(@NonNull TaskComparable other) {
        return Long.compare(task.getPriority(), other.task.getPriority());
    }
}
