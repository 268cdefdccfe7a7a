package com.galvoria.client.ui.viewmodels

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

/**
 * Whether the driver has given the app location permission.
 */
class LocationPermissionsViewModel(application: Application) : AndroidViewModel(application) {

    val locationPermission = LocationPermissionLiveData(application)

    class LocationPermissionLiveData(private val application: Application) : LiveData<Boolean>() {

        override fun onActive() {
            refresh()
        }

        /** Reads the permission state again, e.g. after the system prompt or the settings screen. */
        fun refresh() {
            value = ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED
        }
    }
}
