package evlaria.content.inventory

import evlaria.models.InventoryItem

/** What editing an inventory item came to. */
sealed class UpdateInventoryResult {
    data class Updated(val item: InventoryItem) : UpdateInventoryResult()

    /** The values were the item's own already; nothing was sent. */
    data class Unchanged(val item: InventoryItem) : UpdateInventoryResult()

    data class Error(val error: ErrorCode) : UpdateInventoryResult()

    enum class ErrorCode { NOT_ONLINE, INVENTORY_NOT_FOUND }
}
