package evlaria.controllers.monitored_objects;

import android.location.*;

import androidx.annotation.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import evlaria.location.speedDetection.*;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SpeedMonitorTest {
    @Test
    public void drivingTurnsRouteModeOn() {
        List<Object> heard = new ArrayList<>();
        SpeedMonitor.create(new SpeedChangedListener() {
            public void onSpeedStatusChanged(boolean isRouteMode) { heard.add(isRouteMode); }
            public void onSpeedChanged(@NonNull UserSpeed speed) { heard.add(speed.getSpeedMps()); }
            public void onSpeedSame() { heard.add("same"); }
        }, level -> heard.add("distance " + level));
        Location first = new Location("gps");
        first.setLatitude(32.0);
        first.setLongitude(34.8);
        first.setTime(1_000);
        first.setSpeed(0f);
        Location second = new Location("gps");
        second.setLatitude(32.001);
        second.setLongitude(34.8);
        second.setTime(11_000);
        SpeedMonitor.getInstance().onLocationChanged(first);
        SpeedMonitor.getInstance().onLocationChanged(second);
        assertEquals("same", heard.get(0));
        assertEquals(11.09f, (Float) heard.get(1), 0.05f);
        assertEquals(List.of(true, "distance " + SpeedMonitor.DISTANCE_FAR), heard.subList(2, 4));
        assertEquals(11.09f, SpeedMonitor.getInstance().getCurrentSpeedMps(), 0.05f);
    }
}
