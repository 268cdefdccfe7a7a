/*
 * Holds an inventory row's view together with a listener that takes a tapped item's id as a long.
 * Nothing here wires taps to that listener; the holder only keeps it for the code that sets up the
 * row.
 */
package com.galvoria.client.ui.adapters.inventory;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** A row of an inventory list; a tap opens the item. */
public class InventoryItemViewHolder extends RecyclerView.ViewHolder {
    public interface ItemClickListener {
        void onInventoryItemClick(long inventoryItemId);
    }

    @NonNull
    public final ItemClickListener itemClickListener;

    public InventoryItemViewHolder(@NonNull View itemView, @NonNull ItemClickListener itemClickListener) {
        super(itemView);
        this.itemClickListener = itemClickListener;
    }
}
