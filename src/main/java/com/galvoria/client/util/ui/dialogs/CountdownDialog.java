/*
 * Shows a plain dialog holding one row of two buttons, notify and not now, whose clicks go to
 * handlers that are each given this fragment.
 */
package com.galvoria.client.util.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galvoria.client.R;

import app.ui.click.PrimaryClickHandler;
import app.ui.click.SecondaryClickHandler;

/** Asks the driver to notify now or not now; the listener hears the button pressed. */
public class CountdownDialog extends DialogFragment {
    /**
     * Null until a caller sets it; the click handlers receive this fragment, not the listener.
     */
    @Nullable
    public AppDialogListener listener;
    public boolean notifyClicked;
    public boolean notNowClicked;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        // The primary handler is attached to the notify button and the secondary handler to the
        // not-now button, in that order in the row.
        dialog.setContentView(DialogUtil.row(requireContext(),
                DialogUtil.button(requireContext(), R.string.notify, new PrimaryClickHandler(this)),
                DialogUtil.button(requireContext(), R.string.dialog_not_now_accept_task, new SecondaryClickHandler(this))));
        return dialog;
    }
}
