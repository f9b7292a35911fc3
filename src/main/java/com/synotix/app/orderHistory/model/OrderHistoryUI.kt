/*
 * Row data for one past order; the activity shows four of its strings unchanged.
 */
package com.synotix.app.orderHistory.model

data class OrderHistoryUI(
    val id: Int,
    val restaurantName: String,
    val menuItemsString: String,
    val totalPrice: String,
    val orderTimeStamp: String,
    val orderDateDisplayString: String,
)
