/*
 * Loads the order history and turns it into display rows and one-off screen events. Results from
 * GetOrderHistoryUseCase go into one shared flow, which feeds two eagerly started state flows: one
 * maps successful data to OrderHistoryUI rows, the other tracks whether the latest result is
 * Loading. init starts the first load, and each getOrderHistory call emits another run into the
 * same flow. Click handlers emit navigation events on a separate flow.
 */
package com.synotix.android.ui.orderHistory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.synotix.app.cart.usecase.BuildMenuItemsStringUseCase
import com.synotix.app.orderHistory.model.OrderHistoryUI
import com.synotix.app.orderHistory.usecase.GetOrderHistoryUseCase
import com.synotix.core.Result
import com.synotix.core.successData
import com.synotix.models.order.responses.OrderHistory
import com.synotix.util.format.PriceFormatter
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class OrderHistoryViewModel @Inject constructor(
    val getOrderHistoryUseCase: GetOrderHistoryUseCase,
    private val priceFormatter: PriceFormatter,
    private val buildMenuItemsStringUseCase: BuildMenuItemsStringUseCase
) : ViewModel() {
    /**
     * Has no replay, so a result emitted while nothing collects is dropped.
     */
    val getOrderHistoryResult = MutableSharedFlow<Result<Array<OrderHistory>>>()

    /**
     * Null fields fall back to defaults, e.g. a null orderId becomes id 0 and a null
     * restaurantName becomes "". The array stays empty until the first successful result.
     */
    val previousOrders: StateFlow<Array<OrderHistoryUI>> = getOrderHistoryResult
        .successData()
        .map { histories ->
            histories.map { history ->
                OrderHistoryUI(
                    id = history.orderId ?: 0,
                    restaurantName = history.restaurantName.orEmpty(),
                    menuItemsString = buildMenuItemsStringUseCase(history),
                    totalPrice = priceFormatter.asPrice(history.totalCents),
                    orderTimeStamp = history.dpStamp.orEmpty(),
                    orderDateDisplayString = history.dpStampDisplay.orEmpty()
                )
            }.toTypedArray()
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyArray())

    /**
     * Starts true so the screen shows loading before any result; any non-Loading result, success
     * or error, sets it false.
     */
    val isLoading: StateFlow<Boolean> = getOrderHistoryResult
        .map { it is Result.Loading }
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /**
     * Runs after both state flows above have launched their eager collectors, which the no-replay
     * result flow needs.
     */
    init {
        getOrderHistory()
    }

    /**
     * Events are not replayed; each handler launches a coroutine because emit suspends.
     */
    private val _event = MutableSharedFlow<Event>()
    val event: SharedFlow<Event> get() = _event

    fun getOrderHistory() {
        viewModelScope.launch {
            getOrderHistoryResult.emitAll(getOrderHistoryUseCase())
        }
    }

    fun onNavigateBackClicked() {
        viewModelScope.launch {
            _event.emit(Event.DismissScreen)
        }
    }

    fun onStartOrderClicked() {
        viewModelScope.launch {
            _event.emit(Event.StartOrder)
        }
    }

    fun onViewLastOrderReceiptClicked(orderHistoryUI: OrderHistoryUI) {
        viewModelScope.launch {
            _event.emit(Event.ViewOrderReceipt(orderHistoryUI.id))
        }
    }

    fun onReorderClicked(orderHistoryUI: OrderHistoryUI) {
        viewModelScope.launch {
            _event.emit(Event.Reorder(orderHistoryUI.id))
        }
    }

    /**
     * The receipt and reorder events carry the row id, which is 0 when orderId was null.
     */
    sealed class Event {
        class ViewOrderReceipt(val orderId: Int) : Event()
        class Reorder(val baseOrderId: Int) : Event()
        object DismissScreen : Event()
        object StartOrder : Event()
    }
}
