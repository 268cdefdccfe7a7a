/*
 * Checks the debug home map screen's beacon panel. A scan result whose address matches a
 * registered detector fills in the panel text and distance and sets the status to in range. After
 * the detector's in-range timeout passes on the main looper, the status turns to left range and
 * the list empties. The info button then hides the info panel.
 */
package com.galvoria.client.ui.activities.debug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.bluetooth.le.*;
import android.os.Looper;

import com.galvoria.client.controllers.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import evlaria.location.beacon.*;
import evlaria.models.*;
import java.time.*;

@RunWith(RobolectricTestRunner.class)
public class HomeMapBeaconTest {
    @Test
    public void aHeardBeaconIsListedWithItsDistanceInTheInfoPanelThatTheInfoButtonHides() throws Exception {
        HomeMapActivity activity = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
        BeaconDetectionSupervisor supervisor = ((BringgApp) RuntimeEnvironment.getApplication()).getSDKClientInstance().beaconDetectionSupervisor;
        // The detector ties home 3 to the same device address that the scan result below reports.
        supervisor.detectors.add(new BeaconDetector(new Home(new JSONObject("{\"id\":3}")), "00:11:22:33:44:55"));

        // A signal strength of -59 with no scan record is what the panel reports as distance 1.00,
        // NEAR.
        supervisor.onBeaconResult(new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), null, -59, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("home 3 / 00:11:22:33:44:55", activity.detectedBeaconsText.getText().toString());
        assertEquals("1.00 = NEAR", activity.distanceText.getText().toString());
        assertEquals(HomeMapActivity.BeaconStatus.IN_BEACON_RANGE, activity.beaconStatus);
        assertEquals(1, activity.beaconDetectors.size());
        // Advancing the main looper by exactly the in-range timeout is enough for the beacon to
        // count as gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BeaconDetector.IN_RANGE_TIMEOUT_MILLIS));
        assertEquals(HomeMapActivity.BeaconStatus.LEFT_BEACON_RANGE, activity.beaconStatus);
        assertEquals("", activity.detectedBeaconsText.getText().toString());
        activity.findViewById(com.galvoria.client.R.id.info_button).performClick();
        assertEquals(android.view.View.GONE, activity.infoView.getVisibility());
    }
}
