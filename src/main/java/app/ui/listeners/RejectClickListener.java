/*
 * On click, hands the task stored at construction to FreeTaskFragment.onRejectClicked; the flags,
 * extra info and pickup time that the constructor takes do not change the click.
 */
package app.ui.listeners;

import android.view.View;

import com.galvoria.client.ui.fragments.FreeTaskFragment;

import evlaria.models.tasks.Task;

public final class RejectClickListener implements View.OnClickListener {
	public final FreeTaskFragment fragment;
	public final Task task;

	public RejectClickListener(FreeTaskFragment fragment, boolean supportAutoReject, boolean manualMode, Task task, String additionalInfo, long pickupInMillis) {
		this.fragment = fragment;
		this.task = task;
	}

	@Override
	public void onClick(View v) {
	fragment.onRejectClicked(task);
	}
}
