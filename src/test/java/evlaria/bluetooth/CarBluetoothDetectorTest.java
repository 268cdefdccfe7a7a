package evlaria.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import evlaria.connection.http.api.ApiFixture;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** On shift, connecting to and leaving the car's hands-free reaches the listeners and is kept. */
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
