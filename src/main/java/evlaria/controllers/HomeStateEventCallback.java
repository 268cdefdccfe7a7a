/*
 * Receives home arrival and departure from the home state source and forwards each one. Arriving
 * cancels the next ETA-to-home iteration through the sender provider. Leaving starts the pending
 * history upload, then calls the app's listener if one is set.
 */
package evlaria.controllers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.listeners.OnLeftHomeListener;
import evlaria.location.home.HomeStateChangedListener;
import evlaria.location.home.LocationHistoryReporter;
import evlaria.logging.BringgLog;
import evlaria.providers.ETAHomeSenderProvider;

/**
 * The home base manager's listener: at home the ETA to home stops; on leaving, the fixes held back
 * at home are sent and the app's listener is told.
 */
public class HomeStateEventCallback implements HomeStateChangedListener {
    public static final String TAG = "HomeStateEventCallback";

    @NonNull
    public final LocationHistoryReporter locationHistoryReporter;
    @NonNull
    public final ETAHomeSenderProvider etaHomeSenderProvider;
    @Nullable
    public volatile OnLeftHomeListener onLeftHomeListener;

    public HomeStateEventCallback(@NonNull LocationHistoryReporter locationHistoryReporter,
                                  @NonNull ETAHomeSenderProvider etaHomeSenderProvider) {
        this.locationHistoryReporter = locationHistoryReporter;
        this.etaHomeSenderProvider = etaHomeSenderProvider;
    }

    public void setOnLeftHomeListener(@Nullable OnLeftHomeListener listener) {
        this.onLeftHomeListener = listener;
    }

    @Override
    public void onGotHome() {
        BringgLog.info(TAG, "got home");
        // The sender is fetched from its provider on each arrival, not cached here.
        etaHomeSenderProvider.getEtaHomeSender().cancelNextIterationForCalcETA();
    }

    @Override
    public void onLeftHome() {
        BringgLog.info(TAG, "left home");
        // The upload is started before the app's listener runs.
        locationHistoryReporter.uploadPendingLocationHistory(null);
        // Read once into a local, so a concurrent setOnLeftHomeListener(null) between the check
        // and the call cannot cause a NullPointerException.
        OnLeftHomeListener listener = onLeftHomeListener;
        if (listener != null) {
            listener.onUserLeftHome();
        }
    }
}
