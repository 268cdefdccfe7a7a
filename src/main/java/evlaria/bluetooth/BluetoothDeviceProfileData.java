package evlaria.bluetooth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** A paired Bluetooth device the driver may name as the car's. */
public final class BluetoothDeviceProfileData {
    @Nullable
    public final String name;
    @NonNull
    public final String address;

    public BluetoothDeviceProfileData(@Nullable String name, @NonNull String address) {
        this.name = name;
        this.address = address;
    }

    @NonNull
    @Override
    public String toString() {
        return name == null ? address : name;
    }
}
