package evlaria.controllers.monitored_objects;

import android.location.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AccuracyMonitorTest {
    @Test
    public void levelChangesAreReportedOnce() {
        List<Integer> levels = new ArrayList<>();
        AccuracyMonitor.create(levels::add);
        for (float accuracy : new float[]{10f, 20f, 500f, 120f}) {
            Location fix = new Location("gps");
            fix.setAccuracy(accuracy);
            AccuracyMonitor.getInstance().onLocationChanged(fix);
        }
        assertEquals(List.of(AccuracyMonitor.ACCURACY_HIGH, AccuracyMonitor.ACCURACY_LOW, AccuracyMonitor.ACCURACY_MEDIUM), levels);
    }
}
