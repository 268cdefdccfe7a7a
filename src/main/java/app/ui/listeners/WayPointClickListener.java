/*
 * Handles two waypoint screen clicks: calling the customer from a phone text view, and a task
 * button whose on-shift action depends on the task's state. The constructor used fixes kind and
 * decides whether subject holds a TextView or a Task, and onClick casts subject back accordingly.
 * Each path reads the fragment's listener at click time and does nothing when it is null.
 */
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
	public final int kind;
	public final WayPointFragment fragment;
	public final Object subject;
	public final Waypoint waypoint;

	public WayPointClickListener(WayPointFragment fragment, TextView phoneText, Waypoint wayPoint) {
		this.kind = 1;
		this.fragment = fragment;
		this.subject = phoneText;
		this.waypoint = wayPoint;
	}

	public WayPointClickListener(WayPointFragment fragment, Task task, Waypoint waypoint) {
		this.kind = 0;
		this.fragment = fragment;
		this.subject = task;
		this.waypoint = waypoint;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			default: {
				final TextView phoneText = (TextView) subject;
				final WayPointFragment.WayPointFragmentInteractionListener listener = fragment.mListener;
			if (listener != null) {
				listener.onCallCustomer(phoneText, waypoint);
			}
				break;
			}
			case 0: {
				final Task task = (Task) subject;
				final WayPointFragment.WayPointFragmentInteractionListener listener = fragment.mListener;
			if (listener == null) {
				return;
			}

			// Accepted and started tasks run MultiActionExecutable on shift. Accepted tasks that
			// have not started run WayPointShiftAction kind 0 unless the task is future, in which
			// case nothing runs. Unaccepted tasks run kind 1.
			if (task.isAccepted()) {
				if (task.isStarted()) {
					if (!waypoint.isCheckedIn()) {
					// Before check-in, an enabled button is disabled and ShiftCleanupRunnable is
					// posted on it 800 ms later; a button that is already disabled is left as it
					// is.
					if (fragment.buttonAppointmentAction.isEnabled()) {
						fragment.buttonAppointmentAction.setEnabled(false);
					fragment.buttonAppointmentAction.postDelayed(new ShiftCleanupRunnable(fragment.buttonAppointmentAction), 800);
					}
					}

				listener.doWhenOnShift(new MultiActionExecutable(fragment, listener));
				} else if (!task.isFuture()) {
				listener.doWhenOnShift(new WayPointShiftAction(fragment, task, 0));
				}
			} else {
				listener.doWhenOnShift(new WayPointShiftAction(fragment, task, 1));
			}
				break;
			}
		}
	}
}
