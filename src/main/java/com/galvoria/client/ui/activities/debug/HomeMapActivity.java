package com.galvoria.client.ui.activities.debug;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Transformations;

import com.galvoria.client.R;
import com.galvoria.client.ui.activities.BaseActivity;

import app.callbacks2.MultiTargetObserver;
import app.runnables.HomeStateMapFunction;

import java.text.DecimalFormat;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Debug screen of home detection: the home beacons in range, their distance and the beacon status.
 */
public class HomeMapActivity extends BaseActivity {
    public static final DecimalFormat DISTANCE_FORMAT = new DecimalFormat("0.00");

    public enum BeaconStatus {
        IN_BEACON_RANGE,
        LEFT_BEACON_RANGE
    }

    public final Set<String> detectedBeacons = new LinkedHashSet<>();
    public TextView detectedBeaconsText;
    public TextView distanceText;
    public TextView beaconStatusText;
    /** Each home base and the driver's state there. */
    public HomeItemsView itemsView;
    @Nullable
    public BeaconStatus beaconStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_map);
        detectedBeaconsText = findViewById(R.id.detected_beacons_text);
        distanceText = findViewById(R.id.beacon_distance_text);
        beaconStatusText = findViewById(R.id.beacon_status_text);
        itemsView = findViewById(R.id.home_items_view);
        Transformations.map(getApp().getSdkInstance().getHomeBaseManager().getHomeStates(), HomeStateMapFunction.HOME_STATE_MAP)
                .observe(this, new MultiTargetObserver(this));
    }

    public void setBeaconStatus(@NonNull BeaconStatus status) {
        beaconStatus = status;
        beaconStatusText.setText(status.name());
    }
}
