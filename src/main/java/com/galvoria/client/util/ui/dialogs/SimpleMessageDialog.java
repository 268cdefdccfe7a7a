/*
 * Builds a one-button AlertDialog fragment whose message travels in its arguments bundle, so the
 * message survives when the fragment is recreated.
 */
package com.galvoria.client.util.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A message with one button that closes it.
 */
public class SimpleMessageDialog extends DialogFragment {

    public static final String ARG_MESSAGE = "message";

    @NonNull
    public static SimpleMessageDialog newInstance(@Nullable String message) {
        SimpleMessageDialog dialog = new SimpleMessageDialog();
        Bundle args = new Bundle();
        // A null message is stored as is, and the dialog then shows no message text.
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireArguments throws if the fragment was created without newInstance.
        return new AlertDialog.Builder(requireContext())
                .setMessage(requireArguments().getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dismissAllowingStateLoss())
                .create();
    }
}
