/*
 * Tests the pick list use cases on small hand-built menus: display models, nested selection trees
 * and prices. The price use case is passed into both builders, and the selection builder into the
 * pick list builder. item() and ids() share menu 1 and category 2, so an item built with itemId n
 * matches the key ids(n). Prices are in cents, with 50 as the default base price.
 */
package com.synotix.app.itemdetails

import com.synotix.models.configuration.allergen.Allergen
import com.synotix.models.configuration.allergen.ItemClassAllergenUI
import com.synotix.models.itemdetails.PickListSelections
import com.synotix.models.itemdetails.PickListSelections.Selection
import com.synotix.models.itemdetails.ui.ItemIds
import com.synotix.models.itemdetails.ui.PickListItemUi.SelectionType
import com.synotix.models.menu.ChildPickListData
import com.synotix.models.menu.PickList
import com.synotix.models.menu.PickListDisplayHints
import com.synotix.models.menu.PickListItem
import com.synotix.models.menu.PickListItemVariant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ItemDetailsUseCasesTest {
    private val getPriceForSelections = GetPriceForSelectionsUseCase()
    private val buildSelection = BuildPickListItemUiSelectionUseCase(getPriceForSelections)
    private val buildPickListUi = BuildPickListUiUseCase(getPriceForSelections, buildSelection)

    /**
     * Small is size and style 1 at 100 and Large is size and style 2 at 150; saved selections
     * refer to them by these ids.
     */
    private val small = PickListItemVariant(itemSizeId = 1, itemStyleId = 1, variantName = "Small", price = 100)
    private val large = PickListItemVariant(itemSizeId = 2, itemStyleId = 2, variantName = "Large", price = 150)

    private fun ids(itemId: Int) = ItemIds(1, 2, itemId)

    private fun item(
        itemId: Int,
        basePrice: Int = 50,
        variants: List<PickListItemVariant>? = null,
        children: List<PickList>? = null,
        allergenIds: List<Int>? = null,
    ) = PickListItem(
        menuId = 1, catId = 2, itemId = itemId, itemName = "Item $itemId", basePrice = basePrice,
        allergenIds = allergenIds, variants = variants, childPickListData = children?.let(::ChildPickListData)
    )

    private fun selections(vararg byPickList: Pair<Int, Map<ItemIds, Selection>>) = PickListSelections(mapOf(*byPickList))

    @Test
    fun buildsOnePickListUiPerVisiblePickList() {
        val sauce = PickList(
            pickListId = 1, prompt = "Sauce", minCount = 1, maxCount = 99, showQty = true,
            pickListItems = listOf(item(10, allergenIds = listOf(7, 8)), item(10), item(11))
        )
        val hidden = PickList(pickListId = 2, displayStyle = "hidden", pickListItems = listOf(item(12)))
        val side = PickList(pickListId = 3, maxCount = 1, pickListItems = listOf(item(13)))

        // The set holds the ids of pick lists to show collapsed, so only 3 is.
        val uis = buildPickListUi(listOf(sauce, hidden, side), setOf(3), PickListSelections(), listOf(Allergen(7, "Peanut")))

        // The hidden display style is expected to drop pick list 2 entirely.
        assertEquals(listOf(1, 3), uis.map { it.id })
        with(uis[0]) {
            // minCount 1 marks the list required, and maxCount 99 is expected to mean no limit.
            assertTrue(isRequired)
            assertFalse(collapsed)
            assertNull(maxSelections)
            // Item 10 appears twice in the menu but only once here, carrying the first copy's
            // allergens.
            assertEquals(listOf(10, 11), items.map { it.ids.itemId })
            // Allergen 8 has no entry in the list passed in, so only Peanut remains.
            assertEquals(listOf(ItemClassAllergenUI("Peanut")), items[0].itemAllergens)
            // showQty on an item without variants yields the Quantity selection type.
            assertTrue(items[0].isShowingQuantity)
            assertEquals(SelectionType.Quantity, items[0].selectionType)
        }
        with(uis[1]) {
            // maxCount 1 makes the single item single-selection, and having no minCount leaves the
            // list optional.
            assertFalse(isRequired)
            assertTrue(collapsed)
            assertTrue(items.single().isSingleSelection)
        }
    }

    @Test
    fun addButtonComparesThePickListTotalWithItsMaximum() {
        val pickList = PickList(pickListId = 1, maxCount = 2, pickListItems = listOf(item(10), item(11)))
        fun showAddButtons(quantity: Int) =
            buildPickListUi(listOf(pickList), selections = selections(1 to mapOf(ids(10) to Selection(quantity))), allergens = emptyList())
                .single().items.map { it.showAddButton }

        assertEquals(listOf(true, true), showAddButtons(1))
        // The maximum of 2 is compared with the pick list's total, not each item's own count: at a
        // total of 2, even item 11 with nothing selected loses its add button.
        assertEquals(listOf(false, false), showAddButtons(2))
    }

    @Test
    fun preSelectsTheSavedVariantThenTheDefaultStyleThenTheFirst() {
        fun selectedIndex(saved: Selection, defaultVariant: PickListItemVariant?): Int {
            val pickList = PickList(
                pickListId = 1, displayHints = PickListDisplayHints(topping = true, defaultVariant = defaultVariant),
                pickListItems = listOf(item(10, variants = listOf(small, large)))
            )
            val ui = buildPickListUi(listOf(pickList), selections = selections(1 to mapOf(ids(10) to saved)), allergens = emptyList())
            val variants = ui.single().items.single().selectionType as SelectionType.Variants
            assertTrue(variants.isTopping)
            // Exactly one variant is flagged selected, and it is the one at selectedIndex.
            assertEquals(listOf(variants.selectedIndex), variants.variants.indices.filter { variants.variants[it].isSelected })
            return variants.selectedIndex
        }

        // Saved ids 2/2 match Large, giving 1 even though the default is Small.
        assertEquals(1, selectedIndex(Selection(1, sizeId = 2, styleId = 2), defaultVariant = small))
        // Saved ids 9/9 match nothing, so the default Large wins and gives 1.
        assertEquals(1, selectedIndex(Selection(1, sizeId = 9, styleId = 9), defaultVariant = large))
        // With no saved match and no default, the first variant is chosen: 0.
        assertEquals(0, selectedIndex(Selection(0), defaultVariant = null))
    }

    @Test
    fun turnsSavedNestedSelectionsIntoATreeSkippingWhatTheMenuLacks() {
        val extras = PickList(pickListId = 5, maxCount = 99, pickListItems = listOf(item(50, variants = listOf(small, large))))
        val saved = Selection(
            2, nestedSelections = selections(
                5 to mapOf(ids(50) to Selection(1, sizeId = 2, styleId = 2), ids(99) to Selection(1)),
                6 to mapOf(ids(60) to Selection(1)),
            )
        )

        // Pick list 6 and item 99 are missing from the menu and are expected to be skipped.
        val tree = buildSelection(listOf(extras), saved)

        assertEquals(2, tree.quantity)
        val pickList = tree.pickLists.single()
        assertEquals(5, pickList.id)
        assertNull(pickList.maxSelections)
        val extra = pickList.items.single()
        assertEquals("Item 50", extra.name)
        // The price is the Large variant's 150, not the base 50.
        assertEquals(150, extra.price)
        assertEquals(1, (extra.selectionType as SelectionType.Variants).selectedIndex)
    }

    @Test
    fun pricesSelectionsWithFreeAllowanceVariantPriceAndNestedExtrasTimesQuantity() {
        val toppings = PickList(pickListId = 1, freeUpTo = 2, pickListItems = listOf(item(10, variants = listOf(large)), item(11), item(12)))
        val threeToppings = selections(1 to mapOf(ids(10) to Selection(1, sizeId = 2, styleId = 2), ids(11) to Selection(1), ids(12) to Selection(1)))
        // Three toppings cost 150, 50 and 50, which is 250; with freeUpTo 2 the test expects only
        // 50 to be charged.
        assertEquals(50, getPriceForSelections(listOf(toppings), threeToppings))

        val extras = PickList(pickListId = 3, pickListItems = listOf(item(30)))
        val sizes = PickList(pickListId = 2, pickListItems = listOf(item(20, basePrice = 100, variants = listOf(large), children = listOf(extras))))
        val twoLargeWithExtra = selections(
            2 to mapOf(ids(20) to Selection(2, sizeId = 2, styleId = 2, nestedSelections = selections(3 to mapOf(ids(30) to Selection(1)))))
        )
        // The Large price 150 replaces base 100 and the nested extra adds its base 50; the sum is
        // multiplied by the saved quantity 2, giving 400.
        assertEquals((150 + 50) * 2, getPriceForSelections(listOf(sizes), twoLargeWithExtra))
    }
}
