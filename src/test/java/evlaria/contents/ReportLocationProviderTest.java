package evlaria.contents;

import android.location.Location;
import android.util.LongSparseArray;

import com.google.gson.JsonObject;

import evlaria.connection.http.api.ApiFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** A fix on shift reaches the server with the tasks started at that moment. */
@RunWith(RobolectricTestRunner.class)
public class ReportLocationProviderTest {
    @Rule
    public final ApiFixture fixture = new ApiFixture();

    @Test
    public void fixIsReportedToTheServer() {
        ReportLocationProvider provider = new ReportLocationProvider(fixture.api);
        Location fix = new Location("gps");
        fix.setLatitude(32.08);
        fix.setLongitude(34.78);
        fix.setTime(1_000L);
        LongSparseArray<Long> started = new LongSparseArray<>();
        started.put(55L, 55L);

        provider.reportLocation(fix, started);

        assertEquals(1, fixture.server.locationReports.size());
        JsonObject sent = fixture.server.locationReports.get(0).getAsJsonArray("locations").get(0).getAsJsonObject();
        assertEquals(32.08, sent.get("lat").getAsDouble(), 1e-9);
        assertEquals(55L, sent.getAsJsonArray("task_ids").get(0).getAsLong());
        assertEquals(fixture.api.deviceIdGenerator.getDeviceId(), fixture.server.locationReports.get(0).get("device_id").getAsString());
        provider.reportLocationHistory();
        assertEquals(1, fixture.server.locationReports.size());
    }
}
