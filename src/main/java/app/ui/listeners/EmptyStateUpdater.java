/*
 * Hides the task list's loading view. On shift, EmptyRecyclerUtil then updates the empty view
 * against the recycler; off shift, the empty view is hidden instead when it exists.
 */
package app.ui.listeners;

import android.view.View;

import com.galvoria.client.ui.fragments.TaskListFragment;
import com.galvoria.client.util.ui.EmptyRecyclerUtil;

public class EmptyStateUpdater implements Runnable {
	public final TaskListFragment fragment;

	public EmptyStateUpdater(TaskListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
	fragment.loadingView.setVisibility(View.GONE);
	if (fragment.isOnShift()) {
			EmptyRecyclerUtil.onItemsChanged(fragment.taskRecyclerView, fragment.emptyView);
		} else {
			if (fragment.emptyView != null) {
				fragment.emptyView.setVisibility(View.GONE);
			}
		}
	}
}
