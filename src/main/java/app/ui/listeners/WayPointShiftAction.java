package app.ui.listeners;

import com.galvoria.client.ui.activities.BaseActivity;
import com.galvoria.client.ui.activities.ActivityResultCallback;
import com.galvoria.client.ui.fragments.WayPointFragment;
import com.galvoria.client.ui.interfaces.OnShiftExecutable;
import com.galvoria.client.util.ui.dialogs.DialogUtil;

import evlaria.models.Break;
import evlaria.models.tasks.Task;

/**
 * On-shift action for {@link WayPointFragment}; {@code kind} 0 starts the task and
 * offers to end a running break, any other value handles a task that is no longer free.
 */
public final class WayPointShiftAction implements OnShiftExecutable {
	public final int kind;
	public final WayPointFragment fragment;
	public final Task task;

	public WayPointShiftAction(WayPointFragment fragment, Task task, int kind) {
		this.kind = kind;
		this.fragment = fragment;
		this.task = task;
	}

	@Override
	public void execute() {
		switch (kind) {
			default: {
			// The fragment treats the task as accepted here only when it is no longer free and the
			// configuration does not wait for an accept reply.
			if (!task.isFree() && !fragment.mListener.getConfig().isWaitForAcceptReply()) {
				fragment.onTaskAccepted();
			}
				break;
			}
			case 0: {
			// The start request is made first. The end-break dialog follows only while a break is
			// running, and the lifecycle activity must be a BaseActivity.
			fragment.mListener.tryStartTask(task, new ActivityResultCallback(fragment));
			Break currentBreak = fragment.currentBreak;
			if (currentBreak != null) {
				long id = currentBreak.getId();
					DialogUtil.showEndBreakDialog((BaseActivity) fragment.getActivity(), id, fragment.mListener.getApp().getSDKClientInstance().getBreakActions());
				}
				break;
			}
		}
	}
}
