package evlaria.bluetooth;

import android.bluetooth.*;
import android.content.*;

import androidx.lifecycle.*;

import evlaria.connection.http.api.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
