package evlaria.connection.http.api;

import android.location.*;

import evlaria.connection.http.callbacks.*;
import evlaria.connection.http.models.*;
import evlaria.connection.services.*;
import evlaria.shift.*;

import java.util.*;
import java.util.concurrent.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShiftApiTest {
    @Rule
    public ApiFixture fx = new ApiFixture();

    private final List<JSONObject> answers = new ArrayList<>();
    private final ResponseCallback collect = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            answers.add(response);
        }
    };

    private Shift lastShift() throws Exception {
        return new Shift(answers.get(answers.size() - 1).getJSONObject("shift"));
    }

    @Test
    public void endShiftSendsBatteryAndLocation() throws Exception {
        fx.api.startShift(0, "dev-1", false, true, collect);
        fx.lastLocation = new Location("gps");
        fx.lastLocation.setLatitude(32.1);
        List<EndShiftResult> results = new ArrayList<>();
        fx.api.endShift(80, fx.lastLocation, results::add);
        fx.api.endShift(80, null, results::add);
        assertTrue(results.get(0).isSuccess());
        assertEquals(EndShiftResult.Status.FAILURE, results.get(1).status);
        assertEquals("driver is not on shift", results.get(1).errorResponse.getString("message"));
        assertEquals("80", fx.server.shifts.get(0).endParams.get("b").getAsString());
        assertEquals("32.1", fx.server.shifts.get(0).endParams.get("lat").getAsString());
        assertEquals("12", fx.server.shifts.get(0).endParams.get("t").getAsString());
    }

    @Test
    public void queuedRequestWaitsForTheServerAndCarriesTheToken() throws Exception {
        fx.endPoints.setSelectedServerConfig(new ServerConfig("http://127.0.0.1:1"));
        fx.http.onCredentialsUpdated("local", null, "tok-1", null);
        fx.api.startShift(0, "dev-1", false, true, collect);
        assertTrue(fx.queue.wasRetryScheduled());
        assertTrue(answers.isEmpty());
        fx.endPoints.setSelectedServerConfig(new ServerConfig(fx.server.url()));
        ShadowLooper.idleMainLooper(RequestQueueExecutor.RETRY_DELAY_MILLIS, TimeUnit.MILLISECONDS);
        assertTrue(lastShift().isOn());
        assertTrue(fx.queue.isEmpty());
        assertEquals("Bearer tok-1", fx.server.received.get(0).authorization);
    }
}
