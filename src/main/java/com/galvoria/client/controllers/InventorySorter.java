package com.galvoria.client.controllers;

import androidx.annotation.NonNull;

import com.galvoria.client.ui.adapters.inventory.InventoriesAdapterItem;

import java.util.Map;

/**
 * Orders inventory rows of several tasks.
 */
public final class InventorySorter {

    private InventorySorter() {
    }

    /**
     * By the position of each row's task in the order map (task id to position); rows of tasks the
     * map does not hold come last.
     */
    public static int compareByTasksOrder(@NonNull InventoriesAdapterItem first, @NonNull InventoriesAdapterItem second,
                                          @NonNull Map orderMap) {
        return Integer.compare(position(first, orderMap), position(second, orderMap));
    }

    private static int position(@NonNull InventoriesAdapterItem item, @NonNull Map orderMap) {
        Object position = orderMap.get(item.getInventory().getTaskId());
        return position instanceof Number ? ((Number) position).intValue() : Integer.MAX_VALUE;
    }
}
