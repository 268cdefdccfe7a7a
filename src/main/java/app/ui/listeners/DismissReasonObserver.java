package app.ui.listeners;

import androidx.lifecycle.Observer;

import com.galvoria.client.ui.fragments.DismissTaskFragment;

import evlaria.util.ext.StringExtensions;

public final class DismissReasonObserver<T> implements Observer<String> {
	public final DismissTaskFragment outer;

	public DismissReasonObserver(DismissTaskFragment outer) {
		this.outer = outer;
	}

	@Override
	public void onChanged(String s) {
	// Null or empty comments are ignored. Otherwise selectedReasonIndex must be a valid index into
	// the view model's reasons.
	if (StringExtensions.nonEmpty(s)) {
		outer.cancelComment = s;
		outer.getViewModel().cancelTask(outer.getViewModel().getReasons().get(outer.selectedReasonIndex), outer.cancelComment);
		}
	}
}
