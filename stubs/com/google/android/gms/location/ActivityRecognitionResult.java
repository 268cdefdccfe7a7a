// Stand-in for Play services location's ActivityRecognitionResult: the probable activities of one detection,
// carried in an Intent's extras.
package com.google.android.gms.location;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionResult {
    public static final String EXTRA_TYPES = "com.google.android.location.internal.EXTRA_ACTIVITY_TYPES";
    public static final String EXTRA_CONFIDENCES = "com.google.android.location.internal.EXTRA_ACTIVITY_CONFIDENCES";
    public static final String EXTRA_TIME = "com.google.android.location.internal.EXTRA_ACTIVITY_TIME";

    @NonNull
    private final List<DetectedActivity> probableActivities;
    private final long time;

    /**
     * Accepts an empty list, which the library refuses.
     */
    public ActivityRecognitionResult(@NonNull List<DetectedActivity> probableActivities, long time) {
        this.probableActivities = probableActivities;
        this.time = time;
    }

    public static boolean hasResult(@Nullable Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_TYPES) && intent.hasExtra(EXTRA_CONFIDENCES);
    }

    @Nullable
    public static ActivityRecognitionResult extractResult(@Nullable Intent intent) {
        // Reads this stub's own int-array extras, not the library's encoding; a missing time
        // becomes now.
        if (!hasResult(intent)) {
            return null;
        }
        int[] types = intent.getIntArrayExtra(EXTRA_TYPES);
        int[] confidences = intent.getIntArrayExtra(EXTRA_CONFIDENCES);
        List<DetectedActivity> activities = new ArrayList<>();
        for (int i = 0; i < Math.min(types.length, confidences.length); i++) {
            activities.add(new DetectedActivity(types[i], confidences[i]));
        }
        return new ActivityRecognitionResult(activities, intent.getLongExtra(EXTRA_TIME, System.currentTimeMillis()));
    }

    /** Puts this result into the intent, as the device service does before it sends the PendingIntent. */
    public void putInto(@NonNull Intent intent) {
        int[] types = new int[probableActivities.size()];
        int[] confidences = new int[probableActivities.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = probableActivities.get(i).getType();
            confidences[i] = probableActivities.get(i).getConfidence();
        }
        intent.putExtra(EXTRA_TYPES, types).putExtra(EXTRA_CONFIDENCES, confidences).putExtra(EXTRA_TIME, time);
    }

    /**
     * Picks the highest confidence, where the library returns the first entry; an empty list gives
     * UNKNOWN at 0.
     */
    @NonNull
    public DetectedActivity getMostProbableActivity() {
        DetectedActivity best = new DetectedActivity(DetectedActivity.UNKNOWN, 0);
        for (DetectedActivity activity : probableActivities) {
            if (activity.getConfidence() > best.getConfidence()) {
                best = activity;
            }
        }
        return best;
    }

    public long getTime() {
        return time;
    }
}
