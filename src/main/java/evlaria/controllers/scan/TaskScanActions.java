package evlaria.controllers.scan;

import androidx.annotation.NonNull;

import evlaria.models.scan.ScanData;

/** Scans of a task's own code (its label), kept with the task. */
public interface TaskScanActions {
    void scanTask(long taskId, long wayPointId, @NonNull ScanData scanData, @NonNull ScanCallback callback);
}
