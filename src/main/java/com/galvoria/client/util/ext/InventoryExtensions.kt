@file:JvmName("InventoryExtensions")

package com.galvoria.client.util.ext

import androidx.annotation.StringRes
import com.galvoria.client.content.res.BringgResources
import evlaria.models.Inventory

/** The string filled with the item's {inventory_title}, {external_id} and {sub_items_count}. */
fun Inventory.getFormattedText(@StringRes id: Int): String =
    BringgResources.getStringFormat(id)
        .with("inventory_title", title)
        .with("external_id", externalId)
        .with("sub_items_count", subItemsCount)
        .format()

/** Whether the item's title, name, external id or SKU holds the query, in any case. */
fun Inventory.isItemContainsQuery(query: String): Boolean =
    listOf(title, name, externalId, sku).any { it?.contains(query, ignoreCase = true) == true }
