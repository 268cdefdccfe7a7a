/*
 * Builds a SimpleLocationReporter over a LocationBlocker, a location provider from
 * ReportLocationProviderTest and a LocationReportFrequencyChooser. It checks that two quick fixes
 * give one server report, and that at home the next fix is blocked, a blocked event is raised and
 * the at-home interval applies. The static reporter helper is public for use by other tests.
 */
package evlaria.location.locationreport;

import com.google.android.gms.location.*;

import evlaria.connection.http.api.*;
import evlaria.contents.*;
import evlaria.location.home.*;
import evlaria.location.locationreport.block.*;
import evlaria.location.speedDetection.*;
import evlaria.models.configuration.*;
import evlaria.providers.*;

import java.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import static evlaria.location.home.HomeBaseTest.fix;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SimpleLocationReporterTest {
    @Rule
    public final ApiFixture fixture = new ApiFixture();

    /** A reporter on shift, for a driver on the move with no started task. */
    public static SimpleLocationReporter reporter(ApiFixture fixture, HomeBaseGeofenceManager home) {
        TaskProvider tasks = ApiFixture.proxy(TaskProvider.class, (p, m, a) -> false);
        // Long-returning methods answer 0 and all others answer IN_VEHICLE. The casts to Object
        // stop the conditional from promoting both branches to long, which would hand int methods
        // a Long.
        LastUserActivityProvider driving = ApiFixture.proxy(LastUserActivityProvider.class, (p, m, a) -> m.getReturnType() == long.class ? (Object) 0L : (Object) DetectedActivity.IN_VEHICLE);
        // The same speed object, 5f, is given both to the frequency chooser and to the reporter.
        UserSpeedProvider moving = () -> new UserSpeed(5f, 0);
        return new SimpleLocationReporter(new LocationBlocker(home),
                ReportLocationProviderTest.provider(fixture, new ReportLocationProviderTest.RealTime()),
                new LocationReportFrequencyChooser(moving, driving, home), () -> true, moving, () -> false, tasks);
    }

    @Test
    public void reportsOncePerIntervalAndNotAtHome() throws Exception {
        Configuration config = new Configuration(new JSONObject("{\"homes\":[{\"id\":1,\"lat\":32.08,\"lng\":34.78}]}"));
        HomeBaseGeofenceManager home = new HomeBaseGeofenceManager(() -> config);
        SimpleLocationReporter reporter = reporter(fixture, home);

        reporter.onLocation(fix(32.10, 34.80), null);
        reporter.onLocation(fix(32.11, 34.80), null);
        // The second fix comes within the same interval, so only the first is sent.
        assertEquals(1, fixture.server.locationReports.size());

        List<String> events = new ArrayList<>();
        reporter.locationBlocker.setEventReporter((name, params) -> events.add(name));
        // Clearing the last handle time makes the next fix due by time, so the home block alone
        // must stop it.
        reporter.resetLastHandleTime();
        // The home manager first sees a fix about 15 m from home, so the blocker treats the driver
        // as at home.
        home.onLocation(fix(32.0801, 34.7801));
        reporter.onLocation(fix(32.0801, 34.7801), null);
        assertEquals(1, fixture.server.locationReports.size());
        assertEquals(List.of(LocationBlocker.EVENT_REPORTS_BLOCKED), events);
        // At home the reporter switches to the chooser's at-home interval.
        assertEquals(LocationReportFrequencyChooser.AT_HOME_REPORT_INTERVAL_MILLIS, reporter.getLocationReportIntervalMillis());
    }
}
