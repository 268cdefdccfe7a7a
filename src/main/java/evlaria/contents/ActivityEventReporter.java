/*
 * Reports each detected-activity change to the server on the network executor, without blocking
 * the caller. It sends the activity type and confidence with the given time, and logs a refused
 * report without retrying.
 */
package evlaria.contents;

import androidx.annotation.NonNull;

import com.google.android.gms.location.DetectedActivity;

import evlaria.SDKExecutors;
import evlaria.connection.http.api.ApiManager;
import evlaria.logging.BringgLog;

/** Sends the driver's activity changes to the server. */
public class ActivityEventReporter {
    public static final String TAG = "ActivityEventReporter";

    @NonNull
    public final ApiManager apiManager;
    @NonNull
    public final SDKExecutors sdkExecutors;

    public ActivityEventReporter(@NonNull ApiManager apiManager, @NonNull SDKExecutors sdkExecutors) {
        this.apiManager = apiManager;
        this.sdkExecutors = sdkExecutors;
    }

    public void reportActivityChanged(@NonNull DetectedActivity activity, long time) {
        sdkExecutors.network().execute(() -> {
            // The activity object is read on the network thread when the job runs, not when it is
            // queued.
            if (!apiManager.reportActivityEvent(activity.getType(), activity.getConfidence(), time)) {
                BringgLog.warn(TAG, "activity report failed, type=" + activity.getType());
            }
        });
    }
}
