/*
 * Retrofit service with one suspend call that decodes the history JSON array into OrderHistory
 * objects.
 */
package com.synotix.app.orderHistory.api

import com.synotix.models.order.responses.OrderHistory
import retrofit2.http.GET

interface OrderHistoryApi {
    @GET("orders/history")
    suspend fun getOrderHistory(): Array<OrderHistory>
}
