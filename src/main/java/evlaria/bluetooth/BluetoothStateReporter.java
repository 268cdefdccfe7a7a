/*
 * While the shift-active live data holds true, keeps a receiver registered for Bluetooth adapter
 * state broadcasts, and removes it when the value turns false or null. Each on or off state seen
 * while the shift provider also reports a shift is sent to the server on the network executor. A
 * failed report is only logged. Observer callbacks arrive on the main thread, so the receiver
 * field is changed only there.
 */
package evlaria.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import evlaria.SDKExecutors;
import evlaria.connection.http.api.ApiManager;
import evlaria.logging.BringgLog;
import evlaria.providers.ShiftStateProvider;

/**
 * While a shift is active, listens for the device's Bluetooth being turned on or off and tells the
 * server of each change.
 */
public class BluetoothStateReporter {
    public static final String TAG = "BluetoothStateReporter";

    @NonNull
    public final Context context;
    @NonNull
    public final ShiftStateProvider shiftStateProvider;
    @NonNull
    public final ApiManager apiManager;
    @NonNull
    public final SDKExecutors executors;
    @Nullable
    private BroadcastReceiver receiver;

    public BluetoothStateReporter(@NonNull Context context, @NonNull LiveData<Boolean> shiftActiveLiveData,
                                  @NonNull ShiftStateProvider shiftStateProvider, @NonNull ApiManager apiManager,
                                  @NonNull SDKExecutors executors) {
        // The receiver is registered on the application context, so it is not tied to the lifetime
        // of an activity or service that may be passed in.
        this.context = context.getApplicationContext();
        this.shiftStateProvider = shiftStateProvider;
        this.apiManager = apiManager;
        this.executors = executors;
        // observeForever must be called on the main thread, hence the post. No code here removes
        // the observer.
        executors.mainThread().execute(() -> shiftActiveLiveData.observeForever(this::onShiftActiveChanged));
    }

    private void onShiftActiveChanged(@Nullable Boolean shiftActive) {
        // A null value counts as off, so it unregisters the same way false does.
        if (Boolean.TRUE.equals(shiftActive)) {
            // The null check keeps repeated true values from registering a second receiver.
            if (receiver == null) {
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // A missing extra reads as BluetoothAdapter.ERROR, which
                        // onBluetoothStateChanged ignores.
                        onBluetoothStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
                    }
                };
                context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            }
        } else if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void onBluetoothStateChanged(int state) {
        // Transitional states such as turning on or turning off are dropped, so one toggle gives
        // at most one report.
        if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_OFF) {
            return;
        }
        // The shift provider is checked as well, so a broadcast is reported only while it too says
        // the driver is on shift.
        if (!shiftStateProvider.isOnShift()) {
            return;
        }
        final boolean enabled = state == BluetoothAdapter.STATE_ON;
        BringgLog.info(TAG, "bluetooth state changed, enabled=" + enabled);
        executors.network().execute(() -> {
            if (!apiManager.reportBluetoothState(enabled)) {
                BringgLog.warn(TAG, "bluetooth state report failed, enabled=" + enabled);
            }
        });
    }
}
