package evlaria.shift;

import androidx.annotation.NonNull;

/** Shift events that come from the server rather than from this device. */
public interface ShiftEventsListener {
    void startShiftFromRemote(long shiftId);

    void onShiftEndedFromRemote(long shiftId, @NonNull String deviceId);
}
