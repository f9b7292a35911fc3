/*
 * The flow is cold, so each collection emits Loading and then makes a fresh request. catch covers
 * only the upstream block, so a failed call, including a non-2xx response that Retrofit throws as
 * HttpException, becomes Error after Loading. Exceptions thrown by the collector are not caught.
 */
package com.synotix.app.orderHistory.usecase

import com.synotix.app.orderHistory.api.OrderHistoryApi
import com.synotix.core.Result
import com.synotix.models.order.responses.OrderHistory
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

class GetOrderHistoryUseCase @Inject constructor(
    private val orderHistoryApi: OrderHistoryApi
) {
    /**
     * Emits Loading, then Success with the orders, or Error when the call fails.
     */
    operator fun invoke(): Flow<Result<Array<OrderHistory>>> = flow<Result<Array<OrderHistory>>> {
        emit(Result.Loading)
        emit(Result.Success(orderHistoryApi.getOrderHistory()))
    }.catch { emit(Result.Error(it)) }
}
