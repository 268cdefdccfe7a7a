package com.galvoria.client.ui.fragments;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galvoria.client.controllers.BringgApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The items to pick up at a waypoint. Finishing the pickup hands the items the driver marked done
 * back to the screen that opened the list (request REQUEST_CODE).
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

    public void finishPickup(@NonNull List<WaypointPickupItem> items) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ArrayList<Long> doneIds = new ArrayList<>();
        for (WaypointPickupItem item : items) {
            if (item.done) {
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
