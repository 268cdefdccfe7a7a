/*
 * Chooses the free-task action from a flag fixed at construction. When auto-reject is supported,
 * the click goes to onNotNowClicked; otherwise it goes to onRejectClicked. Both calls receive the
 * stored task, and the other constructor arguments play no part.
 */
package app.ui.listeners;

import android.view.View;

import com.galvoria.client.ui.fragments.FreeTaskFragment;

import evlaria.models.tasks.Task;

public final class NotNowOrRejectClickListener implements View.OnClickListener {
	public final FreeTaskFragment fragment;
	public final boolean supportAutoReject;
	public final Task task;

	public NotNowOrRejectClickListener(FreeTaskFragment fragment, boolean supportAutoReject, boolean manualMode, Task task, String additionalInfo, long pickupInMillis) {
		this.fragment = fragment;
		this.supportAutoReject = supportAutoReject;
		this.task = task;
	}

	@Override
	public void onClick(View v) {
		if (supportAutoReject) {
		fragment.onNotNowClicked(task);
		} else {
		fragment.onRejectClicked(task);
		}
	}
}
