package com.galvoria.client.ui.fragments;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import evlaria.models.tasks.Waypoint;

/**
 * The screen of one waypoint (stop) of a task. Its host hears of the driver's actions on it.
 */
public class WayPointFragment extends Fragment {
    public static final String TAG = "WayPointFragment";

    public interface WayPointFragmentInteractionListener {
        void onMessageCustomer(@NonNull Waypoint waypoint);
    }

    @Nullable
    public WayPointFragmentInteractionListener mListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof WayPointFragmentInteractionListener) {
            mListener = (WayPointFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
