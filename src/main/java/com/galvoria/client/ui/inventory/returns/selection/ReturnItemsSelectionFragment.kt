/*
 * Shows the returnable inventory items, either the top-level list or the sub-items of the
 * inventory id passed in the arguments, as a RecyclerView list sorted by rejected quantity.
 * Adapter callbacks for quantity edits and accept/reject-all go to the activity-scoped
 * ReturnItemsViewModel. A quantity outside the allowed range shows a snackbar, and opening a
 * sub-inventory is handed to the host activity through OnFragmentInteractionListener. Scan events
 * from the view model scroll to and refresh the matching row. The adapter exists only from
 * onViewCreated on, and the host must implement the listener or attaching fails.
 */
package com.galvoria.client.ui.inventory.returns.selection

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.galvoria.client.R
import com.galvoria.client.content.res.BringgResources
import com.galvoria.client.controllers.BringgApp
import com.galvoria.client.databinding.FragmentReturnItemsSelectionBinding
import com.galvoria.client.ui.inventory.returns.ReturnItemsViewModel
import com.galvoria.client.ui.inventory.returns.model.ReturnableInventoryItem
import evlaria.models.configuration.Configuration
import evlaria.util.event.EventObserver

class ReturnItemsSelectionFragment : Fragment(), ReturnItemsSelectionAdapter.InteractionListener {
    /**
     * Non-null only between onCreateView and onDestroyView, so the `!!` uses below are valid only
     * inside that window.
     */
    private var binding: FragmentReturnItemsSelectionBinding? = null
    /**
     * Scoped to the host activity, so this instance is shared with anything else on the same
     * activity that asks for ReturnItemsViewModel.
     */
    private val viewModel by activityViewModels<ReturnItemsViewModel>()
    /**
     * Assigned in onViewCreated; any use before then throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: ReturnItemsSelectionAdapter

    private var listener: OnFragmentInteractionListener? = null

    private var inventoryId = NO_INVENTORY_ID

    /**
     * Delegates to the adapter's Filter; calling this before onViewCreated fails because the
     * adapter is not yet set.
     */
    fun filterInventoryByTerm(query: String) {
        adapter.filter.filter(query)
    }

    /**
     * Casts the application to BringgApp, so this throws if the app runs under a different
     * Application class.
     */
    override val configuration: Configuration
        get() = (requireActivity().application as BringgApp).config

    override fun onAcceptAll(id: Long) {
        viewModel.onAcceptAll(id)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Without this, onCreateOptionsMenu below is never called for this fragment.
        setHasOptionsMenu(true)
        listener = if (context is OnFragmentInteractionListener) {
            context
        } else {
            throw ClassCastException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getLong returns 0 for a missing key, which equals NO_INVENTORY_ID, so the
        // no-argument newInstance() yields the top-level list.
        inventoryId = arguments?.getLong(KEY_INVENTORY_ID) ?: NO_INVENTORY_ID
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The edit menu is added only if the provider reports changes at the time the menu is
        // built.
        if (viewModel.inventoriesProvider.areChangesWereMade()) {
            inflater.inflate(R.menu.edit_inventory_menu, menu)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentReturnItemsSelectionBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onQuantityChanged(id: Long, quantity: Int) {
        viewModel.onQuantityChanged(id, quantity)
    }

    override fun onQuantityNotInRange(newQuantity: Int, maxQuantity: Int) {
        // The view is null after onDestroyView, in which case no snackbar is shown; the message
        // substitutes maxQuantity for the "max_quantity" placeholder.
        view?.let { safeView ->
            Snackbar.make(
                safeView,
                BringgResources.getStringFormat(R.string.return_items_message_max_quantity)
                    .with("max_quantity", maxQuantity).format(),
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }

    override fun onRejectAll(id: Long) {
        viewModel.onRejectAll(id)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A zero id loads top-level inventories; any other id loads that inventory's sub-items,
        // and either list is sorted ascending by rejectedQuantity, e.g. items rejected 2, 0, 1 are
        // shown as 0, 1, 2.
        val inventoryItems = if (inventoryId == NO_INVENTORY_ID) {
            viewModel.inventoriesProvider.getReturnableInventories()
        } else {
            viewModel.inventoriesProvider.getReturnableSubInventories(inventoryId)
        }.sortedBy { returnableInventoryItem ->
            returnableInventoryItem.inventoryItem.rejectedQuantity
        }

        adapter = ReturnItemsSelectionAdapter(
            inventoryItems,
            this,
            viewModel.task
        )

        binding!!.recyclerView.adapter = adapter
        binding!!.recyclerView.layoutManager = LinearLayoutManager(context)
        binding!!.recyclerView.setHasFixedSize(true)
        binding!!.recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        // Observing with viewLifecycleOwner stops delivery at onDestroyView, before binding is
        // nulled, so redrawItemView can use binding!!.
        viewModel.scannedItemEvent.observe(
            viewLifecycleOwner,
            EventObserver(::redrawItemView)
        )
    }

    // Scrolls to and refreshes the row holding the scanned item or its returnable ancestor.
    private fun redrawItemView(item: ReturnableInventoryItem) {
        val returnableItem = viewModel.inventoriesProvider.getReturnableItemOrAncestor(adapter.items, item)
        if (returnableItem != null) {
            val index = adapter.items.indexOf(returnableItem)
            // If the matched item is not in adapter.items, nothing is scrolled or refreshed.
            if (index != -1) {
                binding!!.recyclerView.smoothScrollToPosition(index)
                adapter.notifyItemChanged(index)
            }
        }
    }

    override fun showSubInventoryScreen(inventoryItem: ReturnableInventoryItem) {
        // The listener is null after onDetach, so the request is dropped then.
        listener?.showSelectItemsScreen(inventoryItem.inventoryItem.id)
    }

    interface OnFragmentInteractionListener {
        fun showSelectItemsScreen(inventoryId: Long)
    }

    companion object {
        const val KEY_INVENTORY_ID = "inventory_id"
        const val KEY_TASK_ID = "task_id"
        const val KEY_WAY_POINT_ID = "way_point_id"
        /**
         * Also the value getLong yields when the argument is absent.
         */
        const val NO_INVENTORY_ID = 0L

        const val TAG = "ReturnItemsSelectionFragment"

        @JvmStatic
        fun newInstance() = ReturnItemsSelectionFragment().apply {
            arguments = Bundle()
        }

        @JvmStatic
        fun newInstance(inventoryId: Long) = ReturnItemsSelectionFragment().apply {
            arguments = Bundle().apply {
                putLong(KEY_INVENTORY_ID, inventoryId)
            }
        }
    }
}
