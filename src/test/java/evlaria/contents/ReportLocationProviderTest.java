/*
 * Sends one location fix through ReportLocationProvider while the realtime connection is down and
 * again while it is up. The first report must go to the server over HTTP, tagged with the started
 * task ids and the device id. Once realtime connects, the fix must go over the realtime channel
 * instead, with no new HTTP request.
 */
package evlaria.contents;

import android.location.*;

import androidx.collection.*;

import com.google.gson.*;

import evlaria.connection.http.api.*;
import evlaria.connection.realtime.*;
import evlaria.models.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReportLocationProviderTest {
    @Rule
    public final ApiFixture fixture = new ApiFixture();

    /** The realtime connection as the client reports it: up or down, keeping what was sent over it. */
    public static class RealTime implements ReportableLocationRealTime {
        public boolean connected;
        public final List<LocationReportData> sent = new ArrayList<>();
        public boolean isConnected() { return connected; }
        /**
         * Subscription simply mirrors the connected flag, so the one switch controls both checks.
         */
        public boolean isSubscribed() { return connected; }
        public long getLastEventTime() { return 0; }
        public void reportLocation(LocationReportData data) { sent.add(data); }
    }

    public static ReportLocationProvider provider(ApiFixture fixture, RealTime realTime) {
        // Wires the provider to the fixture's API, this realtime double, fixed true and false
        // suppliers, and the fixture's last location.
        return new ReportLocationProvider(fixture.api, realTime, () -> true, () -> false, () -> fixture.lastLocation);
    }

    @Test
    public void fixIsReportedToTheServer() {
        RealTime realTime = new RealTime();
        ReportLocationProvider provider = provider(fixture, realTime);
        Location fix = new Location("gps");
        fix.setLatitude(32.08);
        fix.setLongitude(34.78);
        fix.setTime(1_000L);
        LongSparseArray<Long> started = new LongSparseArray<>();
        // Maps task 55 to 551. The report must carry the key, 55, in task_ids.
        started.put(55L, 551L);

        provider.reportLocation(fix, started);

        assertEquals(1, fixture.server.locationReports.size());
        JsonObject sent = fixture.server.locationReports.get(0).getAsJsonArray("locations").get(0).getAsJsonObject();
        assertEquals(32.08, sent.get("lat").getAsDouble(), 1e-9);
        assertEquals(55L, sent.getAsJsonArray("task_ids").get(0).getAsLong());
        assertEquals(fixture.api.deviceIdGenerator.getDeviceId(), fixture.server.locationReports.get(0).get("device_id").getAsString());
        // A history report right after a successful send must not add a second server request.
        provider.reportLocationHistory();
        assertEquals(1, fixture.server.locationReports.size());

        realTime.connected = true;
        // With realtime connected, the fix is expected on realtime.sent, carrying task 55, while
        // the server count stays at 1.
        provider.reportLocation(fix, started);
        assertEquals(1, fixture.server.locationReports.size());
        assertEquals(55L, realTime.sent.get(0).startedTaskIds[0]);
    }
}
