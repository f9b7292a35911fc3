/*
 * Menu, category and item id together identify an item; data-class equality lets them key
 * PickListSelections.
 */
package com.synotix.models.itemdetails.ui

data class ItemIds(
    val menuId: Int,
    val categoryId: Int,
    val itemId: Int,
)
