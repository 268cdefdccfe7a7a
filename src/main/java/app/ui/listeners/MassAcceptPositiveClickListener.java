package app.ui.listeners;

import android.view.View;

import com.galvoria.client.ui.fragments.MassAcceptFragment;

/**
 * Passes the positive button click to the view model; the fragment handles nothing here.
 */
public final class MassAcceptPositiveClickListener implements View.OnClickListener {
	public final MassAcceptFragment outer;

	public MassAcceptPositiveClickListener(MassAcceptFragment outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
	outer.getViewModel().onPositiveButtonClick();
	}
}
