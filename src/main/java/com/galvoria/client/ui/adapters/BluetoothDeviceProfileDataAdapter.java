/*
 * Lists paired Bluetooth devices as drop-down rows and reports a choice to a
 * DeviceSelectedListener. It reuses DropDownListAdapter for counting and binding, so each row
 * shows String.valueOf(device) and carries the device as its view tag; only the creation of
 * holders is replaced.
 */
package com.galvoria.client.ui.adapters;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ui.click.PrimaryClickHandler;
import evlaria.bluetooth.BluetoothDeviceProfileData;

import java.util.List;

/** The paired Bluetooth devices; a click on one selects it. */
public class BluetoothDeviceProfileDataAdapter extends DropDownListAdapter {
    public interface DeviceSelectedListener {
        void onDeviceSelected(@NonNull BluetoothDeviceProfileData device);
    }

    @NonNull
    public final DeviceSelectedListener deviceSelectedListener;

    public BluetoothDeviceProfileDataAdapter(@NonNull List<BluetoothDeviceProfileData> devices, @NonNull DeviceSelectedListener deviceSelectedListener) {
        super(devices);
        this.deviceSelectedListener = deviceSelectedListener;
    }

    public static final class DeviceViewHolder extends ViewHolder {
        @NonNull
        public final BluetoothDeviceProfileDataAdapter deviceAdapter;

        public DeviceViewHolder(@NonNull BluetoothDeviceProfileDataAdapter adapter, @NonNull TextView view) {
            super(adapter, view);
            deviceAdapter = adapter;
            // setOnClickListener replaces the SecondaryClickHandler that the superclass
            // constructor set, so this row's clicks go only to PrimaryClickHandler. That handler
            // receives this holder, and through deviceAdapter the holder leads to the adapter's
            // deviceSelectedListener.
            view.setOnClickListener(new PrimaryClickHandler(this));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceViewHolder(this, new TextView(parent.getContext()));
    }
}
