/*
 * Shows past orders in a list and turns the view model's events into this screen's result.
 * onCreate builds the view model by hand, puts it in a ViewModelStore and starts three collectors
 * on the main thread. Loading toggles the progress bar, each order array replaces the list
 * adapter, and each event goes to onEvent. onEvent sets a result unless the event is
 * DismissScreen, and then always finishes. Row buttons and the back key only notify the view
 * model, so the screen closes only when an event comes back. onDestroy cancels the collectors
 * before clearing the store.
 */
package com.synotix.android.ui.orderHistory

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelStore
import com.synotix.R
import com.synotix.android.ui.orderHistory.OrderHistoryViewModel.Event
import com.synotix.app.SynotixApplication
import com.synotix.app.cart.usecase.BuildMenuItemsStringUseCase
import com.synotix.app.orderHistory.model.OrderHistoryUI
import com.synotix.app.orderHistory.usecase.GetOrderHistoryUseCase
import com.synotix.util.format.PriceFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Events that lead to other screens are handed back to the caller as the result: the action names
 * the event, and EXTRA_ORDER_ID holds the order id where there is one.
 */
class OrderHistoryActivity : Activity() {
    /**
     * Held so that clear() in onDestroy clears the view model, as ViewModelStore does for every
     * entry it holds.
     */
    private val viewModelStore = ViewModelStore()
    /**
     * Main.immediate runs a collector in place when already on the main thread, so a value
     * available at once reaches the views during onCreate, before the first frame.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate)
    private lateinit var viewModel: OrderHistoryViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_history)
        viewModel = OrderHistoryViewModel(
            GetOrderHistoryUseCase((application as SynotixApplication).orderHistoryApi),
            PriceFormatter(),
            BuildMenuItemsStringUseCase()
        )
        viewModelStore.put(OrderHistoryViewModel::class.java.name, viewModel)
        val progressBar = findViewById<View>(R.id.progress_bar)
        val orders = findViewById<ListView>(R.id.orders)
        findViewById<View>(R.id.start_order).setOnClickListener { viewModel.onStartOrderClicked() }
        scope.launch {
            viewModel.isLoading.collect { progressBar.visibility = if (it) View.VISIBLE else View.GONE }
        }
        scope.launch {
            viewModel.previousOrders.collect { orders.adapter = OrdersAdapter(it) }
        }
        scope.launch {
            viewModel.event.collect(::onEvent)
        }
    }

    /**
     * Back does not call super: the activity stays open until the view model answers, and since
     * DismissScreen sets no result, the caller gets RESULT_CANCELED.
     */
    override fun onBackPressed() = viewModel.onNavigateBackClicked()

    override fun onDestroy() {
        scope.cancel()
        viewModelStore.clear()
        super.onDestroy()
    }

    private fun onEvent(event: Event) {
        if (event != Event.DismissScreen) {
            // The action is the event's simple class name, e.g. Event.Reorder gives "Reorder".
            val result = Intent(event::class.java.simpleName)
            when (event) {
                is Event.ViewOrderReceipt -> result.putExtra(EXTRA_ORDER_ID, event.orderId)
                is Event.Reorder -> result.putExtra(EXTRA_ORDER_ID, event.baseOrderId)
                else -> Unit
            }
            setResult(RESULT_OK, result)
        }
        finish()
    }

    private inner class OrdersAdapter(orders: Array<OrderHistoryUI>) :
        ArrayAdapter<OrderHistoryUI>(this, R.layout.item_order_history, orders) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val order = getItem(position)!!
            // Listeners are set again on every bind, so a recycled row acts on the order it now
            // shows.
            val row = convertView ?: layoutInflater.inflate(R.layout.item_order_history, parent, false)
            row.findViewById<TextView>(R.id.restaurant_name).text = order.restaurantName
            row.findViewById<TextView>(R.id.order_date).text = order.orderDateDisplayString
            row.findViewById<TextView>(R.id.menu_items).text = order.menuItemsString
            row.findViewById<TextView>(R.id.total_price).text = order.totalPrice
            row.findViewById<View>(R.id.receipt).setOnClickListener { viewModel.onViewLastOrderReceiptClicked(order) }
            row.findViewById<View>(R.id.reorder).setOnClickListener { viewModel.onReorderClicked(order) }
            return row
        }
    }

    companion object {
        const val EXTRA_ORDER_ID = "orderId"
    }
}
