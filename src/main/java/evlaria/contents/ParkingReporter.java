package evlaria.contents;

import androidx.annotation.NonNull;

import evlaria.connection.http.api.ApiManager;
import evlaria.location.parking_detection.ParkingState;
import evlaria.location.parking_detection.ParkingStateChangedListener;
import evlaria.logging.BringgLog;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Sends each parking and driving decision of the parking detector to the server. */
public class ParkingReporter implements ParkingStateChangedListener {
    public static final String TAG = "ParkingReporter";

    @NonNull
    public final ApiManager apiManager;
    private final Executor executor = Executors.newSingleThreadExecutor();

    public ParkingReporter(@NonNull ApiManager apiManager) {
        this.apiManager = apiManager;
    }

    @Override
    public void onParkingStateChanged(@NonNull ParkingState state) {
        if (state == ParkingState.UNKNOWN) {
            return;
        }
        executor.execute(() -> {
            if (!apiManager.reportParking(state == ParkingState.PARKED, null, null)) {
                BringgLog.warn(TAG, "parking report failed, state=" + state);
            }
        });
    }
}
