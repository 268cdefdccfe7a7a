// Stand-in for zxing-android-embedded's CaptureManager: the scan screen's manager. The served
// CaptureManager is left out of the build (build/android.sh).
package com.journeyapps.barcodescanner;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

public class CaptureManager {
    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    public static final String EXTRA_TIMEOUT = "TIMEOUT";

    @NonNull
    public final Activity activity;

    public CaptureManager(@NonNull Activity activity) {
        this.activity = activity;
    }

    /** The scan timed out: the screen ends, cancelled, telling its caller why. */
    public void returnResultTimeout() {
        Intent intent = new Intent(ACTION_SCAN);
        intent.putExtra(EXTRA_TIMEOUT, true);
        activity.setResult(Activity.RESULT_CANCELED, intent);
        activity.finish();
    }
}
