/*
 * One menu item within a pick list, with its variants and child pick lists; every field is
 * nullable with a null default.
 */
package com.synotix.models.menu

/**
 * Prices are in cents.
 */
data class PickListItem(
    val menuId: Int? = null,
    val catId: Int? = null,
    val itemId: Int? = null,
    val itemName: String? = null,
    val description: String? = null,
    val basePrice: Int? = null,
    val imageUrl: String? = null,
    val minQuantity: Int? = null,
    val allergenIds: List<Int>? = null,
    val variants: List<PickListItemVariant>? = null,
    val childPickListData: ChildPickListData? = null,
)

data class PickListItemVariant(
    val itemSizeId: Int? = null,
    val itemStyleId: Int? = null,
    val variantName: String? = null,
    val styleName: String? = null,
    val price: Int? = null,
)

/**
 * Child pick lists here let menus nest to any depth, since each child PickList holds items that
 * may have children again.
 */
data class ChildPickListData(
    val pickLists: List<PickList>? = null,
)
