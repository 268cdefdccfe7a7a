/*
 * The first stop for parsed realtime events. Shift start and end events go to the shift listener,
 * route optimization results to their listener, and every other name goes to the SDK callback.
 * After that, every event, whatever branch it took, is passed unchanged to the app's callback. So
 * the SDK acts on an event before the app hears of it, and both receive the same data object.
 */
package evlaria.connection.realtime.api;

import androidx.annotation.NonNull;

import evlaria.logging.BringgLog;
import evlaria.shift.ShiftEventsListener;

import org.json.JSONObject;

/**
 * Hands each realtime event on: shift events to the shift listener, route optimization results to
 * the optimizer, the rest to the SDK's handlers; every event then to the app's callback.
 */
public class RealTimeEventDispatcher implements RealTimeEventCallback {
    public static final String TAG = "RealTimeEventDispatcher";
    public static final String EVENT_SHIFT_STARTED = "shift:started";
    public static final String EVENT_SHIFT_ENDED = "shift:ended";
    public static final String EVENT_ROUTE_OPTIMIZATION_RESULT = "route_optimization:result";

    @NonNull
    public final RealTimeEventCallback appCallback;
    @NonNull
    public final RealTimeEventCallback sdkCallback;
    @NonNull
    public final ShiftEventsListener shiftEventsListener;
    @NonNull
    public final RouteOptimizationResponseListener routeOptimizationListener;

    public RealTimeEventDispatcher(@NonNull RealTimeEventCallback appCallback,
                                   @NonNull RealTimeEventCallback sdkCallback,
                                   @NonNull ShiftEventsListener shiftEventsListener,
                                   @NonNull RouteOptimizationResponseListener routeOptimizationListener) {
        this.appCallback = appCallback;
        this.sdkCallback = sdkCallback;
        this.shiftEventsListener = shiftEventsListener;
        this.routeOptimizationListener = routeOptimizationListener;
    }

    @Override
    public void onRealTimeEvent(@NonNull String eventName, @NonNull JSONObject data) {
        BringgLog.info(TAG, "realtime event " + eventName);
        switch (eventName) {
            case EVENT_SHIFT_STARTED:
                // optLong gives 0 when "shift_id" is missing or not numeric.
                shiftEventsListener.startShiftFromRemote(data.optLong("shift_id"));
                break;
            case EVENT_SHIFT_ENDED:
                // The device id is passed along with the shift id so the listener can compare
                // them. optString gives a default value when "device_id" is absent.
                shiftEventsListener.onShiftEndedFromRemote(data.optLong("shift_id"), data.optString("device_id"));
                break;
            case EVENT_ROUTE_OPTIMIZATION_RESULT:
                routeOptimizationListener.onRouteOptimizationResult(data);
                break;
            default:
                sdkCallback.onRealTimeEvent(eventName, data);
                break;
        }
        // This call is outside the switch, so it runs for every event. If a handler above throws,
        // it is skipped.
        appCallback.onRealTimeEvent(eventName, data);
    }
}
