/*
 * Runs a Bluetooth LE scan for one home at a time and routes each scan result to per-beacon
 * detectors. connect builds a detector for each configured beacon id and starts the scan. Every
 * result is matched by device address or advertised name, updates that detector's distance and
 * time, and goes on to the detection and debugging listeners. disconnect stops the scan and drops
 * the detectors, and getConnectedDetectors reports those heard within the detector's timeout.
 * connect and disconnect hold the lock, while result handling reads the copy-on-write lists
 * without it.
 */
package evlaria.location.beacon;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.location.DebuggingHomeDetectionListener;
import evlaria.logging.BringgLog;
import evlaria.models.Home;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scans for the beacons of the home the driver is near (Bluetooth LE) and keeps one detector per
 * beacon id; a beacon matches by its device address or name.
 */
public class BeaconDetectionSupervisor {
    public static final String TAG = "BeaconDetection";

    /**
     * Copy-on-write, so scan callbacks can iterate while connect or disconnect change the list
     * without a ConcurrentModificationException.
     */
    public final List<BeaconDetector> detectors = new CopyOnWriteArrayList<>();
    public final List<DebuggingHomeDetectionListener> debuggingListeners = new CopyOnWriteArrayList<>();
    public final List<BeaconDetectionApi.Listener> detectionListeners = new CopyOnWriteArrayList<>();
    @Nullable
    private BluetoothLeScanner scanner;
    @Nullable
    private Home home;

    /**
     * A single callback instance is kept, so stopScan in disconnect gets the same object that
     * startScan registered.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, @NonNull ScanResult result) {
            onBeaconResult(result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            BringgLog.error(TAG, "beacon scan failed, error=" + errorCode);
            notifyDebugging("beacon scan failed, error=" + errorCode);
        }
    };

    @SuppressLint("MissingPermission")
    public synchronized void connect(@NonNull Context context, @Nullable Home home) {
        // A home equal to the current one is a no-op, so a running scan is not restarted. A null
        // or beacon-disabled home returns before disconnect, leaving any current scan running.
        if (home == null || !home.isBeaconEnabled() || home.equals(this.home)) {
            return;
        }
        // Stops any earlier scan and clears its detectors before the new ones are built.
        disconnect();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter and Bluetooth switched off both end in the null path below. The
        // previous scan is already stopped by then, so nothing scans afterwards.
        BluetoothLeScanner leScanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (leScanner == null) {
            BringgLog.warn(TAG, "no bluetooth LE scanner, can't look for the beacons of home " + home.getId());
            notifyDebugging("bluetooth off, no beacon scan for home " + home.getId());
            return;
        }
        // A repeated beacon id gives a repeated detector, and one result updates each of them.
        for (String beaconId : home.getBeaconConfig().getBeaconIds()) {
            detectors.add(new BeaconDetector(home, beaconId));
        }
        this.home = home;
        this.scanner = leScanner;
        // Without the scan permission, startScan throws SecurityException. It is logged and
        // reported, while home, scanner and detectors stay set.
        try {
            leScanner.startScan(scanCallback);
            notifyDebugging("scanning for " + detectors.size() + " beacons of home " + home.getId());
        } catch (SecurityException e) {
            BringgLog.error(TAG, "no bluetooth scan permission");
            notifyDebugging("no bluetooth scan permission");
        }
    }

    @SuppressLint("MissingPermission")
    public synchronized void disconnect() {
        // Fields are cleared before stopping. A second disconnect therefore finds no scanner and
        // sends no debug event.
        BluetoothLeScanner leScanner = scanner;
        scanner = null;
        home = null;
        detectors.clear();
        if (leScanner != null) {
            // Either exception is only logged; the fields are already cleared.
            try {
                leScanner.stopScan(scanCallback);
            } catch (SecurityException | IllegalStateException e) {
                BringgLog.warn(TAG, "can't stop the beacon scan: " + e.getMessage());
            }
            notifyDebugging("beacon scan stopped");
        }
    }

    /** The detectors whose beacon was heard lately. */
    @NonNull
    public Collection<BeaconDetector> getConnectedDetectors() {
        // A single timestamp judges every detector against the same moment. The returned list is a
        // new snapshot the caller may keep.
        long now = System.currentTimeMillis();
        List<BeaconDetector> connected = new ArrayList<>();
        for (BeaconDetector detector : detectors) {
            if (detector.isConnected(now)) {
                connected.add(detector);
            }
        }
        return connected;
    }

    public void addDebuggingHomeDetectionListener(@NonNull DebuggingHomeDetectionListener listener) {
        debuggingListeners.add(listener);
    }

    public void removeDebuggingHomeDetectionListener(@NonNull DebuggingHomeDetectionListener listener) {
        debuggingListeners.remove(listener);
    }

    @SuppressLint("MissingPermission")
    public void onBeaconResult(@NonNull ScanResult result) {
        // Matching is case-insensitive against either the address or the advertised name. A null
        // name never matches, since equalsIgnoreCase returns false for null.
        String address = result.getDevice().getAddress();
        String name = result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName();
        // A missing scan record gives txPower 0, which the detector treats like an absent power
        // and replaces with its default.
        int txPower = result.getScanRecord() == null ? 0 : result.getScanRecord().getTxPowerLevel();
        for (BeaconDetector detector : detectors) {
            if (detector.beaconId.equalsIgnoreCase(address) || detector.beaconId.equalsIgnoreCase(name)) {
                detector.onBeaconSeen(result.getRssi(), txPower, System.currentTimeMillis());
                notifyDebugging("beacon " + detector.beaconId + " at " + detector.getDistanceMeters() + "m");
                for (BeaconDetectionApi.Listener listener : detectionListeners) {
                    // The distance bucket comes from the same estimate. For example, rssi -65 with
                    // the default power -59 gives 10^(6/20) ≈ 2.0 m, which is NEAR. Listeners run
                    // on the scan callback's thread.
                    listener.onBeaconDetected(detector, BeaconDistance.of(detector.getDistanceMeters()), detector.getDistanceMeters());
                }
            }
        }
    }

    /**
     * Runs listeners on the caller's thread, both under the connect/disconnect lock and from scan
     * callbacks.
     */
    private void notifyDebugging(@NonNull String message) {
        for (DebuggingHomeDetectionListener listener : debuggingListeners) {
            listener.onHomeDetectionEvent(TAG, message);
        }
    }
}
