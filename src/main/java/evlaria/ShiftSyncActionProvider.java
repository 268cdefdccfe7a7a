package evlaria;

import androidx.annotation.NonNull;

import evlaria.shift.GetShiftResultCallback;

/** Brings the local shift in line with the server's and tells the caller the result. */
public interface ShiftSyncActionProvider {
    void syncLocalShiftStateWithServer(@NonNull GetShiftResultCallback callback);

    void syncShiftStateWithServerForceBypassQueue(@NonNull GetShiftResultCallback callback);
}
