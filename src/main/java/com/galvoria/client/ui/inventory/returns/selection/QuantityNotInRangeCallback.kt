/*
 * Forwards an out-of-range entry from the min/max quantity filter to the adapter's interaction
 * listener, passing the entered number with the inventory item's target quantity as the maximum.
 */
package com.galvoria.client.ui.inventory.returns.selection

import com.galvoria.client.ui.inventory.returns.model.ReturnableInventoryItem
import com.galvoria.client.util.InputFilterMinMax

import evlaria.models.InventoryItem

class QuantityNotInRangeCallback(
    private val inventoryItem: InventoryItem,
    private val holder: ReturnItemsSelectionAdapter.ViewHolder,
    item: ReturnableInventoryItem
) :
    InputFilterMinMax.Callback {
    override fun onNotInRange(input: Int) {
        holder.adapter.interactionListener.onQuantityNotInRange(
            input,
            inventoryItem.targetQuantity
        )
    }
}
