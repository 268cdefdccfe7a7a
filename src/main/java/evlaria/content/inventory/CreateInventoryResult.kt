package evlaria.content.inventory

import evlaria.models.InventoryItem

/** What adding an inventory item came to. */
sealed class CreateInventoryResult {
    /** The server added the item. */
    data class RemoteInventoryCreated(val item: InventoryItem) : CreateInventoryResult()

    /** The item was kept on the device only. */
    data class LocalInventoryCreated(val item: InventoryItem) : CreateInventoryResult()

    data class Error(val error: ErrorCode) : CreateInventoryResult()

    enum class ErrorCode { NOT_ONLINE, WAYPOINT_NOT_FOUND, TASK_NOT_FOUND, REMOTE_ERROR }
}
