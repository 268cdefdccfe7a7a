package com.galvoria.client.ui.viewmodels

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData

/**
 * Whether the app may read the driver's location: the permission is given and the device's
 * location is switched on.
 */
data class LocationState(val isPermissionGranted: Boolean, val isLocationEnabled: Boolean) {

    val isLocationAvailable: Boolean
        get() = isPermissionGranted && isLocationEnabled

    /** Reads the state each time a screen starts observing, and on [refresh]. */
    class LocationStateLiveData(private val application: Application) : LiveData<LocationState>() {

        override fun onActive() {
            refresh()
        }

        fun refresh() {
            val granted = ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED
            val locationManager = application.getSystemService(LocationManager::class.java)
            val enabled = locationManager != null && locationManager.isLocationEnabled
            val state = LocationState(granted, enabled)
            if (state != value) {
                value = state
            }
        }
    }
}
