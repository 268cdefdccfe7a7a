package evlaria.bluetooth;

import android.bluetooth.*;
import android.content.*;
import android.os.*;

import evlaria.connection.http.api.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarBluetoothDetectorTest {
    @Rule
    public final ApiFixture fixture = new ApiFixture();

    @Test
    public void carConnectionComesAndGoes() {
        CarBluetoothDetector detector = new CarBluetoothDetector(fixture.storage, () -> true, fixture.executors);
        List<Boolean> states = new ArrayList<>();
        detector.registerCarBTStateChangedListener(states::add);
        detector.startDetection(fixture.context);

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

        assertEquals(List.of(true, false), states);
        assertFalse(detector.isConnectedToCarHandsFree());
    }
}
