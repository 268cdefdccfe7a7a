/*
 * Stores shifts and reads them back by id; lookups may give null.
 */
package evlaria.shift;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Persists shifts by id.
 */
public interface ShiftStorage {

    @Nullable
    Shift getShiftById(long id);

    void updateShift(@NonNull Shift shift);
}
