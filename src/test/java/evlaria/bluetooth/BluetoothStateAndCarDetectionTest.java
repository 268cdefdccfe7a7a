/*
 * Robolectric tests of two Bluetooth broadcast consumers. BluetoothStateReporter sends a user
 * status report to the fixture server when the adapter state changes, and only during a shift.
 * CarBluetoothDetector follows connects and disconnects of a car-audio device and tells its
 * listeners. Broadcasts reach the receivers on the main looper, so each test idles it before
 * asserting.
 */
package evlaria.bluetooth;

import android.bluetooth.*;
import android.content.*;
import android.os.*;

import androidx.lifecycle.*;

import evlaria.connection.http.api.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothStateAndCarDetectionTest {
    @Rule
    public final ApiFixture fixture = new ApiFixture();

    @Test
    public void bluetoothChangeIsReportedOnShift() {
        Context context = RuntimeEnvironment.getApplication();
        // One live value serves both as the shift-active live data and, through the lambda, as the
        // on-shift check.
        MutableLiveData<Boolean> shiftActive = new MutableLiveData<>(true);
        // Kept for its receiver registration only; the test holds no reference to it.
        new BluetoothStateReporter(context, shiftActive, () -> Boolean.TRUE.equals(shiftActive.getValue()), fixture.api, fixture.executors);

        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ShadowLooper.idleMainLooper();
        assertEquals(1, fixture.server.userStatusReports.size());
        assertTrue(fixture.server.userStatusReports.get(0).get("bluetooth_enabled").getAsBoolean());

        // After the shift ends, the STATE_OFF broadcast must add no report, so the count stays at
        // 1.
        shiftActive.setValue(false);
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(1, fixture.server.userStatusReports.size());
    }

    @Test
    public void carConnectionComesAndGoes() {
        CarBluetoothDetector detector = new CarBluetoothDetector(fixture.storage, () -> true, fixture.executors);
        List<Boolean> states = new ArrayList<>();
        detector.registerCarBTStateChangedListener(states::add);
        detector.startDetection(fixture.context);

        // BluetoothClass has no public constructor, so one is read from a parcel holding the
        // car-audio device class. setDataPosition(0) rewinds the parcel before the read.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO);
        parcel.setDataPosition(0);
        BluetoothDevice car = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(car).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        fixture.context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detector.isConnectedToCarHandsFree());
        fixture.context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        shadowOf(Looper.getMainLooper()).idle();
        detector.stopDetection(fixture.context);

        // The listener must have seen the connect and then the disconnect, in that order.
        assertEquals(List.of(true, false), states);
        assertFalse(detector.isConnectedToCarHandsFree());
    }
}
