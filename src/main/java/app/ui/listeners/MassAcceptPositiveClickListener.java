/*
 * Forwards clicks on the mass-accept screen's positive button to the view model's
 * onPositiveButtonClick, which it fetches from the fragment at click time.
 */
package app.ui.listeners;

import android.view.View;

import com.galvoria.client.ui.fragments.MassAcceptFragment;

public final class MassAcceptPositiveClickListener implements View.OnClickListener {
	public final MassAcceptFragment fragment;

	public MassAcceptPositiveClickListener(MassAcceptFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
	fragment.getViewModel().onPositiveButtonClick();
	}
}
