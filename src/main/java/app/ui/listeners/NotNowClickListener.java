package app.ui.listeners;

import android.view.View;

import com.galvoria.client.ui.fragments.FreeTaskFragment;

import evlaria.models.tasks.Task;

public final class NotNowClickListener implements View.OnClickListener {
	public final FreeTaskFragment outer;
	public final Task task;

	/**
	 * Only the fragment and the task are kept. A click acts on the task given here, not on
	 * whatever the fragment shows later.
	 */
	public NotNowClickListener(FreeTaskFragment outer, boolean supportAutoReject, boolean manualMode, Task task, String additionalInfo, long pickupInMillis) {
		this.outer = outer;
		this.task = task;
	}

	@Override
	public void onClick(View v) {
	outer.onNotNowClicked(task);
	}
}
