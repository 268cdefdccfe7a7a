/*
 * Takes a picture snapshot through the form camera fragment on each click of the attached view.
 */
package app.ui.listeners;

import android.view.View;

import com.galvoria.client.ui.fragments.FormCameraFragment;

public final class SnapshotClickListener implements View.OnClickListener {
	public final FormCameraFragment fragment;

	public SnapshotClickListener(FormCameraFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
	fragment.takePictureSnapshot();
	}
}
