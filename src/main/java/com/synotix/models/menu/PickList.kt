/*
 * Menu data in the server's shape. Every field is nullable with a null default, so tests build
 * partial instances by naming only what they need.
 */
package com.synotix.models.menu

data class PickList(
    val pickListId: Int? = null,
    val prompt: String? = null,
    val minCount: Int? = null,
    val maxCount: Int? = null,
    val freeUpTo: Int? = null,
    val displayStyle: String? = null,
    val showQty: Boolean? = null,
    val displayHints: PickListDisplayHints? = null,
    val pickListItems: List<PickListItem>? = null,
)

data class PickListDisplayHints(
    val topping: Boolean? = null,
    val defaultVariant: PickListItemVariant? = null,
)
