/*
 * Watches the map of removed tasks keyed by task id. When the fragment's taskId appears as a key,
 * it logs under TASK_ACCEPT and dismisses the fragment while allowing state loss. Map values are
 * never read.
 */
package app.ui.listeners;

import androidx.lifecycle.Observer;

import com.galvoria.client.ui.fragments.FreeTaskFragment;

import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;

import java.util.Map;

public final class TaskRemovedObserver implements Observer<Map<Long, ?>> {
	public final FreeTaskFragment fragment;

	public TaskRemovedObserver(FreeTaskFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onChanged(Map<Long, ?> removedTasks) {
	if (removedTasks.containsKey(fragment.taskId)) {
		BringgLog.Companion.info(LogTag.TASK_ACCEPT, "dismiss incoming task fragment - task was removed");
		fragment.dismissAllowingStateLoss();
		}
	}
}
