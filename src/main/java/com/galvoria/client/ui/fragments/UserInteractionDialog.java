package com.galvoria.client.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galvoria.client.R;
import com.galvoria.client.util.ui.dialogs.DialogUtil;

import app.ui.click.CardClickListener;

/** A dialog whose first action approves and second action rejects. */
public class UserInteractionDialog extends DialogFragment {
    public static final int REQUEST_CODE = 1002;

    @Nullable
    public DialogUtil.IUserInteractionCallback callback;
    public boolean autoDismiss = true;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        Button second = new Button(requireContext());
        second.setText(R.string.cancel);
        second.setOnClickListener(new CardClickListener(this));
        dialog.setContentView(second);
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
