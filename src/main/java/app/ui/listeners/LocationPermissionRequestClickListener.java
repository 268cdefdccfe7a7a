/*
 * Asks the location permissions fragment to request location permissions each time the attached
 * view is clicked.
 */
package app.ui.listeners;

import android.view.View;

import com.galvoria.client.ui.fragments.LocationPermissionsFragment;

public final class LocationPermissionRequestClickListener implements View.OnClickListener {
	public final LocationPermissionsFragment fragment;

	public LocationPermissionRequestClickListener(LocationPermissionsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
	fragment.requestLocationPermissions();
	}
}
