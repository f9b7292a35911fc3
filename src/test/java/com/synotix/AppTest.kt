/*
 * Runs the real application under Robolectric against a MockWebServer, so the Retrofit client, the
 * order history screen and its view model are exercised together. The server is started once for
 * the class, and its URL goes into the chainUrl property that SynotixApplication reads. Tests set
 * ordersStatus to pick success or failure, then wait with idleUntil for results posted to the main
 * looper.
 */
package com.synotix

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.synotix.android.ui.orderHistory.OrderHistoryActivity
import com.synotix.android.ui.orderHistory.OrderHistoryViewModel
import com.synotix.android.ui.orderHistory.OrderHistoryViewModel.Event
import com.synotix.app.SynotixApplication
import com.synotix.app.cart.usecase.BuildMenuItemsStringUseCase
import com.synotix.app.orderHistory.model.OrderHistoryUI
import com.synotix.app.orderHistory.usecase.GetOrderHistoryUseCase
import com.synotix.util.format.PriceFormatter
import io.sentry.Hint
import io.sentry.Sentry
import io.sentry.SentryEvent
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException

/** Idles the main looper, where OkHttp's results arrive, until done() holds or 10 s have passed. */
fun idleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(getMainLooper()).idle()
        // idle runs only what is already queued; the sleep gives OkHttp's threads time to post the
        // next result.
        Thread.sleep(10)
    }
}

/**
 * The app as the manifest starts it, against a MockWebServer on loopback that answers as the order
 * platform does, from the sample data in stubs/data. Orders come after a delay, so loading shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    companion object {
        /**
         * Volatile because dispatch reads it on the server's thread while tests write it on
         * theirs.
         */
        @Volatile
        var ordersStatus = 200
        private val server = MockWebServer()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server.dispatcher = object : Dispatcher() {
                // Requests are matched on the full path with its query, so only
                // tenant=sampletenant gets a theme and everything else gets 404. The orders body
                // is sent whatever the status, and its 500 ms header delay keeps loading visible
                // long enough to assert.
                override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                    "/api/v2/orders/history" ->
                        MockResponse().setResponseCode(ordersStatus).setBody(File("stubs/data/orders.json").readText())
                            .setHeadersDelay(500, TimeUnit.MILLISECONDS)
                    "/api/v2/theme-config/app?tenant=sampletenant" ->
                        MockResponse().setBody(File("stubs/data/theme-config/sampletenant.json").readText())
                    else -> MockResponse().setResponseCode(404)
                }
            }
            server.start()
            // Set in @BeforeClass so it is in place when SynotixApplication.onCreate reads it. The
            // trailing slash lets the interfaces' relative paths resolve under /api/v2/.
            System.setProperty("chainUrl", server.url("/api/v2/").toString())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            System.clearProperty("chainUrl")
            server.shutdown()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication() as SynotixApplication

    private fun launchOrderHistory(): OrderHistoryActivity {
        // Asserts that the manifest's launcher is this screen; setup() then drives it through
        // create, start, resume and visible.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(OrderHistoryActivity::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(OrderHistoryActivity::class.java, launch).setup().get()
    }

    /**
     * Built the way the activity builds it but with no activity, so its flows can be read
     * directly.
     */
    private fun newViewModel() =
        OrderHistoryViewModel(GetOrderHistoryUseCase(app.orderHistoryApi), PriceFormatter(), BuildMenuItemsStringUseCase())

    private fun rowText(orders: ListView, position: Int, id: Int) =
        orders.adapter.getView(position, null, orders).findViewById<TextView>(id).text.toString()

    @Test
    fun launchedScreenShowsOneRowPerPastOrderOnceLoaded() {
        ordersStatus = 200
        val activity = launchOrderHistory()
        val progressBar = activity.findViewById<View>(R.id.progress_bar)
        val orders = activity.findViewById<ListView>(R.id.orders)
        // Visible straight after setup because the orders response is held back 500 ms.
        assertEquals(View.VISIBLE, progressBar.visibility)

        // The test expects the sample data to hold two orders.
        idleUntil { orders.adapter?.count == 2 }

        assertEquals(View.GONE, progressBar.visibility)
        assertEquals("Main Street", rowText(orders, 0, R.id.restaurant_name))
        assertEquals("Dec 1, 2026 12:30 PM", rowText(orders, 0, R.id.order_date))
        assertEquals("2 x Burger, 1 x Fries", rowText(orders, 0, R.id.menu_items))
        assertEquals("$12.34", rowText(orders, 0, R.id.total_price))
        assertEquals("$8.99", rowText(orders, 1, R.id.total_price))
    }

    @Test
    fun failedFetchHidesProgressAndShowsNoRows() {
        // A 500 makes the Retrofit call throw, so the flow ends in Error instead of Success.
        ordersStatus = 500
        val viewModel = newViewModel()
        // Read at once, before the main looper runs anything, and loading must already be true.
        assertTrue(viewModel.isLoading.value)

        idleUntil { !viewModel.isLoading.value }

        assertEquals(0, viewModel.previousOrders.value.size)
    }

    @Test
    fun eachActionEmitsItsEvent() {
        val viewModel = newViewModel()
        val events = mutableListOf<Event>()
        // Main.immediate subscribes the collector before the calls below fire; toList never
        // finishes on its own, hence the cancel.
        val collecting = CoroutineScope(Dispatchers.Main.immediate).launch { viewModel.event.toList(events) }
        val order = OrderHistoryUI(7, "Main Street", "1 x Fries", "$2.50", "", "")

        viewModel.onNavigateBackClicked()
        viewModel.onStartOrderClicked()
        viewModel.onViewLastOrderReceiptClicked(order)
        viewModel.onReorderClicked(order)
        // Runs whatever the emissions queued on the main looper before the list is checked.
        shadowOf(getMainLooper()).idle()
        collecting.cancel()

        // One event per call, in call order, and both ids come from the OrderHistoryUI id 7.
        assertEquals(4, events.size)
        assertSame(Event.DismissScreen, events[0])
        assertSame(Event.StartOrder, events[1])
        assertEquals(7, (events[2] as Event.ViewOrderReceipt).orderId)
        assertEquals(7, (events[3] as Event.Reorder).baseOrderId)
    }

    @Test
    fun screenHandsEventsOnAsItsResultAndCloses() {
        ordersStatus = 200
        val activity = launchOrderHistory()
        val orders = activity.findViewById<ListView>(R.id.orders)
        idleUntil { orders.adapter?.count == 2 }

        // Presses Reorder on the second row; the test expects that order's id to be 42.
        orders.adapter.getView(1, null, orders).findViewById<View>(R.id.reorder).performClick()
        shadowOf(getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("Reorder", shadowOf(activity).resultIntent.action)
        assertEquals(42, shadowOf(activity).resultIntent.getIntExtra(OrderHistoryActivity.EXTRA_ORDER_ID, 0))

        val dismissed = launchOrderHistory()
        // Back only tells the view model; DismissScreen finishes without setResult, leaving
        // RESULT_CANCELED.
        @Suppress("DEPRECATION") dismissed.onBackPressed()
        shadowOf(getMainLooper()).idle()
        assertTrue(dismissed.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dismissed).resultCode)
    }

    @Test
    fun appStartSetsUpSentry() {
        // Application.onCreate must have initialized Sentry. beforeSend returning the same
        // instance means events are kept, not dropped.
        assertTrue(Sentry.isEnabled())
        val options = Sentry.getCurrentScopes().options
        assertEquals("https://SENTRY_PUBLIC_KEY@o0.ingest.sentry.io/0", options.dsn)
        val event = SentryEvent()
        assertSame(event, options.beforeSend!!.execute(event, Hint()))
        Sentry.configureScope {
            assertEquals("2656", it.contexts.app!!.appBuild)
            assertEquals("1.0.5", it.contexts.app!!.appVersion)
            assertEquals("com.sampletenant.android.app", it.contexts.app!!.appIdentifier)
        }
    }

    @Test
    fun themeApiFetchesTheTenantsThemeAndFailsForAnUnknownTenant() = runBlocking {
        // Called with no tenant, so its default must produce the sampletenant query that the
        // dispatcher answers.
        val theme = app.themeApi.getConfiguration()
        assertEquals("sampletenant", theme.tenant)
        assertEquals("#C8102E", theme.colors!!["primary"])

        // Any other tenant falls to the dispatcher's 404 branch, which Retrofit's suspend call
        // throws as HttpException.
        val error = runCatching { app.themeApi.getConfiguration(tenant = "unknown") }.exceptionOrNull()
        assertEquals(404, (error as HttpException).code())
    }
}
