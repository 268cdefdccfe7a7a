package evlaria.shift;

import androidx.annotation.NonNull;

/** Told how an end-shift request ended. */
public interface EndShiftResultCallback {
    void onResult(@NonNull EndShiftResult result);
}
