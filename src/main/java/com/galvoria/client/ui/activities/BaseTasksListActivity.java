package com.galvoria.client.ui.activities;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galvoria.client.R;
import com.galvoria.client.content.TasksMemoryManager;
import com.galvoria.client.logging.ActionMonitor;

import app.adapters2.SortOrderComparator;
import app.ui.click.CardClickListener;
import app.ui.click.DialogClickListener;
import app.ui.click.SecondaryClickHandler;
import evlaria.models.tasks.SortType;

import java.util.Collections;

/** A screen of the driver's task list, which the driver can sort from its sorting dialog. */
public abstract class BaseTasksListActivity extends DrawerActivity {
    public static final String KEY_PLANNING_DONE = "planning_done";

    public AlertDialog sortingDialog;

    public void actionLog(@NonNull ActionMonitor.UserAction action) {
        ActionMonitor.getInstance().onAction(action, getClass().getSimpleName());
    }

    public void showSortingDialog() {
        TextView byPriority = new TextView(this);
        byPriority.setText(R.string.sort_by_priority);
        byPriority.setOnClickListener(new CardClickListener(this));
        TextView byDistance = new TextView(this);
        byDistance.setText(R.string.sort_by_distance);
        byDistance.setOnClickListener(new DialogClickListener(this));
        TextView byTime = new TextView(this);
        byTime.setText(R.string.sort_by_time);
        byTime.setOnClickListener(new SecondaryClickHandler(this));
        LinearLayout options = new LinearLayout(this);
        options.setOrientation(LinearLayout.VERTICAL);
        options.addView(byPriority);
        options.addView(byDistance);
        options.addView(byTime);
        sortingDialog = new AlertDialog.Builder(this).setTitle(R.string.sort).setView(options).show();
    }

    /** Orders the tasks in memory by priority and shows them again. */
    @SuppressWarnings("unchecked")
    public void sortByPriority() {
        TasksMemoryManager memory = getContentManager().tasksContentManager.memory;
        synchronized (memory.lock) {
            Collections.sort(memory.tasks, SortOrderComparator.taskPriority);
        }
        refreshTaskList();
    }

    /** Orders the tasks in memory by their distance from the driver and shows them again. */
    public void sortByDistance() {
        getContentManager().tasksContentManager.memory.sortTasks(SortType.DISTANCE);
        refreshTaskList();
    }

    /** Orders the tasks in memory by their time and shows them again. */
    public void sortByTime() {
        getContentManager().tasksContentManager.memory.sortTasks(SortType.TIME);
        refreshTaskList();
    }

    public abstract void refreshTaskList();
}
