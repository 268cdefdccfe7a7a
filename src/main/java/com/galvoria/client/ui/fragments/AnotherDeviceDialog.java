package com.galvoria.client.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galvoria.client.R;
import com.galvoria.client.util.ui.ForegroundAwareContext;

import app.ui.click.DialogClickListener;

/** The driver's shift is open on another device; the button calls the office. */
public class AnotherDeviceDialog extends DialogFragment implements ForegroundAwareContext {
    public static final int REQUEST_CODE = 7401;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Button call = new Button(requireContext());
        call.setText(R.string.call_office);
        call.setOnClickListener(new DialogClickListener(this));
        return new AlertDialog.Builder(requireContext()).setView(call).create();
    }

    @Override
    public boolean isInForeground() {
        return isResumed();
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }
}
