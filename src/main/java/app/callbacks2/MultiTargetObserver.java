/*
 * Forwards LiveData changes to one of five targets, chosen by the constructor used and recorded as
 * a kind code. Depending on the target, it does one of five things: rebroadcasts pending-task
 * counts, shows or hides the pending inventory card, sets the drawer's enabled state, handles a
 * one-shot scan event, or gives a map of items to the home map view. Each branch casts the emitted
 * value to the type its target expects, so each observer must be attached to a source of that
 * type.
 */
package app.callbacks2;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Observer;

import com.galvoria.client.controllers.BringgApp;
import com.galvoria.client.databinding.LayoutPendingFloatingInventoryBinding;
import com.galvoria.client.ui.activities.DrawerActivity;
import com.galvoria.client.ui.activities.ScanActivity;
import com.galvoria.client.ui.activities.debug.HomeMapActivity;

import evlaria.models.scan.ScanData;
import evlaria.models.tasks.PendingTasksData;
import evlaria.util.event.Event;

import java.util.Collection;
import java.util.Map;

/**
 * Observer that dispatches to one of several targets, chosen by the constructor used.
 */
public final class MultiTargetObserver implements Observer {
    /**
     * 0 means the application object, 1 the inventory binding, 2 the drawer activity and 3 the
     * scan activity; any other value means the home map activity.
     */
    public final int kind;
    public final Object target;

    public MultiTargetObserver(BringgApp target) {
        this.kind = 0;
        this.target = target;
    }

    public MultiTargetObserver(LayoutPendingFloatingInventoryBinding target) {
        this.kind = 1;
        this.target = target;
    }

    public MultiTargetObserver(DrawerActivity target) {
        this.kind = 2;
        this.target = target;
    }

    public MultiTargetObserver(ScanActivity target) {
        this.kind = 3;
        this.target = target;
    }

    public MultiTargetObserver(HomeMapActivity target) {
        this.kind = 4;
        this.target = target;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onChanged(Object arg) {
        switch (kind) {
            case 0:
                //Callback for Pending tasks data.
                BringgApp app = (BringgApp) target;
                PendingTasksData data = (PendingTasksData) arg;

                // A null value, or data that reports nothing, sends no broadcast, so receivers
                // keep the last counts they were sent.
                if (data == null || !data.hasData()) {
                    return;
                }

                //Send the action.
                app.sendLocalAppBroadcast(new Intent("pending_tasks_data")
                        .putExtra("being_prepared", data.getBeingPrepared())
                        .putExtra("ready", data.getReady())
                        .putExtra("drivers_in_queue", data.getDriversInQueue()));
                break;
            case 1:
                //Pending floating inventory changed.
                LayoutPendingFloatingInventoryBinding inventoryBinding = (LayoutPendingFloatingInventoryBinding) target;
                Collection<?> inventoryArg = (Collection<?>) arg;

                // An empty collection hides the card with GONE, so it takes no layout space; one
                // or more items show it.
                inventoryBinding.pendingFloatingInventoryCard.setVisibility(inventoryArg.isEmpty() ? View.GONE : View.VISIBLE);
                break;
            case 2:
                //Drawer enabled state changed.
                DrawerActivity drawerActivity = (DrawerActivity) target;
                Boolean drawerArg = (Boolean) arg;

                // The flag is stored even when the arrow is null, so the activity still holds the
                // latest enabled state.
                drawerActivity.drawerEnabled = drawerArg;

                if (drawerActivity.drawerArrow != null) {
                    drawerActivity.drawerArrow.setEnabled(drawerArg);
                }
                break;
            case 3:
                //Handle a scan event.
                ScanActivity scanActivity = (ScanActivity) target;
                Event<ScanData> event = (Event<ScanData>) arg;
                // handleScan runs only when the event returns content; an event that returns none
                // is skipped. The last argument passed is zero.
                ScanData scanData = event.getContentIfNotHandled();

                if (scanData != null) {
                    scanActivity.handleScan(scanData.getScanString(), scanData.isManual(), 0L);
                }
                break;
            default:
                //Update the items on the home map.
                HomeMapActivity home = (HomeMapActivity) target;
                Map update = (Map) arg;

                home.itemsView.setItems(update);
                break;
        }
    }
}
