package evlaria.models.tasks;

/**
 * What a task list is ordered by: the time the task is due, or the distance to it.
 */
public enum SortType {
    TIME,
    DISTANCE
}
