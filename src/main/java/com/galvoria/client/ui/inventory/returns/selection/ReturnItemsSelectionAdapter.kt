/*
 * Lists returnable inventory items in a RecyclerView where each row offers accept all, reject all
 * or a custom typed quantity, and reports every choice to an InteractionListener. A Filter
 * switches the shown list between the top-level items, when the query is empty, and a flattened
 * list of items and their sub-inventories that match the query. It also keeps the query so that
 * bound title and id text receive it. Each ViewHolder attaches an input filter, a text watcher and
 * focus and editor listeners to its quantity field in bind, and clear() detaches them when the
 * view is recycled. The adapter-wide selectedPosition remembers the last touched row, and
 * selecting a different row calls notifyItemChanged on the previous one so that it rebinds.
 */
package com.galvoria.client.ui.inventory.returns.selection

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.galvoria.client.R
import com.galvoria.client.content.res.BringgResources
import com.galvoria.client.databinding.ListItemReturnableInventoryItemBinding
import com.galvoria.client.logging.ActionMonitor
import com.galvoria.client.ui.adapters.BaseRecyclerAdapter
import com.galvoria.client.ui.inventory.returns.model.ReturnableInventoryItem
import com.galvoria.client.util.InputFilterMinMax
import com.galvoria.client.util.ext.getFormattedText
import com.galvoria.client.util.ext.isItemContainsQuery
import com.galvoria.client.util.ext.remove
import com.galvoria.client.util.ext.setText
import com.galvoria.client.util.ext.show
import com.galvoria.client.util.ext.showKeyboard
import com.galvoria.client.util.ui.custom_views.SelectionGroupItem

import evlaria.models.Inventory
import evlaria.models.configuration.Configuration
import evlaria.models.tasks.Task

class ReturnItemsSelectionAdapter(
    private val inventoryItems: List<ReturnableInventoryItem>,
    val interactionListener: InteractionListener,
    val task: Task?
) : RecyclerView.Adapter<ReturnItemsSelectionAdapter.ViewHolder>(), Filterable {

    /**
     * Used as the error tag when the order-title case in setTitleText has no task.
     */
    private val logTag = "ReturnItemsSelection"
    /**
     * Shared by all rows and starts at NO_POSITION (-1); the handlers notify the old row only when
     * this is above NO_POSITION.
     */
    private var selectedPosition = RecyclerView.NO_POSITION
    /**
     * Top-level items followed by each one's direct sub-inventories, built once at construction;
     * for example, two parents holding 3 and 0 sub-items give 5 entries to search.
     */
    private val allItems = inventoryItems + mutableListOf<ReturnableInventoryItem>().also { all ->
        inventoryItems.forEach {
            all.addAll(it.subInventories)
        }
    }

    /**
     * The list actually displayed: it starts as the top-level items and is replaced wholesale in
     * publishResults.
     */
    internal val items = ArrayList<ReturnableInventoryItem>(inventoryItems)

    /**
     * Last published constraint, handed to the setText extension with the title and id text on
     * each bind.
     */
    private var filterQuery: CharSequence? = null


    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty query restores only the top-level items, so sub-inventories appear as their
             * own rows only while searching.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val query = constraint.toString()
                val results = FilterResults()

                results.values = when {
                    query.isEmpty() -> {
                        inventoryItems
                    }
                    else -> {
                        allItems.filter { it.inventoryItem.isItemContainsQuery(query) }
                    }
                }

                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Stored before notifyDataSetChanged so that every row rebound by that call sees
                // the new query.
                filterQuery = constraint

                // Null results leave the current list untouched.
                results?.values?.let {
                    items.clear()
                    // performFiltering above always puts a List of ReturnableInventoryItem into
                    // values, which makes this unchecked cast hold.
                    @Suppress("UNCHECKED_CAST") val updatedList: List<ReturnableInventoryItem> = it as List<ReturnableInventoryItem>
                    items.addAll(updatedList)

                    // The whole list is redrawn because its contents were replaced rather than
                    // edited in place.
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Callbacks to the host screen; the ids are inventory item ids, and configuration is read
     * again on every bind.
     */
    interface InteractionListener {
        fun onAcceptAll(id: Long)

        fun onRejectAll(id: Long)

        fun onQuantityChanged(id: Long, quantity: Int)

        /**
         * QuantityNotInRangeCallback fills maxQuantity with the item's target quantity.
         */
        fun onQuantityNotInRange(newQuantity: Int, maxQuantity: Int)

        fun showSubInventoryScreen(inventoryItem: ReturnableInventoryItem)

        val configuration: Configuration
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ListItemReturnableInventoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)

        // Detaches this row's listeners before the view is reused for another item.
        holder.clear()
    }

    inner class ViewHolder(private val binding: ListItemReturnableInventoryItemBinding) :
        BaseRecyclerAdapter.BaseViewHolder<ReturnableInventoryItem>(binding.root) {
        private var textWatcher: TextWatcher? = null

        /**
         * Lets QuantityNotInRangeCallback reach interactionListener through the holder.
         */
        internal val adapter: ReturnItemsSelectionAdapter
            get() = this@ReturnItemsSelectionAdapter

        /**
         * Removes the watcher added in bind, so the next bind's setText does not send
         * onQuantityChanged under the old item's id; it also drops the focus listener and the
         * input filters.
         */
        fun clear() {
            binding.etQuantity.onFocusChangeListener = null
            textWatcher?.let(binding.etQuantity::removeTextChangedListener)
            binding.etQuantity.filters = arrayOf()
        }

        /**
         * Shows either the partially-rejected message or the rejected-of-original count, then
         * hides the quantity field if it is visible.
         */
        private fun refreshQuantityDisplay(item: ReturnableInventoryItem) {
            if (item.onlySubInventoriesAreFullyRejected()) {
                binding.inventoryQuantityValue.text =
                    BringgResources.getString(R.string.inventory_parent_partially_rejected)
            } else {
                setRejectedCountText(
                    count = item.returnedQuantity,
                    total = item.inventoryItem.originalQuantity
                )
            }

            binding.etQuantity.run {
                if (isVisible) {
                    // Clearing focus fires the focus listener set in bind, which calls this method
                    // again; the nested call finds no focus and does not clear it a second time.
                    if (binding.etQuantity.hasFocus()) {
                        clearFocus()
                    }
                    remove()
                }
            }
        }

        // Title types: 1 inventory title, 2 address, 3 external id, 4 customer name, 5 order title
        private fun setTitleText(
            titleType: Int,
            titleTextView: TextView,
            inventoryItem: Inventory,
            task: Task?,
            filterQuery: CharSequence?
        ) {
            // Any type outside 1 to 5 returns without touching the TextView, so it keeps the text
            // bind already put there.
            val titleText = when (titleType) {
                1 -> {
                    BringgResources.getStringFormat(R.string.inventory_title).with("inventory_item_id", inventoryItem.originalQuantity)
                        .with(
                            "inventory_title",
                            if (TextUtils.isEmpty(inventoryItem.title) && task != null) {
                                task.titleWithFallback
                            } else {
                                inventoryItem.title
                            }
                        )
                        .format()
                }

                // A missing task or waypoint yields an empty string, which blanks the view.
                2 -> task?.customerWayPoint?.extendedAddress.orEmpty()
                3 -> {
                    task?.let {
                        BringgResources.getStringFormat(R.string.quantifier_string).with("string_value", it.externalId)
                            .format()
                    }.orEmpty()
                }

                4 -> task?.customerWayPoint?.customerName.orEmpty()
                5 -> {
                    // With no task the error is logged with the item's taskId and the title is
                    // left empty.
                    task?.title ?: run {
                        ActionMonitor.getInstance()
                            .onError(this@ReturnItemsSelectionAdapter.logTag, "setTextTitleWithOrderTitle task = null, taskId = ${inventoryItem.taskId}")
                        ""
                    }
                }

                else ->
                    return
            }

            titleTextView.setText(titleText, filterQuery)
        }

        /**
         * A null count leaves the items_count placeholder empty while the total still shows; the
         * custom option uses this form.
         */
        private fun setRejectedCountText(count: Int?, total: Int) {
            binding.inventoryQuantityValue.text = BringgResources.getStringFormat(
                R.string.return_items_rejected_items_count)
                .with("items_count", if (count == null) "" else count)
                .with("total_count", total)
                .format()
        }

        private fun setupQuantityChooser(item: ReturnableInventoryItem) {
            val groupItems = mutableListOf<SelectionGroupItem>()

            // Also true for a single item with quantity above 1; it picks the "reject all" label
            // over "reject", so only quantity 1 with no sub-items gets "reject".
            val hasSubInventory = item.inventoryItem.originalQuantity > 1 || item.inventoryItem.hasSubInventory()
            val acceptAllText = BringgResources.getString(R.string.return_items_accept_all)
            val rejectAllText = BringgResources.getString(
                if (hasSubInventory) {
                    R.string.inventory_quantity_action_reject_all
                } else {
                    R.string.inventory_quantity_action_reject
                }
            )
            val customText = BringgResources.getString(R.string.return_items_custom)

            groupItems.add(
                SelectionGroupItem(R.id.qty_selection_all, acceptAllText) {
                    interactionListener.onAcceptAll(item.inventoryItem.id)

                    val previousPosition = selectedPosition

                    // Redraws the previously selected row only when it is a different, real
                    // position, then makes this row the selected one; the other handlers repeat
                    // this pattern.
                    if (adapterPosition != previousPosition && previousPosition > RecyclerView.NO_POSITION) {
                        notifyItemChanged(previousPosition)
                    }

                    selectedPosition = adapterPosition
                    refreshQuantityDisplay(item)
                }
            )
            groupItems.add(
                SelectionGroupItem(R.id.qty_selection_none, rejectAllText) {
                    interactionListener.onRejectAll(item.inventoryItem.id)

                    val previousPosition = selectedPosition

                    if (adapterPosition != previousPosition && previousPosition > RecyclerView.NO_POSITION) {
                        notifyItemChanged(previousPosition)
                    }

                    selectedPosition = adapterPosition
                    refreshQuantityDisplay(item)
                })
            // Custom does not call the listener itself; quantities reach it through the text
            // watcher as the user types.
            groupItems.add(
                SelectionGroupItem(R.id.qty_selection_partial, customText) {
                    val previousPosition = selectedPosition

                    if (adapterPosition != previousPosition && previousPosition > RecyclerView.NO_POSITION) {
                        notifyItemChanged(previousPosition)
                    }

                    selectedPosition = adapterPosition
                    setRejectedCountText(count = null, total = item.inventoryItem.originalQuantity)
                    binding.etQuantity.setText(item.returnedQuantity.toString())
                    // Puts the cursor after the prefilled number so that typing appends to it.
                    binding.etQuantity.setSelection(binding.etQuantity.text.length)

                    binding.etQuantity.show()
                    binding.etQuantity.showKeyboard()
                }
            )

            binding.quantityChooser.setItems(groupItems)
            // Clears any check left on a recycled view before the current item's state is applied.
            binding.quantityChooser.check(-1)

            // Fully accepted wins over fully rejected, and any positive returned quantity means
            // partial; a zero quantity with neither flag leaves no option checked.
            if (item.isFullyAccepted) {
                binding.quantityChooser.check(R.id.qty_selection_all)
            } else if (item.isFullyRejected) {
                binding.quantityChooser.check(R.id.qty_selection_none)
            } else if (item.returnedQuantity > 0) {
                binding.quantityChooser.check(R.id.qty_selection_partial)
            }
        }

        override fun bind(data: ReturnableInventoryItem) {
            // Tapping anywhere on the row collapses the quantity field and moves the selection to
            // this row.
            itemView.setOnClickListener {
                refreshQuantityDisplay(data)
                val previousPosition = selectedPosition

                if (adapterPosition != previousPosition && previousPosition > RecyclerView.NO_POSITION) {
                    notifyItemChanged(previousPosition)
                }

                selectedPosition = adapterPosition
            }

            val item = data.inventoryItem

            binding.inventoryQuantityValue.text = BringgResources.getStringFormat(R.string.inventory_delivered)
                .with("delivered_count", item.currentQuantity)
                .with("total_count", item.targetQuantity)
                .format()

            // The sub-item label opens the sub-inventory screen; otherwise it is set to GONE,
            // because recycled views can still carry it.
            if (item.hasSubInventory()) {
                binding.inventoryNestedItemsAmount.text = item.getFormattedText(R.string.inventory_list_item_x_sub_items)
                binding.inventoryNestedItemsAmount.visibility = View.VISIBLE
                binding.inventoryNestedItemsAmount.setOnClickListener {
                    interactionListener.showSubInventoryScreen(data)
                }
            } else {
                binding.inventoryNestedItemsAmount.visibility = View.GONE
            }

            binding.inventoryItemTitle.setText(
                BringgResources.getStringFormat(R.string.return_inventory_item_title)
                    .with("total_count", item.originalQuantity)
                    .with("inventory_title", data.inventoryItem.title)
                    .format(),
                filterQuery)

            binding.inventoryId.setText(
                    item.getFormattedText(R.string.external_id_on_return_inventory_list_item),
                    filterQuery)

            val inventoryFieldConfig = interactionListener.configuration.inventoryFieldConfig
            // When the config is enabled, the configured title replaces the return title set
            // above, and the subtitle is set only here.
            if (inventoryFieldConfig.isEnabled) {
                setTitleText(inventoryFieldConfig.inventoryTitle, binding.inventoryItemTitle, item, task, filterQuery)
                setTitleText(inventoryFieldConfig.inventorySubtitle, binding.inventoryItemSubtitle, item, task, filterQuery)
            }

            // Prefills the remaining quantity, for example target 5 with 2 returned shows "3".
            binding.etQuantity.setText((data.inventoryItem.targetQuantity - data.returnedQuantity).toString())

            // Bounds the entry to 0 through targetQuantity, with QuantityNotInRangeCallback as the
            // out-of-range callback.
            binding.etQuantity.filters = arrayOf(
                InputFilterMinMax(
                    "0",
                    item.targetQuantity.toString(),
                    QuantityNotInRangeCallback(item, this@ViewHolder, data)
                )
            )

            binding.etQuantity.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    // Leaving the field collapses it back to the count label.
                    refreshQuantityDisplay(data)
                }
            }
            val quantityWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                override fun afterTextChanged(s: Editable?) {
                    // Empty or non-numeric text sends nothing; for example, a cleared field is
                    // ignored and "4" sends 4.
                    val quantity = s?.toString()?.toIntOrNull() ?: return
                    interactionListener.onQuantityChanged(item.id, quantity)
                }
            }
            // Kept so that clear() can remove this exact watcher.
            textWatcher = quantityWatcher
            binding.etQuantity.addTextChangedListener(quantityWatcher)
            binding.etQuantity.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    refreshQuantityDisplay(data)
                    true
                } else {
                    false
                }
            }

            setupQuantityChooser(data)

            // Items rejected before are dimmed to half opacity with the chooser disabled; both
            // branches set isEnabled because views are recycled.
            binding.inventoryMainLayout.alpha = if (data.wasRejectedBefore()) {
                binding.quantityChooser.isEnabled = false
                0.5f
            } else {
                binding.quantityChooser.isEnabled = true
                1.0f
            }

            // The final refresh replaces the delivered label set earlier with the rejected count
            // and hides the quantity field.
            refreshQuantityDisplay(data)
        }
    }
}
