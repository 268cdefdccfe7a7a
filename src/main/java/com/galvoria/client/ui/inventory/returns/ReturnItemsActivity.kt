/*
 * Hosts the item selection fragment in the content area and rebuilds the options menu on each
 * change posted by the view model. showSelectItemsScreen pushes a selection screen for a single
 * inventory onto the back stack, so Back returns to the earlier list. The summary menu item shows
 * the returnable items not rejected before in a dialog. OK submits them through the view model;
 * when every update is taken, it marks the waypoint action done and finishes with RESULT_OK, and
 * otherwise a toast says the action was not submitted.
 */
package com.galvoria.client.ui.inventory.returns

import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvoria.client.R
import com.galvoria.client.ui.activities.BaseActivity
import com.galvoria.client.ui.inventory.returns.selection.ReturnItemsSelectionFragment
import com.galvoria.client.ui.inventory.returns.summary.ReturnItemsSummaryAdapter
import com.galvoria.client.util.WayPointActionHandler
import com.galvoria.client.util.ui.toasts.ToastUtil

/**
 * Lets the driver choose which of a waypoint's items to return (extras "task_id" and
 * "way_point_id"); the edit menu shows the summary of the choices, whose OK sends them and
 * ends the action.
 */
class ReturnItemsActivity : BaseActivity(), ReturnItemsSelectionFragment.OnFragmentInteractionListener {

    private val viewModel by viewModels<ReturnItemsViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation: after recreation the fragment manager restores the fragment
        // itself, and replacing it here would discard that restored instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, ReturnItemsSelectionFragment.newInstance(), ReturnItemsSelectionFragment.TAG)
                .commit()
        }
        // The observer is bound to this activity's lifecycle, so it stops with the activity and is
        // not added twice across recreation.
        viewModel.changed.observe(this) { invalidateOptionsMenu() }
    }

    override fun showSelectItemsScreen(inventoryId: Long) {
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, ReturnItemsSelectionFragment.newInstance(inventoryId), ReturnItemsSelectionFragment.TAG)
            .addToBackStack(null)
            .commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.menu_return_items_summary) {
            return super.onOptionsItemSelected(item)
        }
        // Items rejected before are left out, as submit also skips them. Items with a returned
        // quantity of 0 are still listed here even though submit sends nothing for them.
        val items = viewModel.inventoriesProvider.getAllReturnableInventories().filterNot { it.wasRejectedBefore() }
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        // The second argument is true when at least one listed item has a nonzero price; a signum
        // of 0 means a price of zero.
        list.adapter = ReturnItemsSummaryAdapter(items, items.any { it.inventoryItem.price.signum() != 0 })
        AlertDialog.Builder(this).setView(list).setPositiveButton(android.R.string.ok) { _, _ ->
            viewModel.submit { sent ->
                if (sent) {
                    // This runs only once every update was taken, and the action data is built
                    // from this activity's intent extras.
                    app.sdkClientInstance.waypointNoteActions.markDoneAction(WayPointActionHandler.actionData(intent, null))
                    setResult(RESULT_OK)
                    finish()
                } else {
                    ToastUtil.showToast(this, R.string.action_not_submitted, Toast.LENGTH_SHORT)
                }
            }
        }.show()
        // Returning true marks the summary item as handled, so the menu item is not passed on to
        // the superclass.
        return true
    }
}
