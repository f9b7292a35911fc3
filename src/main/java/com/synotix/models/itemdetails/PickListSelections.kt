/*
 * Lookups never fail on missing keys: an absent pick list or item reads as quantity 0 with no
 * size, style or nested selections.
 */
package com.synotix.models.itemdetails

import com.synotix.models.itemdetails.ui.ItemIds

/**
 * Saved selections by pick list id, then by item.
 */
data class PickListSelections(
    val data: Map<Int, Map<ItemIds, Selection>> = emptyMap(),
) {
    fun getSelection(pickListId: Int, itemIds: ItemIds): Selection =
        data[pickListId]?.get(itemIds) ?: Selection(quantity = 0)

    /**
     * Sums every item's quantity in one pick list, e.g. 1 + 2 gives 3; an unknown id gives 0.
     */
    fun getPickListSelectionsQuantity(pickListId: Int): Int =
        data[pickListId]?.values?.sumOf { it.quantity } ?: 0

    data class Selection(
        val quantity: Int,
        val sizeId: Int? = null,
        val styleId: Int? = null,
        val nestedSelections: PickListSelections? = null,
    )
}
