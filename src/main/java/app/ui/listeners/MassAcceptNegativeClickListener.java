/*
 * Forwards clicks on the mass-accept screen's negative button to the view model's
 * onNegativeButtonClick, which it fetches from the fragment at click time.
 */
package app.ui.listeners;

import android.view.View;

import com.galvoria.client.ui.fragments.MassAcceptFragment;

public final class MassAcceptNegativeClickListener implements View.OnClickListener {
	public final MassAcceptFragment fragment;

	public MassAcceptNegativeClickListener(MassAcceptFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
	fragment.getViewModel().onNegativeButtonClick();
	}
}
