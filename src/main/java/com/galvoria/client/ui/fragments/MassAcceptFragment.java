/*
 * Shows the offered orders as one line of text each, with two buttons whose clicks go to listener
 * classes built with this fragment. The state comes from a MassAcceptViewModel scoped to the
 * activity and created lazily by getViewModel, so repeated calls return one instance. Each new
 * task list rewrites the text and both button labels. A separate LiveData shows or hides the
 * negative button.
 */
package com.galvoria.client.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.galvoria.client.R;
import com.galvoria.client.controllers.BringgApp;
import com.galvoria.client.ui.viewmodels.MassAcceptViewModel;

import app.ui.listeners.MassAcceptNegativeClickListener;
import app.ui.listeners.MassAcceptPositiveClickListener;
import evlaria.models.tasks.Task;

import java.util.List;

/**
 * Lists the orders offered together and lets the driver accept them all, or postpone or reject
 * them all. The list and the answers live in the screen's MassAcceptViewModel.
 */
public class MassAcceptFragment extends Fragment {
    public static final String TAG = "MassAcceptFragment";

    @Nullable
    private MassAcceptViewModel viewModel;

    @NonNull
    public MassAcceptViewModel getViewModel() {
        // Built on first use with a factory that carries the app's SDK client and task actions.
        // Because it is scoped to the activity, the same instance outlives this fragment's view
        // and the activity's configuration changes.
        if (viewModel == null) {
            BringgApp app = (BringgApp) requireActivity().getApplication();
            viewModel = new ViewModelProvider(requireActivity(),
                    new MassAcceptViewModel.Factory(app.getSDKClientInstance(), app.getTaskActions()))
                    .get(MassAcceptViewModel.class);
        }
        return viewModel;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mass_accept, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView tasksView = view.findViewById(R.id.mass_accept_tasks);
        final Button positiveButton = view.findViewById(R.id.mass_accept_positive_button);
        final Button negativeButton = view.findViewById(R.id.mass_accept_negative_button);
        positiveButton.setOnClickListener(new MassAcceptPositiveClickListener(this));
        negativeButton.setOnClickListener(new MassAcceptNegativeClickListener(this));
        // The button labels are reread from the view model each time the list changes, so they are
        // always set together with the text.
        getViewModel().getTasks().observe(getViewLifecycleOwner(), tasks -> {
            tasksView.setText(describe(tasks));
            positiveButton.setText(getViewModel().getPositiveButtonText());
            negativeButton.setText(getViewModel().getNegativeButtonText());
        });
        getViewModel().getShowNegativeButton().observe(getViewLifecycleOwner(),
                show -> negativeButton.setVisibility(Boolean.TRUE.equals(show) ? View.VISIBLE : View.GONE));
    }

    /**
     * Joins the getTitleWithFallback text of each task with newlines; a null or empty list gives
     * an empty string, and titles A and B give "A\nB".
     */
    @NonNull
    private static String describe(@Nullable List<Task> tasks) {
        StringBuilder text = new StringBuilder();
        if (tasks != null) {
            for (Task task : tasks) {
                // The newline is written only before the second and later entries, so the text has
                // no leading or trailing line break.
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(task.getTitleWithFallback());
            }
        }
        return text.toString();
    }
}
