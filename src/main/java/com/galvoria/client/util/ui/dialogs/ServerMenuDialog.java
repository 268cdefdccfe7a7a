package com.galvoria.client.util.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galvoria.client.R;

import app.ui.click.CardClickListener;

/** The menu of the server the app talks to; its close button leaves it. */
public class ServerMenuDialog extends DialogFragment {
    public static final int REQUEST_CODE = 1003;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        Button close = new Button(requireContext());
        close.setText(R.string.cancel);
        close.setOnClickListener(new CardClickListener(this));
        dialog.setContentView(close);
        return dialog;
    }

    public void onCloseClicked() {
        dismissAllowingStateLoss();
    }
}
