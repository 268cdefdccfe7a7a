/*
 * Tests location and token callbacks against Robolectric's location manager and plain Task
 * objects. One test feeds a GPS location through the shadow manager and reads it back as a
 * completed task. The others check three things: removing updates clears the active flag and
 * completes a chained TokenCallback, a register response bundle maps to a token or an IOException,
 * and a new token reaches FirebaseMessaging.
 */
package app.location.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.location.*;
import android.os.*;

import org.robolectric.*;

import com.google.android.gms.location.*;
import com.google.android.gms.tasks.*;
import com.google.firebase.messaging.*;

import java.io.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LocationAndTokenCallbacksTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void lastLocationAndFlushComeBackAsTaskResults() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.1);
        fix.setTime(1000);
        shadowOf(manager).simulateLocation(fix);
        FusedLocationProviderClient client = new FusedLocationProviderClient(context);
        // getResult is read without waiting, so the returned task must already hold the simulated
        // location.
        assertEquals(32.1, client.getLastLocation().getResult().getLatitude(), 1e-9);
        assertTrue(client.flushLocations().isSuccessful());
    }

    @Test
    public void removalClearsTheFlagAndCompletesTheChainedCallback() {
        FusedLocationProviderClient.ActiveFlag active = new FusedLocationProviderClient.ActiveFlag();
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        new RemoveUpdatesCallback(new FusedLocationProviderClient(context), active, new LocationCallback() {},
                new TokenCallback(done)).onRemoved();
        assertFalse(active.active);
        assertTrue(done.getTask().isSuccessful());
    }

    private static Object register(Bundle response) throws Exception {
        // The helper runs then on an already completed task holding the bundle and returns its
        // result, letting any IOException through.
        return new TokenCallback((messaging.RegistrationRpc) null).then(Tasks.forResult(response));
    }

    @Test
    public void registerResponseGivesTheTokenOrTheError() throws Exception {
        Bundle ok = new Bundle();
        ok.putString("registration_id", "tok-1");
        assertEquals("tok-1", register(ok));
        Bundle reset = new Bundle();
        // An error of RST is expected to surface as INSTANCE_ID_RESET, and a bundle with neither
        // token nor error as SERVICE_NOT_AVAILABLE.
        reset.putString("error", "RST");
        try {
            register(reset);
            // Reaching this line means register returned normally, which fails the test.
            throw new AssertionError("no exception");
        } catch (IOException e) {
            assertEquals("INSTANCE_ID_RESET", e.getMessage());
        }
        try {
            register(new Bundle());
            throw new AssertionError("no exception");
        } catch (IOException e) {
            assertEquals("SERVICE_NOT_AVAILABLE", e.getMessage());
        }
    }

    @Test
    public void newTokenReachesMessaging() {
        FirebaseMessaging messaging = new FirebaseMessaging(null);
        new TokenCallback(messaging).onNewToken("tok-2");
        Task<String> token = messaging.getToken();
        // Idling the main looper runs posted work before the token result is read.
        ShadowLooper.idleMainLooper();
        assertEquals("tok-2", token.getResult());
    }
}
