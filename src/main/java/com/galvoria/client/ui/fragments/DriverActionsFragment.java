package com.galvoria.client.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvoria.client.R;
import com.galvoria.client.util.ui.dialogs.DialogUtil;

import app.ui.click.SecondaryClickHandler;
import app.ui.click.TertiaryClickHandler;
import evlaria.models.enums.DriverActionRule;

/**
 * The actions the driver is asked for before the shift starts or ends (the rule named in the
 * arguments); submit hands them to the listener, with the end-of-shift payload for the end.
 */
public class DriverActionsFragment extends ActionsFragmentBase {
    public static final String ARG_RULE = "rule";

    public interface SubmitListener {
        void onSubmitClicked(@NonNull DriverActionsFragment fragment);

        void onSubmitClicked(@NonNull DriverActionsFragment fragment, @Nullable Bundle endShiftPayload);
    }

    public SubmitListener submitListener;
    @Nullable
    public Bundle endShiftPayload;

    @Nullable
    public DriverActionRule getActionRule() {
        return DriverActionRule.getByName(requireArguments().getString(ARG_RULE));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return DialogUtil.row(requireContext(), DialogUtil.button(requireContext(), R.string.done, new TertiaryClickHandler(this)),
                DialogUtil.button(requireContext(), R.string.cancel, new SecondaryClickHandler(this)));
    }
}
