package com.galvoria.client.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galvoria.client.R;

import app.ui.click.TertiaryClickHandler;
import evlaria.models.enums.DriverActionRule;

/**
 * The actions the driver is asked for before the shift starts or ends (the rule named in the
 * arguments); submit hands them to the listener, with the end-of-shift payload for the end.
 */
public class DriverActionsFragment extends Fragment {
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
        Button submit = new Button(requireContext());
        submit.setText(R.string.done);
        submit.setOnClickListener(new TertiaryClickHandler(this));
        return submit;
    }
}
