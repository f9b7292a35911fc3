/*
 * A variant is identified by its nullable style and size id pair; its price may be absent.
 */
package com.synotix.models.itemdetails.ui

data class VariantUi(
    val ids: VariantIds,
    val variantName: String,
    val styleName: String?,
    val price: Int?,
    val isSelected: Boolean,
) {
    data class VariantIds(
        val itemStyleId: Int?,
        val itemSizeId: Int?,
    )
}
