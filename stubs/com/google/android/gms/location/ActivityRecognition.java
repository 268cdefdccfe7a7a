// Stand-in for Play services location's ActivityRecognition: the entry point to the activity recognition
// client.
package com.google.android.gms.location;

import android.content.Context;

import androidx.annotation.NonNull;

public class ActivityRecognition {
    private ActivityRecognition() {
    }

    @NonNull
    public static ActivityRecognitionClient getClient(@NonNull Context context) {
        return new ActivityRecognitionClient(context);
    }
}
