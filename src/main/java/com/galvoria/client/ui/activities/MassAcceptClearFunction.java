/*
 * Kotlin callback that tears down the mass-accept UI on the task list screen. It clears the
 * planning-done event, removes every MassAcceptFragment still attached, empties the mass-accept
 * view model and refreshes the task list. It ignores its argument and always returns Unit.
 */
package com.galvoria.client.ui.activities;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galvoria.client.ui.fragments.MassAcceptFragment;

import java.util.LinkedList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MassAcceptClearFunction implements Function1 {
    public final TaskListActivity activity;

    public MassAcceptClearFunction(TaskListActivity taskListActivity) {
        this.activity = taskListActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        activity.getStateManager().clearPlanningDoneEvent();
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Matches are collected first and removed in one call, instead of being removed while the
        // manager's list is being iterated.
        LinkedList<Fragment> toRemove = new LinkedList<>();
        for (Fragment fragment : fragments) {
            // Fragments already being removed are skipped, so none is removed twice.
            if (fragment instanceof MassAcceptFragment && !fragment.isRemoving()) {
                toRemove.add(fragment);
            }
        }
        activity.removeFragments(supportFragmentManager, toRemove);
        activity.massAcceptViewModel.clearTasks();
        activity.refreshTaskList();
        return Unit.INSTANCE;
    }
}
