package com.galvoria.client.ui.activities.debug;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;

import com.galvoria.client.controllers.BringgApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import evlaria.location.beacon.BeaconDetectionSupervisor;
import evlaria.location.beacon.BeaconDetector;
import evlaria.models.Home;

/** The home-map debug screen shows each home beacon heard, its distance and the beacon status. */
@RunWith(RobolectricTestRunner.class)
public class HomeMapBeaconTest {
    @Test
    public void aHeardBeaconIsListedWithItsDistanceInTheInfoPanelThatTheInfoButtonHides() throws Exception {
        HomeMapActivity activity = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
        BeaconDetectionSupervisor supervisor = ((BringgApp) RuntimeEnvironment.getApplication()).getSDKClientInstance().beaconDetectionSupervisor;
        supervisor.detectors.add(new BeaconDetector(new Home(new JSONObject("{\"id\":3}")), "00:11:22:33:44:55"));

        supervisor.onBeaconResult(new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), null, -59, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("home 3 / 00:11:22:33:44:55", activity.detectedBeaconsText.getText().toString());
        assertEquals("1.00 = NEAR", activity.distanceText.getText().toString());
        assertEquals(HomeMapActivity.BeaconStatus.IN_BEACON_RANGE, activity.beaconStatus);
        assertEquals(1, activity.beaconDetectors.size());
        activity.findViewById(com.galvoria.client.R.id.info_button).performClick();
        assertEquals(android.view.View.GONE, activity.infoView.getVisibility());
    }
}
