/*
 * Shows tasks from the app's content manager in an expandable RecyclerView through RunsAdapter,
 * then updates the loading and empty views after each reload. The adapter holds a
 * ForwardingCallback on this fragment and the very same selectedTaskIds set, so a toggle here
 * changes what the adapter reads without any copying. refresh does nothing until onViewCreated has
 * set the RecyclerView, and onViewCreated ends by calling it for the first load.
 */
package com.galvoria.client.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvoria.client.R;
import com.galvoria.client.controllers.BringgApp;
import com.galvoria.client.ui.adapters.tasklist.RunsAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import java.util.LinkedHashSet;
import java.util.Set;

import app.callbacks.ForwardingCallback;
import app.ui.listeners.EmptyStateUpdater;
import evlaria.models.TaskComparable;
import evlaria.models.tasks.Task;

/**
 * The driver's open tasks grouped by run; a task row goes to the host's callback, which opens the
 * task or, in selection mode, selects it.
 */
public class TaskListFragment extends Fragment {
    public static final String TAG = "TaskListFragment";

    /** Told which task row the driver chose. */
    public interface Callback {
        void onItemChosen(@NonNull TaskComparable item);
    }

    public RecyclerView taskRecyclerView;
    public RecyclerViewExpandableItemManager expandableItemManager;
    @Nullable
    public Callback callback;
    public View loadingView;
    @Nullable
    public TextView emptyView;
    /** Selection mode: rows are picked for merging instead of opened. */
    public boolean selectionMode;
    /**
     * Insertion-ordered, so ids keep the order in which they were picked; the adapter reads this
     * same set.
     */
    public final Set<Long> selectedTaskIds = new LinkedHashSet<>();
    public final RunsAdapter adapter = new RunsAdapter(new ForwardingCallback(this), selectedTaskIds);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Set to null when the host is not a Callback, so no host from an earlier attach is kept;
        // onDetach clears it as well.
        callback = context instanceof Callback ? (Callback) context : null;
    }

    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        taskRecyclerView = view.findViewById(R.id.task_recycler_view);
        loadingView = view.findViewById(R.id.task_list_loading);
        emptyView = view.findViewById(R.id.task_list_empty);
        taskRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Null saved state means no expansion state is restored. The RecyclerView gets the
        // manager's wrapped adapter, not RunsAdapter directly, so the manager can handle the
        // expandable groups.
        expandableItemManager = new RecyclerViewExpandableItemManager(null);
        taskRecyclerView.setAdapter(expandableItemManager.createWrappedAdapter(adapter));
        expandableItemManager.attachRecyclerView(taskRecyclerView);
        refresh();
    }

    @NonNull
    BringgApp getApp() {
        return (BringgApp) requireActivity().getApplication();
    }

    public boolean isOnShift() {
        return getApp().getStateManager().isOnShift();
    }

    /** Reloads the rows from the tasks in memory. */
    public void refresh() {
        // Called before onViewCreated, for example from onTaskUpdated, it returns at once.
        if (taskRecyclerView == null) {
            return;
        }
        // The adapter gets a copy of the in-memory tasks, so later changes to those tasks show
        // only after another refresh.
        adapter.setTasks(getApp().getContentManager().copyTasksFromMemory());
        // Posted to the view's message queue, so the empty-state update runs after this call
        // returns instead of during it.
        taskRecyclerView.post(new EmptyStateUpdater(this));
    }

    public void onTaskUpdated(@NonNull Task task) {
        // Ignores which task changed and reloads every row.
        refresh();
    }

    /** In selection mode a chosen task is picked or unpicked. */
    public void toggleSelection(long taskId) {
        // Set.remove returns false when the id was absent, so a single call both adds and removes:
        // toggling id 7 twice leaves the set as it was.
        if (!selectedTaskIds.remove(taskId)) {
            selectedTaskIds.add(taskId);
        }
        // All rows are rebound, since only the shared set changed and no row position is known
        // here.
        adapter.notifyDataSetChanged();
    }
}
