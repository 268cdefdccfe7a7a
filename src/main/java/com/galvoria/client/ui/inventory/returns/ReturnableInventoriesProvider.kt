package com.galvoria.client.ui.inventory.returns

import com.galvoria.client.ui.inventory.returns.model.ReturnableInventoryItem
import evlaria.models.InventoryItem

/** A waypoint's items as returnable items, with the quantities the driver chose for them. */
class ReturnableInventoriesProvider(inventories: List<InventoryItem>) {

    private val returnableInventories = inventories.map(::toReturnable)

    private fun toReturnable(item: InventoryItem): ReturnableInventoryItem =
        ReturnableInventoryItem(item, item.subInventory.map(::toReturnable))

    fun getReturnableInventories(): List<ReturnableInventoryItem> = returnableInventories

    fun getReturnableSubInventories(inventoryId: Long): List<ReturnableInventoryItem> =
        findById(inventoryId)?.subInventories.orEmpty()

    /** Every item, each parent before its sub items. */
    fun getAllReturnableInventories(): List<ReturnableInventoryItem> = flatten(returnableInventories)

    fun findById(inventoryId: Long): ReturnableInventoryItem? =
        getAllReturnableInventories().firstOrNull { it.inventoryItem.id == inventoryId }

    fun areChangesWereMade(): Boolean = getAllReturnableInventories().any { it.returnedQuantity > 0 }

    /** The entry of items that is the item itself or holds it among its sub items, at any depth. */
    fun getReturnableItemOrAncestor(
        items: List<ReturnableInventoryItem>,
        item: ReturnableInventoryItem
    ): ReturnableInventoryItem? =
        items.firstOrNull { it == item || getReturnableItemOrAncestor(it.subInventories, item) != null }

    private fun flatten(items: List<ReturnableInventoryItem>): List<ReturnableInventoryItem> =
        items.flatMap { listOf(it) + flatten(it.subInventories) }
}
