/*
 * Registers a receiver for Bluetooth ACL connect and disconnect broadcasts between startDetection
 * and stopDetection, narrows them to the car device, and stores the last car connection state in
 * key-value storage under KEY_CAR_BT_CONNECTED. A device counts as the car when its address equals
 * the one saved in the car_bt_device preferences, or, when none is saved, when its class is car
 * audio or hands-free. A change is stored and then handed to the listeners on the main thread, but
 * only while on shift and only when it differs from the stored value.
 */
package evlaria.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.SDKExecutors;
import evlaria.location.activityDetection.CarHandsFreeConnectionDataProvider;
import evlaria.logging.BringgLog;
import evlaria.providers.ShiftStateProvider;
import evlaria.storage.kvs.KeyValueStorage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the device's Bluetooth connections to the car device the driver chose or, without one,
 * to car audio and hands-free devices while on shift, and tells the listeners when the car
 * connection comes or goes.
 */
public class CarBluetoothDetector implements CarHandsFreeConnectionDataProvider {
    public static final String TAG = "CarBluetoothDetector";
    public static final String KEY_CAR_BT_CONNECTED = "car_bt_connected";

    @NonNull
    public final KeyValueStorage keyValueStorage;
    @NonNull
    public final ShiftStateProvider shiftStateProvider;
    @NonNull
    public final SDKExecutors sdkExecutors;
    /**
     * A copy-on-write list lets listeners be added or removed while the main thread iterates over
     * it in onCarConnectionChanged.
     */
    public final List<CarBTStateChangedListener> listeners = new CopyOnWriteArrayList<>();
    @Nullable
    private BroadcastReceiver receiver;

    public CarBluetoothDetector(@NonNull KeyValueStorage keyValueStorage, @NonNull ShiftStateProvider shiftStateProvider,
                                @NonNull SDKExecutors sdkExecutors) {
        this.keyValueStorage = keyValueStorage;
        this.shiftStateProvider = shiftStateProvider;
        this.sdkExecutors = sdkExecutors;
    }

    /**
     * Registering the same listener twice keeps a single entry, so it is told once per change.
     */
    public void registerCarBTStateChangedListener(@NonNull CarBTStateChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterCarBTStateChangedListener(@NonNull CarBTStateChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * This method is synchronized with stopDetection, so the receiver field matches what is
     * registered. A second start while detection is running does nothing.
     */
    public synchronized void startDetection(@NonNull Context context) {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The saved car address is read on every broadcast, so a newly chosen car takes
                // effect without restarting detection.
                String carDevice = context.getSharedPreferences("car_bt_device", Context.MODE_PRIVATE).getString("address", null);
                // For example, with address A saved, a broadcast about device B is ignored even if
                // B is car audio. With nothing saved, only the class check in isCarDevice decides.
                if (device == null || (carDevice == null ? !isCarDevice(device) : !carDevice.equals(device.getAddress()))) {
                    return;
                }
                // Given the filter, any action other than ACL_CONNECTED is ACL_DISCONNECTED, which
                // is reported as false.
                onCarConnectionChanged(BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction()));
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Both registering and unregistering go through the application context, so start and stop
        // may be called with different contexts of the same app.
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    public synchronized void stopDetection(@NonNull Context context) {
        if (receiver == null) {
            return;
        }
        context.getApplicationContext().unregisterReceiver(receiver);
        receiver = null;
    }

    @Override
    public boolean isConnectedToCarHandsFree() {
        // Returns false until a change has been stored.
        return keyValueStorage.getBoolean(KEY_CAR_BT_CONNECTED, false);
    }

    private void onCarConnectionChanged(boolean connected) {
        // Off shift, changes are neither stored nor reported. A repeat of the stored state, such
        // as two connects in a row, is also dropped.
        if (!shiftStateProvider.isOnShift() || connected == isConnectedToCarHandsFree()) {
            return;
        }
        BringgLog.info(TAG, "car bluetooth " + (connected ? "connected" : "disconnected"));
        // The value is saved before the listeners run, so a listener that calls
        // isConnectedToCarHandsFree sees the new value.
        keyValueStorage.save(KEY_CAR_BT_CONNECTED, connected);
        sdkExecutors.mainThread().execute(() -> {
            for (CarBTStateChangedListener listener : listeners) {
                listener.onCarBTStateChanged(connected);
            }
        });
    }

    private static boolean isCarDevice(@NonNull BluetoothDevice device) {
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        // A device without a class can match only by its saved address.
        if (bluetoothClass == null) {
            return false;
        }
        int deviceClass = bluetoothClass.getDeviceClass();
        return deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE;
    }
}
