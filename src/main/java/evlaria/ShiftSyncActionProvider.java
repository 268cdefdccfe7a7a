package evlaria;

import androidx.annotation.NonNull;

import evlaria.shift.GetShiftResultCallback;

/**
 * Brings the local shift in line with the server's, through the request queue or around it.
 */
public interface ShiftSyncActionProvider {

    void syncLocalShiftStateWithServer(@NonNull GetShiftResultCallback callback);

    void syncShiftStateWithServerForceBypassQueue(@NonNull GetShiftResultCallback callback);
}
