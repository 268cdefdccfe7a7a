package evlaria.location;

import androidx.annotation.NonNull;

/** Told when a location or activity request to the device's services fails. */
public interface GoogleApiTaskErrorListener {
    void onGoogleApiTaskError(@NonNull Exception exception);
}
