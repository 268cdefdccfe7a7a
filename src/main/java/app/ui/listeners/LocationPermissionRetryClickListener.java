/*
 * On click, refreshes the location permission state held by the fragment's view model, then
 * dismisses the fragment while allowing state loss, so the dismissal still works after instance
 * state is saved.
 */
package app.ui.listeners;

import android.view.View;

import com.galvoria.client.ui.fragments.LocationPermissionsFragment;

public final class LocationPermissionRetryClickListener implements View.OnClickListener {
	public final LocationPermissionsFragment fragment;

	public LocationPermissionRetryClickListener(LocationPermissionsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
	fragment.getViewModel().getLocationPermission().refresh();
	fragment.dismissAllowingStateLoss();
	}
}
