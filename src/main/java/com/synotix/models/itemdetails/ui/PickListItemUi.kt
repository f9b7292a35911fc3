/*
 * One pick list item prepared for display. Its Selection holds a quantity plus child PickListUi
 * lists, so items and pick lists nest as a tree.
 */
package com.synotix.models.itemdetails.ui

import com.synotix.models.configuration.allergen.ItemClassAllergenUI

data class PickListItemUi(
    val ids: ItemIds,
    val name: String,
    val description: String?,
    val price: Int,
    val selectionType: SelectionType,
    val nestedSelections: Selection,
    val showAddButton: Boolean,
    val isSingleSelection: Boolean,
    val imageUrl: String,
    val isShowingQuantity: Boolean,
    val minimumQuantity: Int,
    val itemAllergens: List<ItemClassAllergenUI> = emptyList(),
) {
    /**
     * Variants keeps the chosen index alongside per-variant isSelected flags, and the tests expect
     * both to agree.
     */
    sealed class SelectionType {
        class Variants(
            val selectedIndex: Int,
            val variants: Array<VariantUi>,
            val isTopping: Boolean,
        ) : SelectionType()

        object Nested : SelectionType()
        object Quantity : SelectionType()
    }

    data class Selection(
        val quantity: Int,
        val pickLists: List<PickListUi>,
    )
}
