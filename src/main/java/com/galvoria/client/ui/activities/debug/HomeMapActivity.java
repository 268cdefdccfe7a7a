/*
 * Debug screen that registers itself with the beacon detection supervisor for its lifetime, shows
 * each detection on the main thread, and restarts a timeout on every detection so a quiet spell
 * runs leftRange. Home states from the home base manager are mapped with HOME_STATE_MAP and fed to
 * a MultiTargetObserver for this screen, and the info button's clicks go to a CardClickListener.
 */
package com.galvoria.client.ui.activities.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Transformations;

import com.galvoria.client.R;
import com.galvoria.client.ui.activities.BaseActivity;

import app.callbacks2.MultiTargetObserver;
import app.ui.click.CardClickListener;
import dispatch.ActionRunnable;
import evlaria.location.beacon.BeaconDetectionApi;
import evlaria.location.beacon.BeaconDetector;
import evlaria.location.beacon.BeaconDistance;
import evlaria.logging.BringgLog;
import app.runnables.HomeStateMapFunction;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Debug screen of home detection: the home beacons in range, their distance and the beacon status.
 */
public class HomeMapActivity extends BaseActivity implements BeaconDetectionApi.Listener {
    /**
     * Two decimal places, e.g. 3.14159 formats as "3.14".
     */
    public static final DecimalFormat DISTANCE_FORMAT = new DecimalFormat("0.00");

    /**
     * setBeaconStatus shows the constant's name as the status text, e.g. "IN_BEACON_RANGE".
     */
    public enum BeaconStatus {
        IN_BEACON_RANGE,
        LEFT_BEACON_RANGE
    }

    /**
     * LinkedHashSet keeps the order beacons were first added and drops repeats.
     */
    public final Set<String> detectedBeacons = new LinkedHashSet<>();
    public TextView detectedBeaconsText;
    public TextView distanceText;
    public TextView beaconStatusText;
    /** Each home base and the driver's state there. */
    public HomeItemsView itemsView;
    /** The beacon texts, shown and hidden by the info button. */
    public View infoView;
    @Nullable
    public BeaconStatus beaconStatus;
    /** The home beacons heard within their timeout. */
    public final List<BeaconDetector> beaconDetectors = new ArrayList<>();
    /** Clears the beacon texts once no beacon was heard for the in-range timeout. */
    private final Runnable leftRange = new app.dispatch.ActionRunnable(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_map);
        detectedBeaconsText = findViewById(R.id.detected_beacons_text);
        distanceText = findViewById(R.id.beacon_distance_text);
        beaconStatusText = findViewById(R.id.beacon_status_text);
        itemsView = findViewById(R.id.home_items_view);
        infoView = findViewById(R.id.info_view);
        findViewById(R.id.info_button).setOnClickListener(new CardClickListener(this));
        Transformations.map(getApp().getSDKClientInstance().getHomeBaseManager().getHomeStates(), HomeStateMapFunction.HOME_STATE_MAP)
                .observe(this, new MultiTargetObserver(this));
        // Added here and removed in onDestroy; without the removal the supervisor would keep this
        // destroyed screen in its listener list.
        getApp().getSDKClientInstance().beaconDetectionSupervisor.detectionListeners.add(this);
    }

    @Override
    protected void onDestroy() {
        getApp().getSDKClientInstance().beaconDetectionSupervisor.detectionListeners.remove(this);
        super.onDestroy();
    }

    /** Heard on the scanner's thread; the screen shows it on the main thread. */
    @Override
    public void onBeaconDetected(@NonNull BeaconDetectionApi api, @NonNull BeaconDistance distance, double meters) {
        // The detection goes to an ActionRunnable from the dispatch package, run on the main
        // thread; leftRange is a different class of the same name from app.dispatch.
        runOnUiThread(new ActionRunnable(this, api, distance, meters));
        // Removing before posting leaves at most one pending leftRange, so the timeout counts from
        // the latest detection: detections at 0 and 2 seconds push it to 2 seconds plus
        // IN_RANGE_TIMEOUT_MILLIS.
        beaconStatusText.removeCallbacks(leftRange);
        beaconStatusText.postDelayed(leftRange, BeaconDetector.IN_RANGE_TIMEOUT_MILLIS);
    }

    public void updateBeaconDetectors(@NonNull Collection<BeaconDetector> detectors) {
        // Replaces the whole list rather than merging, so detectors absent from the new collection
        // are dropped.
        beaconDetectors.clear();
        beaconDetectors.addAll(detectors);
    }

    @NonNull
    public String beaconLabel(@NonNull BeaconDetectionApi api) {
        // For home id 4 and beacon id 12 this gives "home 4 / 12".
        return "home " + api.getHomeId() + " / " + api.getBeaconId();
    }

    public void logMessage(@NonNull String message) {
        BringgLog.info("HomeMapActivity", message);
    }

    public void setBeaconStatus(@NonNull BeaconStatus status) {
        beaconStatus = status;
        beaconStatusText.setText(status.name());
    }
}
