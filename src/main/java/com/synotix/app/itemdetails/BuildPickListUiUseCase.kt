/*
 * Turns menu pick lists and the customer's current selections into UI models for the item-details
 * screen: one PickListUi for each visible pick list, with one PickListItemUi for each unique item.
 * For each item it reads the stored selection and adds that quantity to a running total for the
 * list. It passes the total to GetPriceForSelectionsUseCase, so items earlier in the list use up
 * the free allowance first. Nested selection models come from BuildPickListItemUiSelectionUseCase,
 * and allergen ids are looked up in the supplied allergen list.
 */
package com.synotix.app.itemdetails

import com.synotix.models.configuration.allergen.Allergen
import com.synotix.models.configuration.allergen.toItemClassAllergenUI
import com.synotix.models.itemdetails.PickListSelections
import com.synotix.models.itemdetails.ui.ItemIds
import com.synotix.models.itemdetails.ui.PickListItemUi
import com.synotix.models.itemdetails.ui.PickListItemUi.SelectionType
import com.synotix.models.itemdetails.ui.PickListUi
import com.synotix.models.itemdetails.ui.VariantUi
import com.synotix.models.menu.PickList
import com.synotix.models.menu.PickListItem

import javax.inject.Inject

class BuildPickListUiUseCase @Inject constructor(
    private val getPriceForSelectionsUseCase: GetPriceForSelectionsUseCase,
    private val buildPickListItemUiSelectionUseCase: BuildPickListItemUiSelectionUseCase,
) {

    operator fun invoke(
        pickLists: List<PickList>,
        collapsedPickListSet: Set<Int> = emptySet(),
        selections: PickListSelections,
        allergens: List<Allergen>
    ): List<PickListUi> {
        val pickListUis = mutableListOf<PickListUi>()
        // If two allergens share an id, the later one in the list wins, and item allergen ids with
        // no match are dropped further down.
        val allergenById = allergens.associateBy { it.id }
        pickLists
            .filter {
                // Only the exact string "hidden" hides a list; any other style, including null, is
                // shown.
                it.displayStyle != "hidden"
            }
            .forEach { pickList ->
                val pickListId = pickList.pickListId ?: return@forEach
                // A pick list with no id or no item list produces no UI at all, not an empty
                // entry.
                val pickListItems = pickList.pickListItems ?: return@forEach

                val isPickListCollapsed = collapsedPickListSet.contains(pickListId)
                // A null minimum counts as 0, which makes the list optional.
                val minSelections = pickList.minCount ?: 0
                // 99 means no upper limit
                val maxSelections = pickList.maxCount.takeIf { it != 99 }

                val itemUis = mutableListOf<PickListItemUi>()
                // isRequired depends only on minSelections. maxSelections is null when maxCount is
                // null or 99, which keeps every add button enabled and leaves isSingleSelection
                // false.
                val pickListUi = PickListUi(
                    id = pickListId,
                    prompt = pickList.prompt.orEmpty(),
                    minSelections = minSelections,
                    maxSelections = maxSelections,
                    isRequired = minSelections > 0,
                    collapsed = isPickListCollapsed,
                    items = itemUis,
                )

                // running total of selected quantities across the items of this pick list
                var selectedCount = 0
                // distinct drops equal duplicates, then distinctBy keeps the first item for each
                // menu, category and item id triple. Null ids appear as "null" in the key, so
                // items missing the same ids also collapse into one.
                pickListItems
                    .distinct()
                    .distinctBy {
                        "${it.menuId}:${it.catId}:${it.itemId}"
                    }
                    .forEach { pickListItem ->

                        val selection = selections.getSelection(
                            pickListId = pickList.pickListId ?: 0,
                            itemIds = ItemIds(pickListItem.menuId ?: 0, pickListItem.catId ?: 0, pickListItem.itemId ?: 0)
                        )
                        // The count includes this item's own quantity before its price is worked
                        // out. With freeUpTo 1, a first item of quantity 1 gives a count of 1 and
                        // is free, while a second item of quantity 1 gives a count of 2 and is
                        // charged.
                        selectedCount += selection.quantity

                        itemUis += PickListItemUi(
                            ids = ItemIds(pickListItem.menuId ?: 0, pickListItem.catId ?: 0, pickListItem.itemId ?: 0),
                            name = pickListItem.itemName.orEmpty(),
                            description = pickListItem.description.orEmpty().takeIf { it.isNotBlank() },
                            price = getPriceForSelectionsUseCase.getPriceForSelection(
                                pickListItem,
                                selection = selection,
                                pickList = pickList,
                                selectedCount = selectedCount,
                            ),
                            selectionType = when {
                                // Variants are checked first, so an item with both variants and
                                // child pick lists is shown as Variants.
                                !pickListItem.variants.isNullOrEmpty() -> {
                                    val variants = pickListItem.variants.orEmpty().map {
                                        VariantUi(
                                            ids = VariantUi.VariantIds(
                                                itemStyleId = it.itemStyleId,
                                                itemSizeId = it.itemSizeId,
                                            ),
                                            variantName = it.variantName.orEmpty(),
                                            styleName = it.styleName,
                                            price = it.price,
                                            isSelected = false,
                                        )
                                    }.toMutableList()

                                    //pre-select variant
                                    val selectedVariantIndex = variants.indexOfFirst {
                                        // The pre-selected variant is the one matching the stored
                                        // size and style, else the first whose style matches the
                                        // list's default variant hint, else the first variant.
                                        it.ids.itemSizeId == selection.sizeId && it.ids.itemStyleId == selection.styleId
                                    }.takeIf { it != -1}
                                        ?: variants.indexOfFirst {
                                            it.ids.itemStyleId == pickList.displayHints?.defaultVariant?.itemStyleId
                                        }.takeIf { it != -1}
                                        ?: 0

                                    // Every variant starts unselected, so exactly one ends up
                                    // marked, and index 0 is valid because this branch only runs
                                    // for a non-empty list.
                                    variants[selectedVariantIndex] = variants[selectedVariantIndex].copy(isSelected = true)

                                    SelectionType.Variants(
                                        selectedIndex = selectedVariantIndex,
                                        variants = variants.toTypedArray(),
                                        isTopping = pickList.displayHints?.topping == true,
                                    )
                                }
                                // Child pick lists only give the Nested type when no variants
                                // exist; an empty child list falls through to Quantity.
                                pickListItem.childPickListData?.pickLists?.isNotEmpty() == true -> SelectionType.Nested
                                else -> SelectionType.Quantity
                            },
                            nestedSelections = buildPickListItemUiSelectionUseCase(
                                includedPickLists = pickListItem.childPickListData?.pickLists,
                                selection = selection,
                            ),
                            showAddButton = maxSelections?.let {
                                // The limit is checked against the whole list's selected quantity,
                                // not this item's. With maxCount 3 and three units chosen anywhere
                                // in the list, every item hides its add button.
                                selections.getPickListSelectionsQuantity(pickListId) < maxSelections
                            } ?: true,
                            isSingleSelection = maxSelections == 1,
                            imageUrl = pickListItem.imageUrl.orEmpty(),
                            isShowingQuantity = pickList.showQty ?: false,
                            minimumQuantity = pickListItem.minQuantity ?: 0,
                            itemAllergens = pickListItem.allergenIds
                                ?.mapNotNull { id -> allergenById[id]?.let { toItemClassAllergenUI(it) } }
                                .orEmpty(),
                        )
                    }

                // The list is added after all its items are built, so the output follows the input
                // order of the visible pick lists.
                pickListUis += pickListUi
            }

        return pickListUis
    }
}
