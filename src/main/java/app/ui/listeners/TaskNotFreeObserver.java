/*
 * Watches the map of free tasks keyed by task id. Once the fragment's taskId is no longer a key,
 * it logs under TASK_ACCEPT and dismisses the fragment while allowing state loss. Map values are
 * never read.
 */
package app.ui.listeners;

import androidx.lifecycle.Observer;

import com.galvoria.client.ui.fragments.FreeTaskFragment;

import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;

import java.util.Map;

public final class TaskNotFreeObserver implements Observer<Map<Long, ?>> {
	public final FreeTaskFragment fragment;

	public TaskNotFreeObserver(FreeTaskFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onChanged(Map<Long, ?> freeTasks) {
	if (!freeTasks.containsKey(fragment.taskId)) {
		BringgLog.Companion.info(LogTag.TASK_ACCEPT, "dismiss incoming task fragment - task is not free anymore");
		fragment.dismissAllowingStateLoss();
		}
	}
}
