package com.galvoria.client.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;

import com.galvoria.client.R;
import com.galvoria.client.controllers.BringgApp;
import com.galvoria.client.controllers.events.task.cancel.RemovedTasksController;

import app.ui.listeners.NotNowClickListener;
import app.ui.listeners.NotNowOrRejectClickListener;
import app.ui.listeners.RejectClickListener;
import app.ui.listeners.TaskNotFreeObserver;
import app.ui.listeners.TaskRemovedObserver;
import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;
import evlaria.models.configuration.Configuration;
import evlaria.models.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An order offered to the driver: accept it, postpone it ("not now") or reject it. It closes by
 * itself when the order is no longer free or is removed.
 */
public class FreeTaskFragment extends DialogFragment {
    public static final String TAG = "FreeTaskFragment";
    public static final String ARG_TASK = "task";

    public static final Companion Companion = new Companion();

    /** The offered orders by id, and the orders the server removed, for the dialog on screen. */
    public static final class Companion implements RemovedTasksController {
        public final MutableLiveData<Map<Long, ?>> freeTasks = new MutableLiveData<>(Collections.<Long, Object>emptyMap());
        public final MutableLiveData<Map<Long, ?>> removedTasks = new MutableLiveData<>(Collections.<Long, Object>emptyMap());

        /** Shows the first offered order when no offer is on screen; an empty map closes the offer. */
        public void onFreeTasksChanged(@NonNull FragmentManager fragmentManager, @NonNull Map<?, ?> tasks) {
            Map<Long, Object> offered = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : tasks.entrySet()) {
                offered.put((Long) entry.getKey(), entry.getValue());
            }
            freeTasks.setValue(offered);
            if (offered.isEmpty() || fragmentManager.findFragmentByTag(TAG) != null || fragmentManager.isStateSaved()) {
                return;
            }
            Object first = offered.values().iterator().next();
            if (first instanceof Task) {
                newInstance((Task) first).show(fragmentManager, TAG);
            }
        }

        @Override
        public void onTasksRemoved(@NonNull Map removedTasks) {
            this.removedTasks.setValue(new LinkedHashMap<Long, Object>(removedTasks));
        }
    }

    public long taskId;
    @Nullable
    public Task task;

    @NonNull
    public static FreeTaskFragment newInstance(@NonNull Task task) {
        FreeTaskFragment fragment = new FreeTaskFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TASK, task);
        fragment.setArguments(args);
        return fragment;
    }

    public static void _access$onNotNowClicked(@NonNull FreeTaskFragment fragment, @NonNull Task task) {
        fragment.onNotNowClicked(task);
    }

    public static void _access$onRejectClicked(@NonNull FreeTaskFragment fragment, @NonNull Task task) {
        fragment.onRejectClicked(task);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        task = (Task) requireArguments().getSerializable(ARG_TASK);
        taskId = task == null ? -1 : task.getId();
    }

    @NonNull
    private BringgApp getApp() {
        return (BringgApp) requireActivity().getApplication();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_free_task, container, false);
        if (task == null) {
            return view;
        }
        Configuration config = getApp().getConfig();
        boolean notNowAllowed = config.getAllowActionNotNow();
        boolean rejectAllowed = config.getAllowReject();
        String additionalInfo = task.getFirstWayPoint() == null ? "" : task.getFirstWayPoint().getExtendedAddress();
        long pickupInMillis = task.getFirstWayPoint() == null || !task.getFirstWayPoint().hasScheduledAt() ? 0
                : task.getFirstWayPoint().getScheduledAt() - System.currentTimeMillis();
        ((TextView) view.findViewById(R.id.free_task_title)).setText(task.getTitleWithFallback());
        ((TextView) view.findViewById(R.id.free_task_info)).setText(additionalInfo);
        view.findViewById(R.id.free_task_accept).setOnClickListener(v -> onAcceptClicked(task));
        Button notNow = view.findViewById(R.id.free_task_not_now);
        Button reject = view.findViewById(R.id.free_task_reject);
        if (notNowAllowed && rejectAllowed) {
            notNow.setOnClickListener(new NotNowClickListener(this, true, false, task, additionalInfo, pickupInMillis));
            reject.setOnClickListener(new RejectClickListener(this, false, false, task, additionalInfo, pickupInMillis));
        } else if (notNowAllowed || rejectAllowed) {
            reject.setVisibility(View.GONE);
            notNow.setText(notNowAllowed ? R.string.dialog_not_now_accept_task : R.string.dialog_reject);
            notNow.setOnClickListener(new NotNowOrRejectClickListener(this, notNowAllowed, false, task, additionalInfo, pickupInMillis));
        } else {
            notNow.setVisibility(View.GONE);
            reject.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Companion.freeTasks.observe(getViewLifecycleOwner(), new TaskNotFreeObserver<>(this));
        Companion.removedTasks.observe(getViewLifecycleOwner(), new TaskRemovedObserver<>(this));
    }

    public void onAcceptClicked(@NonNull Task task) {
        BringgLog.info(LogTag.TASK_ACCEPT, "accepting incoming task, task_id=" + task.getId());
        getApp().getTaskActions().acceptTask(task.getId(), accepted -> {
            if (accepted == null) {
                BringgLog.error(LogTag.TASK_ACCEPT, "incoming task was not accepted, task_id=" + task.getId());
            }
        });
        dismissAllowingStateLoss();
    }

    public void onNotNowClicked(@NonNull Task task) {
        BringgLog.info(LogTag.TASK_ACCEPT, "incoming task postponed, task_id=" + task.getId());
        getApp().getTaskActions().postpone(Collections.singletonList(task.getId()));
        dismissAllowingStateLoss();
    }

    public void onRejectClicked(@NonNull Task task) {
        BringgLog.info(LogTag.TASK_ACCEPT, "incoming task rejected, task_id=" + task.getId());
        getApp().getTaskActions().reject(Collections.singletonList(task.getId()));
        dismissAllowingStateLoss();
    }
}
