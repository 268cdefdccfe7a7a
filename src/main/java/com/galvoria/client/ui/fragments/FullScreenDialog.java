/*
 * Shows a full-screen dialog with call-office, OK and cancel buttons, each handled by a listener
 * object that is given this fragment. The approve and reject outcomes go to the optional listener
 * field. Both fields are plain public fields set by the showing code, and they are lost if the
 * dialog is recreated.
 */
package com.galvoria.client.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galvoria.client.R;
import com.galvoria.client.util.ui.ForegroundAwareContext;
import com.galvoria.client.util.ui.dialogs.DialogUtil;

import app.ui.click.ActionClickListener;
import app.ui.click.PrimaryClickHandler;
import app.ui.click.SecondaryClickHandler;

/** A dialog over the whole screen: call the office from the screen that shows it, or answer the listener. */
public class FullScreenDialog extends DialogFragment {
    @Nullable
    public ForegroundAwareContext callback;
    @Nullable
    public DialogUtil.IUserInteractionCallback listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        dialog.setContentView(DialogUtil.row(requireContext(),
                DialogUtil.button(requireContext(), R.string.call_office, new ActionClickListener(this)),
                DialogUtil.button(requireContext(), android.R.string.ok, new SecondaryClickHandler(this)),
                DialogUtil.button(requireContext(), R.string.cancel, new PrimaryClickHandler(this))));
        return dialog;
    }

    public void onPositiveClick() {
        // Without a listener, the answer is dropped here.
        if (listener != null) {
            listener.onApproved();
        }
    }

    public void onNegativeClick() {
        if (listener != null) {
            listener.onRejected();
        }
    }

    public void dismissDialog() {
        // Allows state loss, so a click that arrives after the host saved its state closes the
        // dialog instead of throwing.
        dismissAllowingStateLoss();
    }
}
