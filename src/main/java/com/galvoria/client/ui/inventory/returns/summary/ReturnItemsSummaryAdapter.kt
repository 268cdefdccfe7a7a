/*
 * Renders the return summary list from a fixed list of returnable items, which
 * ReturnItemsSummaryPresenter flattens into header rows and item rows when the adapter is
 * constructed. Each row kind combined with the showPrice flag gives one of four view types, and
 * each view type has its own layout. Header rows show a collect or deliver title. Item rows show
 * the note, the title, the returned quantity, an optional line total and an alternating
 * background.
 */
package com.galvoria.client.ui.inventory.returns.summary

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.galvoria.client.R
import com.galvoria.client.content.res.BringgResources
import com.galvoria.client.ui.activities.ViewInflater
import com.galvoria.client.ui.inventory.returns.model.ReturnableInventoryItem
import com.galvoria.client.ui.inventory.returns.summary.ReturnItemsSummaryPresenter.SummaryItem
import kotlinx.android.extensions.LayoutContainer

class ReturnItemsSummaryAdapter(
    itemsToReturn: List<ReturnableInventoryItem>,
    val showPrice: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Computed once in the constructor and never replaced, so showing different items needs a new
     * adapter.
     */
    private val summaryItems: List<SummaryItem> =
        ReturnItemsSummaryPresenter.mapReturnableItemsToSummaryItems(itemsToReturn)

    override fun getItemCount(): Int = summaryItems.size

    /**
     * For example, a Header row with showPrice false maps to VIEW_TYPE_HEADER_WITHOUT_PRICE (1),
     * and an Item row with showPrice true maps to VIEW_TYPE_ITEM_WITH_PRICE (2).
     */
    override fun getItemViewType(position: Int): Int {
        return when (summaryItems[position]) {
            is SummaryItem.Header -> if (showPrice) VIEW_TYPE_HEADER_WITH_PRICE else VIEW_TYPE_HEADER_WITHOUT_PRICE
            is SummaryItem.Item -> if (showPrice) VIEW_TYPE_ITEM_WITH_PRICE else VIEW_TYPE_ITEM_WITHOUT_PRICE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            // The casts hold only while getItemViewType and onCreateViewHolder pair view types
            // with row kinds in the same way.
            VIEW_TYPE_HEADER_WITH_PRICE, VIEW_TYPE_HEADER_WITHOUT_PRICE -> (holder as HeaderViewHolder).bind(
                summaryItems[position] as SummaryItem.Header
            )
            VIEW_TYPE_ITEM_WITH_PRICE, VIEW_TYPE_ITEM_WITHOUT_PRICE -> (holder as ItemViewHolder).bind(
                summaryItems[position] as SummaryItem.Item
            )
        }
    }

    /**
     * The else branches are reached only by a view type other than the four constants.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            VIEW_TYPE_HEADER_WITH_PRICE -> R.layout.list_item_return_item_summary_header
            VIEW_TYPE_HEADER_WITHOUT_PRICE -> R.layout.list_item_return_item_summary_header_no_price
            VIEW_TYPE_ITEM_WITH_PRICE -> R.layout.list_item_return_item_summary_item
            VIEW_TYPE_ITEM_WITHOUT_PRICE -> R.layout.list_item_return_item_summary_item_no_price
            else -> throw IllegalStateException("view type not supported")
        }

        val view = ViewInflater.inflate(parent, layout, parent, false)
        return when (viewType) {
            VIEW_TYPE_HEADER_WITH_PRICE, VIEW_TYPE_HEADER_WITHOUT_PRICE -> HeaderViewHolder(view)
            VIEW_TYPE_ITEM_WITH_PRICE, VIEW_TYPE_ITEM_WITHOUT_PRICE -> ItemViewHolder(view)
            else -> throw IllegalStateException("view type not supported")
        }
    }

    inner class HeaderViewHolder(
        override val containerView: View
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        private val titleView: TextView = containerView.requireViewById(R.id.summary_item_header_title)

        fun bind(summaryItem: SummaryItem.Header) {
            // The when is used as an expression, so it must cover every Header case.
            @StringRes val text = when (summaryItem) {
                SummaryItem.Header.Collect -> R.string.collect_tag_text
                SummaryItem.Header.Deliver -> R.string.return_inventory_summary_header_deliver
            }
            titleView.text = BringgResources.getString(text)
        }
    }

    inner class ItemViewHolder(
        override val containerView: View
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        private val commentView: TextView = containerView.requireViewById(R.id.inventory_summary_comment)
        private val titleView: TextView = containerView.requireViewById(R.id.inventory_summary_title)
        private val rejectedQuantityView: TextView = containerView.requireViewById(R.id.inventory_summary_rejected_quantity)
        /**
         * The view is looked up in the no-price layouts too, so those layouts must still contain
         * this id or requireViewById throws.
         */
        private val priceView: TextView = containerView.requireViewById(R.id.inventory_summary_price)

        fun bind(item: SummaryItem.Item) {
            // The background is set in both cases because holders are recycled, so a row could
            // otherwise keep a previous row's colour.
            when {
                item.drawBackground -> itemView.setBackgroundResource(R.color.inventory_summary_even_item_background)
                else -> itemView.setBackgroundResource(R.color.white)
            }
            val itemNote = item.inventoryItem.inventoryItem.note

            // Hidden for empty or whitespace-only notes.
            commentView.isVisible = itemNote.isNotBlank()
            commentView.text = itemNote
            titleView.text = item.inventoryItem.inventoryItem.title

            // This view shows returnedQuantity, not rejectedQuantity.
            rejectedQuantityView.text = item.inventoryItem.returnedQuantity.toString()

            // The line total is unit price times returnedQuantity, printed with two decimals in
            // the default locale, e.g. 2.50 × 3 gives "7.50". With showPrice false the price text
            // is left unchanged.
            if (showPrice) {
                val returnableInventoryItem = item.inventoryItem
                priceView.text = "%.2f".format(
                    returnableInventoryItem.inventoryItem.price.multiply(
                        returnableInventoryItem.returnedQuantity.toBigDecimal()
                    )
                )
            }
        }
    }

    companion object {
        const val VIEW_TYPE_HEADER_WITH_PRICE = 0
        const val VIEW_TYPE_HEADER_WITHOUT_PRICE = 1
        const val VIEW_TYPE_ITEM_WITH_PRICE = 2
        const val VIEW_TYPE_ITEM_WITHOUT_PRICE = 3
    }
}
