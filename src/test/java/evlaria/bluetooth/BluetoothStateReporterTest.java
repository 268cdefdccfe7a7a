package evlaria.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.MutableLiveData;

import evlaria.connection.http.api.ApiFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** On shift, Bluetooth being turned on reaches the server; once the shift ends nothing is sent. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothStateReporterTest {
    @Rule
    public final ApiFixture fixture = new ApiFixture();

    @Test
    public void bluetoothChangeIsReportedOnShift() {
        Context context = RuntimeEnvironment.getApplication();
        MutableLiveData<Boolean> shiftActive = new MutableLiveData<>(true);
        new BluetoothStateReporter(context, shiftActive, () -> Boolean.TRUE.equals(shiftActive.getValue()), fixture.api, fixture.executors);

        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ShadowLooper.idleMainLooper();
        assertEquals(1, fixture.server.userStatusReports.size());
        assertTrue(fixture.server.userStatusReports.get(0).get("bluetooth_enabled").getAsBoolean());

        shiftActive.setValue(false);
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(1, fixture.server.userStatusReports.size());
    }
}
