package com.galvoria.client.ui.inventory.returns

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.galvoria.client.controllers.BringgApp
import com.galvoria.client.ui.inventory.returns.model.ReturnableInventoryItem
import com.galvoria.client.ui.inventory.returns.selection.ReturnItemsSelectionFragment
import evlaria.models.tasks.Task
import evlaria.util.event.Event

/**
 * The return choices for the waypoint named by the screen's "task_id" and "way_point_id" extras.
 * Accepting or rejecting all of an item applies to its sub items too.
 */
class ReturnItemsViewModel(state: SavedStateHandle) : ViewModel() {

    val task: Task? = BringgApp.getInstance().contentManager
        .getTaskById(state.get<Long>(ReturnItemsSelectionFragment.KEY_TASK_ID) ?: 0L)

    val inventoriesProvider = ReturnableInventoriesProvider(
        task?.getWayPointById(state.get<Long>(ReturnItemsSelectionFragment.KEY_WAY_POINT_ID) ?: 0L)
            ?.inventories.orEmpty()
    )

    val scannedItemEvent: LiveData<Event<ReturnableInventoryItem>> = MutableLiveData()

    /** Set on each change, so the screen can offer its edit menu. */
    val changed = MutableLiveData<Boolean>()

    fun onAcceptAll(id: Long) = setQuantity(inventoriesProvider.findById(id), all = false)

    fun onRejectAll(id: Long) = setQuantity(inventoriesProvider.findById(id), all = true)

    fun onQuantityChanged(id: Long, quantity: Int) {
        inventoriesProvider.findById(id)?.returnedQuantity = quantity
        changed.value = true
    }

    /** Sends each chosen return as its item's rejected quantity; [done] hears, on the main thread (where the inventory actions answer), whether all were taken. */
    fun submit(done: (Boolean) -> Unit) {
        val chosen = inventoriesProvider.getAllReturnableInventories().filter { it.returnedQuantity > 0 && !it.wasRejectedBefore() }
        var pending = chosen.size
        var sent = true
        if (chosen.isEmpty()) done(true)
        chosen.forEach {
            val item = it.inventoryItem
            BringgApp.getInstance().sdkClientInstance.inventoryActions.updateQuantity(item.taskId, item.wayPointId, item.id,
                item.targetQuantity - it.returnedQuantity, it.returnedQuantity) { updated ->
                sent = sent && updated != null
                if (--pending == 0) done(sent)
            }
        }
    }

    private fun setQuantity(item: ReturnableInventoryItem?, all: Boolean) {
        item ?: return
        item.returnedQuantity = if (all) item.inventoryItem.targetQuantity else 0
        item.subInventories.forEach { setQuantity(it, all) }
        changed.value = true
    }
}
