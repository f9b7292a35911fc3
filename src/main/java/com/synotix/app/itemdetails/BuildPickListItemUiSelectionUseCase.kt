/*
 * Turns a stored pick-list selection into UI models by matching each nested selection against the
 * menu's pick lists and their items. invoke walks the selection's nested data and hands each
 * matched pick list to buildSelectedPickListUi. That method calls invoke again for each item's
 * child pick lists, so the output depth follows the selection tree. Prices come from
 * GetPriceForSelectionsUseCase, which receives a running count of the quantities selected so far
 * in the pick list. Pick lists and items that cannot be matched are dropped instead of failing the
 * build.
 */
package com.synotix.app.itemdetails

import com.synotix.models.itemdetails.PickListSelections
import com.synotix.models.itemdetails.ui.ItemIds
import com.synotix.models.itemdetails.ui.PickListItemUi
import com.synotix.models.itemdetails.ui.PickListItemUi.SelectionType
import com.synotix.models.itemdetails.ui.PickListUi
import com.synotix.models.itemdetails.ui.VariantUi
import com.synotix.models.itemdetails.ui.VariantUi.VariantIds
import com.synotix.models.menu.PickList
import java.util.logging.Level
import java.util.logging.Logger
import javax.inject.Inject

class BuildPickListItemUiSelectionUseCase @Inject constructor(
    private val getPriceForSelectionsUseCase: GetPriceForSelectionsUseCase
) {
    /**
     * Returns the selection's quantity together with one PickListUi for each nested pick list that
     * resolves. A null nestedSelections or a null includedPickLists gives an empty list.
     */
    operator fun invoke(
        includedPickLists: List<PickList>?,
        selection: PickListSelections.Selection,
    ): PickListItemUi.Selection {

        val pickListSelectionList = buildList {
            selection.nestedSelections?.data?.forEach { (sourcePickListId, selectionList) ->
                // for the included pick list in the menu data
                val pickList =
                    includedPickLists?.find { it.pickListId == sourcePickListId } ?: run {
                        Logger.getLogger(this::class.simpleName)
                            .log(Level.WARNING, "missed pick list item")
                        // Skips only this entry, so the remaining nested pick lists are still
                        // processed.
                        return@forEach
                    }

                // A pick list with no id makes buildSelectedPickListUi return null, and that pick
                // list is left out.
                buildSelectedPickListUi(pickList, selectionList)?.let(this::add)
            }
        }
        return PickListItemUi.Selection(
            selection.quantity,
            pickListSelectionList
        )
    }

    /**
     * Map iteration order decides the count passed to pricing. Each item sees its own quantity
     * plus the quantities of all earlier matched items. A missing pickListId returns null from the
     * whole builder. A missing minCount becomes 0, which also makes the list not required. A
     * maxCount of 99 is mapped to null, the same as a missing one.
     */
    private fun buildSelectedPickListUi(
        pickList: PickList,
        selection: Map<ItemIds, PickListSelections.Selection>,
    ): PickListUi? {
        val pickListItemList = pickList.pickListItems
        // running total of selected quantities, used for pricing
        var selectedCount = 0
        return PickListUi(
            id = pickList.pickListId ?: return null,
            prompt = pickList.prompt ?: "",
            minSelections = pickList.minCount ?: 0,
            maxSelections = pickList.maxCount?.takeIf { it != 99 },
            isRequired = (pickList.minCount ?: 0) > 0,
            collapsed = false,
            items = selection.mapNotNull {
                val itemIds = it.key
                val itemSelection = it.value
                // An item matches only on menu, category and item id together. An unmatched
                // selection is dropped before it adds to selectedCount.
                val pli = pickListItemList?.find { pli ->
                    pli.itemId == itemIds.itemId && pli.catId == itemIds.categoryId && pli.menuId == itemIds.menuId
                } ?: return@mapNotNull null
                // The count is incremented before pricing so it includes this item. For example,
                // quantities 2 and then 1 pass counts of 2 and then 3.
                selectedCount += itemSelection.quantity

                // Null menu ids fall back to 0, and a blank description becomes null.
                // nestedSelections recurses with this item's child pick lists and its own
                // selection. isSingleSelection is true only when maxCount is 1, after the 99
                // mapping.
                PickListItemUi(
                    ids = ItemIds(
                        menuId = pli.menuId ?: 0,
                        categoryId = pli.catId ?: 0,
                        itemId = pli.itemId ?: 0
                    ),
                    name = pli.itemName ?: "",
                    description = pli.description?.takeIf { it.isNotBlank() },
                    price = getPriceForSelectionsUseCase.getPriceForSelection(
                        pli,
                        it.value,
                        pickList,
                        selectedCount
                    ),
                    selectionType = when {
                        // Variants take priority, so an item that has both variants and child pick
                        // lists is shown as Variants and never as Nested.
                        !pli.variants.isNullOrEmpty() -> {
                            val variantUis = pli.variants
                                ?.map { v ->
                                    VariantUi(
                                        ids = VariantIds(
                                            itemStyleId = v.itemStyleId,
                                            itemSizeId = v.itemSizeId
                                        ),
                                        variantName = v.variantName ?: "",
                                        styleName = v.styleName,
                                        price = v.price,
                                        isSelected = false
                                    )
                                }
                                ?.toMutableList()
                                ?: mutableListOf()

                            // determine selected index by checking against the item selection
                            // Matches on both size and style, then falls back to the default style
                            // from the display hints, then to index 0. The list is never empty in
                            // this branch, so index 0 exists.
                            var selectedIndex =
                                variantUis.indexOfFirst { it.ids.itemSizeId == itemSelection.sizeId && it.ids.itemStyleId == itemSelection.styleId }
                            // Example: with variants (size 1, style A) and (size 2, style B), a
                            // selection of size 2 and style A matches neither variant exactly. A
                            // default style of B then picks index 1. A default that matches no
                            // style falls back to 0.
                            if (selectedIndex == -1) {
                                // fallback to default if none matched
                                selectedIndex =
                                    variantUis.indexOfFirst { it.ids.itemStyleId == pickList.displayHints?.defaultVariant?.itemStyleId }
                                if (selectedIndex == -1) selectedIndex = 0
                            }

                            // mark the selected variant
                            variantUis[selectedIndex] =
                                variantUis[selectedIndex].copy(isSelected = true)

                            // isTopping is false when the display hints or the topping flag are
                            // missing.
                            SelectionType.Variants(
                                selectedIndex = selectedIndex,
                                variants = variantUis.toTypedArray(),
                                isTopping = pickList.displayHints?.topping == true
                            )
                        }

                        // Nested applies only when the child pick list data exists and is
                        // non-empty. Every other item uses quantity selection.
                        pli.childPickListData?.pickLists?.isNotEmpty() == true -> SelectionType.Nested
                        else -> SelectionType.Quantity
                    },
                    nestedSelections = invoke(pli.childPickListData?.pickLists, it.value),
                    showAddButton = false,
                    isSingleSelection = pickList.maxCount?.takeIf { it != 99 } == 1,
                    imageUrl = pli.imageUrl ?: "",
                    isShowingQuantity = pickList.showQty ?: false,
                    minimumQuantity = pli.minQuantity ?: 0
                )
            }
        )
    }
}
