package evlaria.util;

import androidx.annotation.NonNull;

import evlaria.storage.kvs.KeyValueStorage;

import java.util.UUID;

/**
 * The id of this installation, made once and kept under "device_id" (a key that survives logout;
 * persistDeviceId writes it again after a wipe).
 */
public class DeviceIdGenerator {
    static final String KEY_DEVICE_ID = "device_id";

    @NonNull
    public final KeyValueStorage keyValueStorage;
    @NonNull
    private final String deviceId;

    public DeviceIdGenerator(@NonNull KeyValueStorage keyValueStorage) {
        this.keyValueStorage = keyValueStorage;
        String stored = keyValueStorage.getString(KEY_DEVICE_ID);
        if (stored.isEmpty()) {
            stored = UUID.randomUUID().toString();
            keyValueStorage.save(KEY_DEVICE_ID, stored);
        }
        this.deviceId = stored;
    }

    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

    public void persistDeviceId() {
        keyValueStorage.save(KEY_DEVICE_ID, deviceId);
    }
}
