package evlaria.location.home;

import android.location.Location;

import androidx.annotation.Nullable;

/** Sends the location fixes kept while reports were held back, with the given fix added. */
public interface LocationHistoryReporter {
    void uploadPendingLocationHistory(@Nullable Location location);
}
