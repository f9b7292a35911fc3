package com.synotix.models.itemdetails.ui

data class PickListUi(
    val id: Int,
    val prompt: String,
    val minSelections: Int,
    /** null when there is no upper limit */
    val maxSelections: Int?,
    val isRequired: Boolean,
    val collapsed: Boolean,
    val items: List<PickListItemUi>,
)
