/*
 * Shows an alert that lists the title of each task the task-removed handler holds as cancelled.
 * Pressing OK removes each listed task from the handler's cancelled-tasks map by its id. The
 * static show adds the dialog only when the fragment manager holds no fragment under the same tag,
 * so repeated calls do not stack copies.
 */
package com.galvoria.client.ui.fragments.tasks.canceled;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galvoria.client.R;
import com.galvoria.client.controllers.BringgApp;

import java.util.List;

import evlaria.content.tasks.CanceledTask;
import evlaria.content.tasks.TaskRemovedEventHandler;

/** Tells the driver which orders dispatch cancelled; OK dismisses them. */
public class MassCancelFragment extends DialogFragment {
    public static final String TAG = "MassCancelFragment";

    public static void show(@NonNull FragmentManager fragmentManager) {
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            new MassCancelFragment().show(fragmentManager, TAG);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The list is read once, when the dialog is built; a task cancelled after that is neither
        // listed nor removed by this OK.
        TaskRemovedEventHandler handler = ((BringgApp) requireActivity().getApplication()).getSDKClientInstance().getTaskRemovedEventHandler();
        List<CanceledTask> canceled = handler.getCancelledTasks().getValue();
        // A null list gives an empty array, so the dialog still opens, with only its title and
        // button.
        String[] titles = new String[canceled == null ? 0 : canceled.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = canceled.get(i).getTask().getTitleWithFallback();
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.orders_canceled_title)
                .setItems(titles, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The same list that was read for the titles is the one removed, so OK clears
                    // exactly the tasks that were shown.
                    if (canceled != null) {
                        for (CanceledTask task : canceled) {
                            handler.removeFromCancelledTasksMap(task.getTask().getId());
                        }
                    }
                })
                .create();
    }
}
