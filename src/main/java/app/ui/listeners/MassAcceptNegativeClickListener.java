package app.ui.listeners;

import android.view.View;

import com.galvoria.client.ui.fragments.MassAcceptFragment;

/**
 * Passes the negative button click to the view model; the fragment handles nothing here.
 */
public final class MassAcceptNegativeClickListener implements View.OnClickListener {
	public final MassAcceptFragment outer;

	public MassAcceptNegativeClickListener(MassAcceptFragment outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
	outer.getViewModel().onNegativeButtonClick();
	}
}
