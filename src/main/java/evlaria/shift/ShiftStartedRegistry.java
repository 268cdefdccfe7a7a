package evlaria.shift;

import androidx.annotation.Nullable;

/** Keeps the listener told when the shift has started. */
public interface ShiftStartedRegistry {
    void setOnShiftStartedListener(@Nullable OnShiftStartedListener onShiftStartedListener);
}
