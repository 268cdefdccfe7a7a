/*
 * Takes a picture snapshot through the card camera fragment on each click of the view it is
 * attached to.
 */
package app.ui.listeners;

import android.view.View;

import com.galvoria.client.ui.fragments.TakePictureCardCameraFragment;

public final class CardSnapshotClickListener implements View.OnClickListener {
	public final TakePictureCardCameraFragment fragment;

	public CardSnapshotClickListener(TakePictureCardCameraFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
	fragment.takePictureSnapshot();
	}
}
