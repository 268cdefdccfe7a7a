package com.galvoria.client.ui.adapters.inventory;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.galvoria.client.controllers.BringgApp;

import evlaria.content.ResultCallback;
import evlaria.content.inventory.InventoryActions;
import evlaria.logging.BringgLog;
import evlaria.models.InventoryItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the quantities the driver chose for a waypoint's items (all accepted, all rejected or a
 * custom quantity) and sends them to the server when the driver is done.
 */
public class InventoryEditor {
    private static final String TAG = "InventoryEditor";

    @NonNull
    private final InventoryActions inventoryActions;
    @NonNull
    private final List<InventoryItem> items;
    /** Told after each change of a chosen quantity. */
    @NonNull
    private final Runnable changeListener;
    /** Item id to the accepted quantity, for the items edited and not yet sent. */
    @NonNull
    private final Map<Long, Integer> editedQuantities = new LinkedHashMap<>();

    public InventoryEditor(@NonNull InventoryActions inventoryActions, @NonNull List<InventoryItem> items,
                           @NonNull Runnable changeListener) {
        this.inventoryActions = inventoryActions;
        this.items = items;
        this.changeListener = changeListener;
    }

    public void onAcceptAllQuantityClicked(@NonNull InventoryItem item) {
        onInventoryItemQuantityEditingSubmitted(item, item.getOriginalQuantity());
    }

    public void onRejectAllQuantityClicked(@NonNull InventoryItem item) {
        onInventoryItemQuantityEditingSubmitted(item, 0);
    }

    /** The quantity is kept within 0 and the item's original quantity; the rest is rejected. */
    public void onInventoryItemQuantityEditingSubmitted(@NonNull InventoryItem item, int quantity) {
        int accepted = Math.max(0, Math.min(quantity, item.getOriginalQuantity()));
        synchronized (editedQuantities) {
            editedQuantities.put(item.getId(), accepted);
        }
        changeListener.run();
    }

    /** The accepted quantity chosen for the item, or null when it was not edited. */
    public Integer getEditedQuantity(long itemId) {
        synchronized (editedQuantities) {
            return editedQuantities.get(itemId);
        }
    }

    public boolean hasChanges() {
        synchronized (editedQuantities) {
            return !editedQuantities.isEmpty();
        }
    }

    /**
     * Sends every edited quantity. The result comes on the activity's main thread once all were
     * answered; an edit the server did not take stays to be sent again.
     */
    public void onDoneEditing(@NonNull Activity activity, @NonNull ResultCallback<InventoryEditingResult> callback) {
        final Map<Long, Integer> toSend;
        synchronized (editedQuantities) {
            toSend = new LinkedHashMap<>(editedQuantities);
        }
        final List<InventoryItem> sent = new ArrayList<>();
        for (InventoryItem item : items) {
            if (toSend.containsKey(item.getId())) {
                sent.add(item);
            }
        }
        if (sent.isEmpty()) {
            activity.runOnUiThread(() -> callback.onResult(result(toSend, true)));
            return;
        }
        final int[] pending = {sent.size()};
        final boolean[] allSent = {true};
        for (InventoryItem item : sent) {
            int quantity = toSend.get(item.getId());
            inventoryActions.updateQuantity(item.getTaskId(), item.getWayPointId(), item.getId(), quantity,
                    item.getOriginalQuantity() - quantity, updated -> {
                        synchronized (pending) {
                            if (updated == null) {
                                BringgLog.warn(TAG, "inventory item " + item.getId() + " was not updated");
                                allSent[0] = false;
                            } else {
                                synchronized (editedQuantities) {
                                    editedQuantities.remove(item.getId(), quantity);
                                }
                            }
                            if (--pending[0] > 0) {
                                return;
                            }
                        }
                        InventoryEditingResult result = result(toSend, allSent[0]);
                        activity.runOnUiThread(() -> callback.onResult(result));
                    });
        }
    }

    @NonNull
    private InventoryEditingResult result(@NonNull Map<Long, Integer> quantities, boolean allSent) {
        Map<Long, Integer> partialPackage = new LinkedHashMap<>();
        Collection<InventoryItem> unApproved = new ArrayList<>();
        for (InventoryItem item : items) {
            Integer quantity = quantities.get(item.getId());
            if (quantity == null) {
                unApproved.add(item);
            } else if (quantity > 0 && quantity < item.getOriginalQuantity()) {
                partialPackage.put(item.getId(), quantity);
            }
        }
        return new InventoryEditingResult(allSent ? InventoryEditingResult.RESULT_SUCCESS
                : BringgApp.getInstance().getStateManager().isOnShift() ? InventoryEditingResult.RESULT_FAILED
                : InventoryEditingResult.RESULT_NOT_SENT, partialPackage, unApproved);
    }
}
