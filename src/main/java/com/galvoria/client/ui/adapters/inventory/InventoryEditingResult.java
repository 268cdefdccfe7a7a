package com.galvoria.client.ui.adapters.inventory;

import androidx.annotation.NonNull;

import evlaria.models.InventoryItem;
import evlaria.models.configuration.InventoryActionItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * What finishing an inventory edit gave: {@link #RESULT_SUCCESS} when every edit reached the
 * server; when some could not be sent (they stay to be sent again), {@link #RESULT_NOT_SENT} off
 * shift, to be sent once on shift, or {@link #RESULT_FAILED} on shift.
 */
public final class InventoryEditingResult {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_NOT_SENT = 4;

    private final int resultCode;
    @NonNull
    private final Map<Long, Integer> partialPackage;
    @NonNull
    private final Collection<InventoryItem> unApprovedInventory;
    @NonNull
    private final List<InventoryActionItem> remainingActions;

    public InventoryEditingResult(int resultCode, @NonNull Map<Long, Integer> partialPackage,
                                  @NonNull Collection<InventoryItem> unApprovedInventory) {
        this(resultCode, partialPackage, unApprovedInventory, new ArrayList<>());
    }

    public InventoryEditingResult(int resultCode, @NonNull Map<Long, Integer> partialPackage,
                                  @NonNull Collection<InventoryItem> unApprovedInventory,
                                  @NonNull List<InventoryActionItem> remainingActions) {
        this.resultCode = resultCode;
        this.partialPackage = partialPackage;
        this.unApprovedInventory = unApprovedInventory;
        this.remainingActions = remainingActions;
    }

    public boolean success() {
        return resultCode == RESULT_SUCCESS;
    }

    public int getResultCode() {
        return resultCode;
    }

    /** Item id to the quantity taken, for the items taken only in part. */
    @NonNull
    public Map<Long, Integer> getPartialPackage() {
        return partialPackage;
    }

    /** The items the driver has not accepted, rejected or edited. */
    @NonNull
    public Collection<InventoryItem> getUnApprovedInventory() {
        return unApprovedInventory;
    }

    /** The mandatory actions the items still ask for. */
    @NonNull
    public List<InventoryActionItem> getRemainingActions() {
        return remainingActions;
    }

    @NonNull
    @Override
    public String toString() {
        return "InventoryEditingResult{resultCode=" + resultCode + ", partialPackage=" + partialPackage
                + ", unApproved=" + unApprovedInventory.size() + "}";
    }
}
