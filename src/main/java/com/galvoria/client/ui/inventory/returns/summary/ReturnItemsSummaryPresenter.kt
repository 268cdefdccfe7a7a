package com.galvoria.client.ui.inventory.returns.summary

import com.galvoria.client.ui.inventory.returns.model.ReturnableInventoryItem

object ReturnItemsSummaryPresenter {

    sealed class SummaryItem {
        sealed class Header : SummaryItem() {
            object Collect : Header()
            object Deliver : Header()
        }

        class Item(val inventoryItem: ReturnableInventoryItem, val drawBackground: Boolean) : SummaryItem()
    }

    /**
     * The items with a returned quantity under Collect, then those kept in full under Deliver; a
     * section without items is left out. Every other row of a section has a background.
     */
    fun mapReturnableItemsToSummaryItems(items: List<ReturnableInventoryItem>): List<SummaryItem> {
        val (collected, delivered) = items.partition { it.returnedQuantity > 0 }
        return section(SummaryItem.Header.Collect, collected) + section(SummaryItem.Header.Deliver, delivered)
    }

    private fun section(header: SummaryItem.Header, items: List<ReturnableInventoryItem>): List<SummaryItem> =
        if (items.isEmpty()) emptyList()
        else listOf(header) + items.mapIndexed { index, item -> SummaryItem.Item(item, index % 2 == 0) }
}
