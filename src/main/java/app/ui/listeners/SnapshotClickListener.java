package app.ui.listeners;

import android.view.View;

import com.galvoria.client.ui.fragments.FormCameraFragment;

/**
 * Each click calls the fragment's takePictureSnapshot once; the clicked view is not read.
 */
public final class SnapshotClickListener implements View.OnClickListener {
	public final FormCameraFragment outer;

	public SnapshotClickListener(FormCameraFragment outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View view) {
	outer.takePictureSnapshot();
	}
}
