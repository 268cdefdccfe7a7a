package app.ui.listeners;

import android.view.View;

import com.galvoria.client.ui.fragments.TaskListFragment;
import com.galvoria.client.util.ui.EmptyRecyclerUtil;

/**
 * Ends the loading state of TaskListFragment. Off shift, the empty view stays hidden even when the
 * list is empty.
 */
public class EmptyStateUpdater implements Runnable {
	public final TaskListFragment outer;

	public EmptyStateUpdater(TaskListFragment outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
	outer.loadingView.setVisibility(View.GONE);
	if (outer.isOnShift()) {
			EmptyRecyclerUtil.onItemsChanged(outer.taskRecyclerView, outer.emptyView);
		} else {
			if (outer.emptyView != null) {
				outer.emptyView.setVisibility(View.GONE);
			}
		}
	}
}
