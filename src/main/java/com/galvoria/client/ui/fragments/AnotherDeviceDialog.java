/*
 * Offers three buttons when the shift is already open on another device: start here, cancel, or
 * call the office. The first two hand the activity-scoped StartShiftViewModel to a listener,
 * together with 0 or 1. The dialog reports through ForegroundAwareContext whether it is resumed
 * and whether it is added.
 */
package com.galvoria.client.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.galvoria.client.R;
import com.galvoria.client.ui.shift.StartShiftViewModel;
import com.galvoria.client.util.ui.ForegroundAwareContext;
import com.galvoria.client.util.ui.dialogs.DialogUtil;

import app.ui.click.DialogClickListener;
import app.ui.listeners.AnotherDeviceDialogClickListener;

/** The driver's shift is open on another device: start it here anyway, give up, or call the office. */
public class AnotherDeviceDialog extends DialogFragment implements ForegroundAwareContext {
    public static final int REQUEST_CODE = 7401;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Scoped to the activity, so the listeners act on the same instance that the host activity
        // and its other fragments get.
        StartShiftViewModel viewModel = new ViewModelProvider(requireActivity()).get(StartShiftViewModel.class);
        return new AlertDialog.Builder(requireContext()).setView(DialogUtil.row(requireContext(),
                DialogUtil.button(requireContext(), R.string.start_shift, new AnotherDeviceDialogClickListener(this, viewModel, 0)),
                DialogUtil.button(requireContext(), R.string.cancel, new AnotherDeviceDialogClickListener(this, viewModel, 1)),
                DialogUtil.button(requireContext(), R.string.call_office, new DialogClickListener(this)))).create();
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
