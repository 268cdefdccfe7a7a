package com.galvoria.client.ui.fragments;

import android.content.Intent;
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
import com.galvoria.client.ui.activities.TaskActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.ui.listeners.EmptyStateUpdater;
import evlaria.models.tasks.Task;

/** The driver's open tasks, a row each; a row opens its task, or in selection mode selects it. */
public class TaskListFragment extends Fragment {
    public static final String TAG = "TaskListFragment";

    public RecyclerView taskRecyclerView;
    public View loadingView;
    @Nullable
    public TextView emptyView;
    public final TasksAdapter adapter = new TasksAdapter();
    /** Selection mode: rows are picked for merging instead of opened. */
    public boolean selectionMode;
    public final Set<Long> selectedTaskIds = new LinkedHashSet<>();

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
        taskRecyclerView.setAdapter(adapter);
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
        if (taskRecyclerView == null) {
            return;
        }
        adapter.tasks.clear();
        adapter.tasks.addAll(getApp().getContentManager().copyTasksFromMemory());
        adapter.notifyDataSetChanged();
        taskRecyclerView.post(new EmptyStateUpdater(this));
    }

    public void onTaskUpdated(@NonNull Task task) {
        for (int i = 0; i < adapter.tasks.size(); i++) {
            if (adapter.tasks.get(i).getId() == task.getId()) {
                adapter.tasks.set(i, task);
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    public final class TasksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final List<Task> tasks = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Task task = tasks.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(task.getTitleWithFallback());
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(
                    task.getWayPoints().isEmpty() ? "" : task.getWayPoints().get(0).getExtendedAddress());
            holder.itemView.setBackgroundResource(selectedTaskIds.contains(task.getId()) ? R.color.selected_row : 0);
            holder.itemView.setOnClickListener(v -> {
                if (!selectionMode) {
                    startActivity(new Intent(requireContext(), TaskActivity.class)
                            .putExtra("taskId", task.getId()).putExtra("show_waypoint", true));
                } else if (!selectedTaskIds.remove(task.getId())) {
                    selectedTaskIds.add(task.getId());
                }
                notifyItemChanged(holder.getBindingAdapterPosition());
            });
        }

        @Override
        public int getItemCount() {
            return tasks.size();
        }
    }
}
