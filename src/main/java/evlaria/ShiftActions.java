/*
 * Shift controls: start with or without waiting for server approval, end with a callback, check
 * whether an end-shift response is pending, and read the current shift.
 */
package evlaria;

import androidx.annotation.NonNull;

import evlaria.shift.EndShiftCallback;
import evlaria.shift.Shift;
import evlaria.shift.StartShiftCallback;

import org.jetbrains.annotations.NotNull;

public interface ShiftActions extends ShiftSyncActionProvider {

    void startShiftAndNotifyServer(boolean tasksOnly);

    void startShiftAndWaitForApproval(boolean tasksOnly, @NonNull StartShiftCallback shiftCallback);

    void endShift(@NonNull EndShiftCallback shiftCallback);

    boolean isWaitingForEndShiftResponse();

    @NotNull Shift getShift();
}
