/*
 * Builds a plain Dialog holding one row of two buttons, accept and cancel, whose clicks go to
 * handler classes built with this dialog. onFirstActionButtonClick passes the choice to callback
 * as approved and onSecondActionButtonClick as rejected. Both do nothing when no callback is set.
 */
package com.galvoria.client.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galvoria.client.R;
import com.galvoria.client.util.ui.dialogs.DialogUtil;

import app.ui.click.CardClickListener;
import app.ui.click.SecondaryClickHandler;

/** A dialog whose first action approves and second action rejects. */
public class UserInteractionDialog extends DialogFragment {
    public static final int REQUEST_CODE = 1002;

    @Nullable
    public DialogUtil.IUserInteractionCallback callback;
    /**
     * Read through autoDismissOnButtonClick; it stays true unless the owner sets it otherwise.
     */
    public boolean autoDismiss = true;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        // Accept is placed first in the row and cancel second.
        dialog.setContentView(DialogUtil.row(requireContext(),
                DialogUtil.button(requireContext(), R.string.accept, new SecondaryClickHandler(this)),
                DialogUtil.button(requireContext(), R.string.cancel, new CardClickListener(this))));
        return dialog;
    }

    public void onFirstActionButtonClick() {
        if (callback != null) {
            callback.onApproved();
        }
    }

    public void onSecondActionButtonClick() {
        if (callback != null) {
            callback.onRejected();
        }
    }

    public boolean autoDismissOnButtonClick() {
        return autoDismiss;
    }
}
