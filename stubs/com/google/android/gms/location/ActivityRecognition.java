// Stand-in for Play services location's ActivityRecognition (com.google.android.gms:play-services-location,
// which needs the device's Play services): the entry point to the activity recognition client.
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
