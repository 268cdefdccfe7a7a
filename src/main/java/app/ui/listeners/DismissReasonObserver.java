/*
 * Watches the cancel comment: a comment that passes StringExtensions.nonEmpty is stored on the
 * fragment, and the task is cancelled with the reason at the fragment's selected index plus that
 * comment; other updates change nothing.
 */
package app.ui.listeners;

import androidx.lifecycle.Observer;

import com.galvoria.client.ui.fragments.DismissTaskFragment;

import evlaria.util.ext.StringExtensions;

public final class DismissReasonObserver implements Observer<String> {
	public final DismissTaskFragment fragment;

	public DismissReasonObserver(DismissTaskFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onChanged(String comment) {
	if (StringExtensions.nonEmpty(comment)) {
		fragment.cancelComment = comment;
		fragment.getViewModel().cancelTask(fragment.getViewModel().getReasons().get(fragment.selectedReasonIndex), fragment.cancelComment);
		}
	}
}
