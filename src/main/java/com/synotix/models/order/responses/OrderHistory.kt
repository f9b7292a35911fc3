package com.synotix.models.order.responses

/**
 * One past order as the order history API returns it. Prices are in cents.
 */
data class OrderHistory(
    val orderId: Int?,
    val restaurantName: String?,
    val totalCents: Int,
    val dpStamp: String?,
    val dpStampDisplay: String?,
    val items: List<OrderedItem>?,
) {
    data class OrderedItem(
        val name: String,
        val quantity: Int,
    )
}
