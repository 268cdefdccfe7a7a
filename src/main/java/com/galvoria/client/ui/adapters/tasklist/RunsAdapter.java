/*
 * Groups the driver's tasks by run id into a two-level list, with one group per run and one child
 * row per task. setTasks rebuilds runs, a list of lists where each inner list holds one run's
 * tasks as TaskComparable objects. Every count, id and binding reads from runs. Groups and tasks
 * share one row layout and get one ActionClickListener per row. Groups start expanded and a tap
 * cannot collapse them.
 */
package com.galvoria.client.ui.adapters.tasklist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galvoria.client.R;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import app.ui.click.ActionClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import evlaria.models.TaskComparable;
import evlaria.models.tasks.Task;

/**
 * The driver's tasks grouped by run: a row for each run, the tasks of no run under one "Tasks"
 * row, and the run's tasks below it in priority order. A task row is tagged with its
 * TaskComparable; every row's click goes to the item click listener.
 */
public class RunsAdapter extends AbstractExpandableItemAdapter<RunsAdapter.RowHolder, RunsAdapter.RowHolder> {

    public interface ItemClickListener {
        void onItemViewClicked(@NonNull View view);
    }

    @NonNull
    public final ItemClickListener itemClickListener;
    /** The tasks picked in selection mode, shown highlighted. */
    @NonNull
    public final Set<Long> selectedTaskIds;
    public final List<List<TaskComparable>> runs = new ArrayList<>();

    public RunsAdapter(@NonNull ItemClickListener itemClickListener, @NonNull Set<Long> selectedTaskIds) {
        this.itemClickListener = itemClickListener;
        this.selectedTaskIds = selectedTaskIds;
        // Stable ids must be declared before any observer is registered, so this is done in the
        // constructor. Group ids are run ids and child ids are task ids.
        setHasStableIds(true);
    }

    public void setTasks(@NonNull Collection<Task> tasks) {
        // A LinkedHashMap keeps runs in the order their first task appears: run ids 5, 0, 5 give
        // group 5 with two tasks, then group 0 with one.
        Map<Long, List<TaskComparable>> byRun = new LinkedHashMap<>();
        for (Task task : tasks) {
            List<TaskComparable> run = byRun.get(task.getRunId());
            if (run == null) {
                run = new ArrayList<>();
                byRun.put(task.getRunId(), run);
            }
            run.add(new TaskComparable(task));
        }
        runs.clear();
        for (List<TaskComparable> run : byRun.values()) {
            // Each run is sorted by TaskComparable's own ordering, which decides the order of the
            // children.
            Collections.sort(run);
            runs.add(run);
        }
        // The whole list is redrawn because groups may have been added, removed or reordered.
        notifyDataSetChanged();
    }

    public static class RowHolder extends AbstractExpandableItemViewHolder {
        public RowHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getGroupCount() {
        return runs.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return runs.get(groupPosition).size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // An inner list gets its first task as soon as it is created, so no group is empty and
        // get(0) always finds a task to read the run id from.
        return runs.get(groupPosition).get(0).task.getRunId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return runs.get(groupPosition).get(childPosition).task.getId();
    }

    @NonNull
    @Override
    public RowHolder onCreateGroupViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Groups reuse the child row, so both kinds of row have text1 and text2, and both kinds of
        // click reach the same handler type.
        return onCreateChildViewHolder(parent, viewType);
    }

    @NonNull
    @Override
    public RowHolder onCreateChildViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        row.setOnClickListener(new ActionClickListener(this));
        return new RowHolder(row);
    }

    @Override
    public void onBindGroupViewHolder(@NonNull RowHolder holder, int groupPosition, int viewType) {
        // Run id 0 gets the plain "Tasks" title; any other id is formatted into run_title. text2
        // shows how many tasks the run has.
        long runId = getGroupId(groupPosition);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(runId == 0
                ? holder.itemView.getContext().getString(R.string.tasks)
                : holder.itemView.getContext().getString(R.string.run_title, runId));
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(String.valueOf(getChildCount(groupPosition)));
    }

    @Override
    public void onBindChildViewHolder(@NonNull RowHolder holder, int groupPosition, int childPosition, int viewType) {
        TaskComparable item = runs.get(groupPosition).get(childPosition);
        holder.itemView.setTag(item);
        // Resource 0 clears the background, which a recycled row that was selected before would
        // otherwise keep.
        holder.itemView.setBackgroundResource(selectedTaskIds.contains(item.task.getId()) ? R.color.selected_row : 0);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item.task.getTitleWithFallback());
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(
                item.task.getWayPoints().isEmpty() ? "" : item.task.getWayPoints().get(0).getExtendedAddress());
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(@NonNull RowHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Returning false stops a tap on a group row from expanding or collapsing it.
        return false;
    }

    @Override
    public boolean getInitialGroupExpandedState(int groupPosition) {
        // Every group starts expanded, and because taps cannot collapse it, all tasks show.
        return true;
    }
}
