/*
 * Told whether creating a pending shift succeeded, with the response code on failure.
 */
package evlaria.shift;

import androidx.annotation.NonNull;

public interface CreatePendingShiftCallback {

    void onPendingShiftCreated(@NonNull Shift shift);

    void onPendingShiftCreationFailed(int responseCode);
}
