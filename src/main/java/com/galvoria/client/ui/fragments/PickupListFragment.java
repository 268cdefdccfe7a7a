package com.galvoria.client.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galvoria.client.R;
import com.galvoria.client.controllers.BringgApp;

import app.ui.click.DialogClickListener;
import app.ui.click.TertiaryClickHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The items to pick up at a waypoint. Finishing the pickup hands the items the driver marked done
 * back to the screen that opened the list (request REQUEST_CODE); items left are asked about first.
 */
public class PickupListFragment extends Fragment {
    public static final int REQUEST_CODE = 4101;
    public static final String EXTRA_DONE_ITEM_IDS = "done_item_ids";

    public static final class WaypointPickupItem {
        public final long id;
        public boolean done;

        public WaypointPickupItem(long id, boolean done) {
            this.id = id;
            this.done = done;
        }
    }

    public final List<WaypointPickupItem> pickupItemList = new ArrayList<>();
    /** The "finish all" box of the checkout warning, as last toggled. */
    public boolean optionChecked;
    /** Where the items are picked up (latitude, longitude), for navigation. */
    public double[] coordinates;
    @Nullable
    public String address;
    @NonNull
    public BringgApp configProvider = BringgApp.getInstance();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout buttons = new LinearLayout(requireContext());
        Button checkout = new Button(requireContext());
        checkout.setText(R.string.pickup_checkout);
        checkout.setOnClickListener(new DialogClickListener(this));
        Button navigate = new Button(requireContext());
        navigate.setText(R.string.navigate);
        navigate.setOnClickListener(new TertiaryClickHandler(this));
        buttons.addView(checkout);
        buttons.addView(navigate);
        return buttons;
    }

    public void finishPickup(@NonNull List<WaypointPickupItem> items) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ArrayList<Long> doneIds = new ArrayList<>();
        for (WaypointPickupItem item : items) {
            if (item.done || optionChecked) {
                doneIds.add(item.id);
            }
        }
        long[] ids = new long[doneIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = doneIds.get(i);
        }
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_DONE_ITEM_IDS, ids));
        activity.finish();
    }
}
