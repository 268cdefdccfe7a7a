package com.galvoria.client.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galvoria.client.R;
import com.galvoria.client.util.ui.ForegroundAwareContext;
import com.galvoria.client.util.ui.dialogs.DialogUtil;

import app.ui.click.ActionClickListener;

/** A dialog over the whole screen whose button calls the office from the screen that shows it. */
public class FullScreenDialog extends DialogFragment {
    @Nullable
    public ForegroundAwareContext callback;
    @Nullable
    public DialogUtil.IUserInteractionCallback listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        Button call = new Button(requireContext());
        call.setText(R.string.call_office);
        call.setOnClickListener(new ActionClickListener(this));
        dialog.setContentView(call);
        return dialog;
    }

    public void onPositiveClick() {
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
        dismissAllowingStateLoss();
    }
}
