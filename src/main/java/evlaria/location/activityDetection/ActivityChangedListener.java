package evlaria.location.activityDetection;

import androidx.annotation.NonNull;

import com.google.android.gms.location.DetectedActivity;

/** Told the driver's most probable activity each time activity recognition reports one. */
public interface ActivityChangedListener {
    void onActivityChanged(@NonNull DetectedActivity activity);
}
