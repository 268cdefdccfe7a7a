package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import com.galvoria.client.ui.activities.MultiActionExecutable;
import com.galvoria.client.ui.fragments.WayPointFragment;

import app.runnables.ShiftCleanupRunnable;

import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;

/**
 * Click listener for {@link WayPointFragment}; {@code kind} 0 handles the task
 * action button, any other value calls the customer.
 */
public final class WayPointClickListener implements View.OnClickListener {
	/**
	 * The phone constructor sets kind 1, which the default case handles; only 0 means the action
	 * button.
	 */
	public final int kind;
	public final WayPointFragment outer;
	public final Object subject;
	public final Waypoint task;

	public WayPointClickListener(WayPointFragment outer, TextView phoneText, Waypoint wayPoint) {
		this.kind = 1;
		this.outer = outer;
		this.subject = phoneText;
		this.task = wayPoint;
	}

	public WayPointClickListener(WayPointFragment outer, Task task, Waypoint waypoint) {
		this.kind = 0;
		this.outer = outer;
		this.subject = task;
		this.task = waypoint;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			default: {
				final TextView phoneText = (TextView) subject;
				final Waypoint wayPoint = task;
				final WayPointFragment.WayPointFragmentInteractionListener mListener = outer.mListener;
			if (mListener != null) {
				mListener.onCallCustomer(phoneText, wayPoint);
			}
				break;
			}
			case 0: {
				final Task finalTask = (Task) subject;
				final Waypoint finalWaypoint = task;
				final WayPointFragment.WayPointFragmentInteractionListener mListener = outer.mListener;
			if (mListener == null) {
				return;
			}

			// Accepted and started leads to the multi-action. Accepted, not started and not future
			// starts the task (kind 0). Not accepted runs kind 1. An accepted future task that has
			// not started does nothing.
			if (finalTask.isAccepted()) {
				if (finalTask.isStarted()) {
					if (!finalWaypoint.isCheckedIn()) {
					// Before check-in, the button is disabled and handed to ShiftCleanupRunnable
					// 800 ms later. The isEnabled check keeps a second tap from posting another
					// runnable.
					if (outer.buttonAppointmentAction.isEnabled()) {
						outer.buttonAppointmentAction.setEnabled(false);
					outer.buttonAppointmentAction.postDelayed(new ShiftCleanupRunnable(outer.buttonAppointmentAction), 800);
					}
					}

				mListener.doWhenOnShift(new MultiActionExecutable(outer, mListener));
				} else if (!finalTask.isFuture()) {
				mListener.doWhenOnShift(new WayPointShiftAction(outer, finalTask, 0));
				}
			} else {
				mListener.doWhenOnShift(new WayPointShiftAction(outer, finalTask, 1));
			}
				break;
			}
		}
	}
}
