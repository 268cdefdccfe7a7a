package evlaria.location.beacon;

import android.bluetooth.le.ScanResult;

import androidx.annotation.NonNull;

import evlaria.models.Home;

/** One beacon of a home: when it was last heard and how far away it seemed. */
public class BeaconDetector implements BeaconDetectionApi {
    /** A beacon not heard for this long is out of range. */
    public static final long IN_RANGE_TIMEOUT_MILLIS = 30_000L;
    /** The signal strength at one meter when the beacon does not send its own. */
    public static final int DEFAULT_TX_POWER = -59;

    @NonNull
    public final Home home;
    @NonNull
    public final String beaconId;
    private volatile long lastSeenAt;
    private volatile double distanceMeters = -1;

    public BeaconDetector(@NonNull Home home, @NonNull String beaconId) {
        this.home = home;
        this.beaconId = beaconId;
    }

    public void onBeaconSeen(int rssi, int txPower, long time) {
        int power = txPower == ScanResult.TX_POWER_NOT_PRESENT || txPower == 0 ? DEFAULT_TX_POWER : txPower;
        distanceMeters = Math.pow(10d, (power - rssi) / 20d);
        lastSeenAt = time;
    }

    public boolean isConnected(long now) {
        return lastSeenAt > 0 && now - lastSeenAt <= IN_RANGE_TIMEOUT_MILLIS;
    }

    @Override
    public long getHomeId() {
        return home.getId();
    }

    @NonNull
    @Override
    public String getBeaconId() {
        return beaconId;
    }

    /** The estimated distance in meters, -1 before the beacon was heard. */
    public double getDistanceMeters() {
        return distanceMeters;
    }

    @NonNull
    @Override
    public String toString() {
        return "BeaconDetector{home=" + home.getId() + ", beacon=" + beaconId + ", distance=" + distanceMeters + "}";
    }
}
