package evlaria.shift;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Told the shift status the server reports, or that it could not be had (with the local shift).
 */
public interface GetShiftResultCallback {

    void onGetShiftStatusResult(@NonNull Shift shift);

    void onGetShiftStatusFailed(@Nullable Shift shift);
}
