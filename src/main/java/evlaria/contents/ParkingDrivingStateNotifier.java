/*
 * Turns speed readings and car Bluetooth connection changes into a parking or driving state and
 * pushes each change to the registered listeners. The two speed checks are called from outside,
 * and Bluetooth changes arrive through the car listener; all three paths go through one setter
 * that ignores repeats. The state starts unknown. It leaves that state only on a driving signal or
 * on a Bluetooth disconnect at low speed, because the speed-based parking check needs the state to
 * be driving first.
 */
package evlaria.contents;

import androidx.annotation.NonNull;

import evlaria.bluetooth.CarBTStateChangedListener;
import evlaria.location.activityDetection.CarHandsFreeConnectionDataProvider;
import evlaria.location.activityDetection.ParkingDrivingStateListener;
import evlaria.location.parking_detection.ParkingState;
import evlaria.location.speedDetection.UserSpeedProvider;
import evlaria.logging.BringgLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ParkingDrivingStateNotifier implements ParkingDrivingStateNotifierProvider, CarBTStateChangedListener {
    public static final String TAG = "ParkingDrivingState";
    /** 20 km/h: at or above it the driver drives. */
    public static final float DRIVING_SPEED_MPS = 5.5f;
    /** 5 km/h: below it a driver who drove has stopped. */
    public static final float STOPPED_SPEED_MPS = 1.4f;

    @NonNull
    public final CarHandsFreeConnectionDataProvider carHandsFreeConnectionDataProvider;
    @NonNull
    public final UserSpeedProvider userSpeedProvider;
    /**
     * Copy-on-write, so notifying iterates a snapshot, and a listener may register or unregister
     * from inside its callback without a ConcurrentModificationException.
     */
    public final List<ParkingDrivingStateListener> listeners = new CopyOnWriteArrayList<>();
    @NonNull
    private volatile ParkingState state = ParkingState.UNKNOWN;

    public ParkingDrivingStateNotifier(@NonNull CarHandsFreeConnectionDataProvider carHandsFreeConnectionDataProvider,
                                       @NonNull UserSpeedProvider userSpeedProvider) {
        this.carHandsFreeConnectionDataProvider = carHandsFreeConnectionDataProvider;
        this.userSpeedProvider = userSpeedProvider;
    }

    @Override
    public void registerParkingListener(@NonNull ParkingDrivingStateListener listener) {
        // Skips a listener already in the list, so one listener does not end up with two entries.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void unRegisterParkingListener(@NonNull ParkingDrivingStateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void checkStateOnSpeedChange() {
        // This check only ever moves the state to driving. A slow speed here never parks; between
        // the stopped and driving speeds no path changes the state.
        if (userSpeedProvider.getUserSpeed().getSpeedMps() >= DRIVING_SPEED_MPS) {
            setState(ParkingState.DRIVING);
        }
    }

    @Override
    public void checkStateBySpeed() {
        if (state == ParkingState.DRIVING && userSpeedProvider.getUserSpeed().getSpeedMps() < STOPPED_SPEED_MPS
                && !carHandsFreeConnectionDataProvider.isConnectedToCarHandsFree()) {
            setState(ParkingState.PARKED);
        }
    }

    @Override
    public void onCarBTStateChanged(boolean connected) {
        // Connecting always means driving, whatever the speed. Disconnecting parks only below the
        // stopped speed: at 3 m/s the state stays as it was, and a later checkStateBySpeed below
        // 1.4 m/s parks it.
        if (connected) {
            setState(ParkingState.DRIVING);
        } else if (userSpeedProvider.getUserSpeed().getSpeedMps() < STOPPED_SPEED_MPS) {
            setState(ParkingState.PARKED);
        }
    }

    private void setState(@NonNull ParkingState newState) {
        // The compare and the set share the lock, so two threads setting the same state notify
        // only once. Listeners run after the lock is released, on the caller's thread.
        synchronized (this) {
            if (state == newState) {
                return;
            }
            state = newState;
        }
        BringgLog.info(TAG, "driver state " + newState);
        for (ParkingDrivingStateListener listener : listeners) {
            listener.onParkingDrivingStateChanged(newState);
        }
    }
}
