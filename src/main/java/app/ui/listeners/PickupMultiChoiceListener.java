/*
 * Records the latest checked state from the pickup list's multi-choice dialog in the fragment's
 * optionChecked; the item index is ignored, so every item writes the same field.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.galvoria.client.ui.fragments.PickupListFragment;

public final class PickupMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	public final PickupListFragment fragment;

	public PickupMultiChoiceListener(PickupListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	fragment.optionChecked = isChecked;
	}
}
