package com.galvoria.client.ui.inventory.returns.model

import evlaria.models.InventoryItem

/**
 * An inventory item with the quantity the driver chose to return (0 keeps all of it), and its sub
 * items one level below.
 */
class ReturnableInventoryItem(
    val inventoryItem: InventoryItem,
    val subInventories: List<ReturnableInventoryItem>
) {
    var returnedQuantity = 0

    val isFullyAccepted: Boolean
        get() = returnedQuantity == 0

    val isFullyRejected: Boolean
        get() = returnedQuantity > 0 && returnedQuantity == inventoryItem.targetQuantity

    fun onlySubInventoriesAreFullyRejected(): Boolean =
        !isFullyRejected && subInventories.any { it.isFullyRejected }

    /** Rejected on an earlier visit, so no longer to be chosen. */
    fun wasRejectedBefore(): Boolean = inventoryItem.rejectedQuantity > 0
}
