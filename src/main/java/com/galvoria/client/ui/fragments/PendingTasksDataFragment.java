/*
 * Shows three counts given at creation as formatted strings. Any tap on its root view sends a
 * local broadcast with action "action_remove_pending_tasks_data_fragment" for a receiver elsewhere
 * in the app to act on. The counts travel in the fragment arguments, so the fragment must be made
 * by newInstance; made any other way, requireArguments throws when the view is created.
 */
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvoria.client.R;

/**
 * The pickup queue in place of the task list: orders being prepared, orders ready and drivers
 * waiting. A tap on it asks the task list back (PendingTasksReceiver).
 */
public class PendingTasksDataFragment extends Fragment {
    public static final String TAG = "PendingTasksDataFragment";

    @NonNull
    public static PendingTasksDataFragment newInstance(int beingPrepared, int ready, int driversInQueue) {
        Bundle args = new Bundle();
        args.putInt("being_prepared", beingPrepared);
        args.putInt("ready", ready);
        args.putInt("drivers_in_queue", driversInQueue);
        PendingTasksDataFragment fragment = new PendingTasksDataFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pending_tasks_data, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A key missing from the bundle reads as 0 through getInt.
        Bundle args = requireArguments();
        ((TextView) view.findViewById(R.id.pending_tasks_being_prepared)).setText(getString(R.string.pending_tasks_being_prepared, args.getInt("being_prepared")));
        ((TextView) view.findViewById(R.id.pending_tasks_ready)).setText(getString(R.string.pending_tasks_ready, args.getInt("ready")));
        ((TextView) view.findViewById(R.id.pending_tasks_drivers_in_queue)).setText(getString(R.string.pending_tasks_drivers_in_queue, args.getInt("drivers_in_queue")));
        // The broadcast stays inside this app's process; this fragment does not remove itself and
        // only announces the tap.
        view.setOnClickListener(v -> LocalBroadcastManager.getInstance(requireContext())
                .sendBroadcast(new Intent("action_remove_pending_tasks_data_fragment")));
    }
}
