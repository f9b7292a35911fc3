/*
 * Works out the price of a set of pick-list selections, recursing into nested selections through
 * child pick lists. invoke walks each pick list's selections and multiplies each unit price by its
 * quantity. getPriceForSelection prices one selection and calls invoke again for that selection's
 * nested selections.
 */
package com.synotix.app.itemdetails

import com.synotix.models.itemdetails.PickListSelections
import com.synotix.models.menu.PickList
import com.synotix.models.menu.PickListItem

import javax.inject.Inject

class GetPriceForSelectionsUseCase @Inject constructor() {
    operator fun invoke(pickLists: List<PickList>?, selections: PickListSelections): Int {
        var price = 0
        selections.data.forEach { (pickListId, childSelections) ->
            var selectedCount = 0
            // selectedCount restarts for each pick list, so free allowances never carry across
            // lists.
            childSelections.forEach { (itemIds, selection) ->
                selectedCount += selection.quantity
                val pickList = pickLists?.find { it.pickListId == pickListId }
                val pickListItem = pickList?.pickListItems?.find {
                    it.menuId == itemIds.menuId &&
                            it.catId == itemIds.categoryId &&
                            it.itemId == itemIds.itemId
                }
                    ?: return 0

                // The unit price uses the count after this selection's quantity is added, so the
                // whole quantity is charged at one rate. With freeUpTo 2 and a single selection of
                // quantity 3, the count is 3 and all three units are charged.
                price += getPriceForSelection(
                    item = pickListItem,
                    selection = selection,
                    pickList = pickLists.find { it.pickListId == pickListId },
                    selectedCount = selectedCount
                ) * selection.quantity
            }
        }
        return price
    }

    fun getPriceForSelection(
        item: PickListItem,
        selection: PickListSelections.Selection,
        pickList: PickList?,
        selectedCount: Int,
    ): Int {
        // A null freeUpTo counts as 0, so every unit is charged, and a null base price counts as
        // 0. Nested selection prices below are added whether or not the free allowance applies.
        var variantPrice = (if (selectedCount > (pickList?.freeUpTo ?: 0)) item.basePrice else 0) ?: 0
        // past the free allowance, a matching variant's own price replaces the base price
        item.variants
            ?.find { it.itemSizeId == selection.sizeId && it.itemStyleId == selection.styleId }
            ?.price
            ?.let { if (selectedCount > (pickList?.freeUpTo ?: 0)) variantPrice = it }
        return variantPrice + (selection.nestedSelections?.let { nestedSelections ->
            invoke(item.childPickListData?.pickLists, nestedSelections)
        } ?: 0)
    }
}
