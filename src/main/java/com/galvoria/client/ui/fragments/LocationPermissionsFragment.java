/*
 * Requests fine and coarse location from a dialog whose request and retry buttons are wired to
 * listeners. It closes itself when the view model's permission LiveData turns true. After the
 * system answers a request made here, the LiveData is refreshed, so the observer sees the new
 * state and the dialog dismisses if access was given.
 */
package com.galvoria.client.ui.fragments;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.galvoria.client.R;
import com.galvoria.client.ui.viewmodels.LocationPermissionsViewModel;

import app.ui.listeners.LocationPermissionRequestClickListener;
import app.ui.listeners.LocationPermissionRetryClickListener;
import evlaria.logging.BringgLog;

/**
 * Asks the driver for location permission; closes itself once it is given.
 */
public class LocationPermissionsFragment extends DialogFragment {

    public static final String TAG = "LocationPermissionsFragment";
    public static final int REQUEST_CODE_LOCATION_PERMISSIONS = 1201;

    private LocationPermissionsViewModel viewModel;

    @NonNull
    public LocationPermissionsViewModel getViewModel() {
        // Created lazily and scoped to this fragment, so every caller, including the click
        // listeners, gets the same instance.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(LocationPermissionsViewModel.class);
        }
        return viewModel;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_permissions, container, false);
        view.findViewById(R.id.location_permission_request).setOnClickListener(new LocationPermissionRequestClickListener(this));
        view.findViewById(R.id.location_permission_retry).setOnClickListener(new LocationPermissionRetryClickListener(this));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getViewModel().getLocationPermission().observe(getViewLifecycleOwner(), granted -> {
            // Boolean.TRUE.equals treats both false and null as not granted, which leaves the
            // dialog open.
            if (Boolean.TRUE.equals(granted)) {
                BringgLog.info(TAG, "location permission granted");
                dismissAllowingStateLoss();
            }
        });
    }

    public void requestLocationPermissions() {
        // Uses the fragment's own request, so the answer comes back to this fragment's
        // onRequestPermissionsResult with this code.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_CODE_LOCATION_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are ignored. The grant results are not read here; the LiveData is
        // refreshed instead.
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSIONS) {
            getViewModel().getLocationPermission().refresh();
        }
    }
}
