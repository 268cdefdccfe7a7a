package app.ui.listeners;

import android.view.View;

import com.galvoria.client.ui.fragments.LocationPermissionsFragment;

public final class LocationPermissionRetryClickListener implements View.OnClickListener {
	public final LocationPermissionsFragment outer;

	public LocationPermissionRetryClickListener(LocationPermissionsFragment outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
	// Permission state is refreshed before the dialog closes. Dismissal allows state loss, so it
	// also works after state is saved.
	outer.getViewModel().getLocationPermission().refresh();
	outer.dismissAllowingStateLoss();
	}
}
