package evlaria.controllers.scan;

/** Scans of a task's own code (its label), kept with the task. */
public interface TaskScanActions {
}
