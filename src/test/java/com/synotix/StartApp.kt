package com.synotix

import android.app.Activity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's start, not a test (left out of the test run): launches the launcher screen as the
 * manifest declares it and prints what it shows, one line per order. start.sh runs it against the
 * order platform stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val screen = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(screen, launch).setup().get()
        idleUntil { activity.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        val orders = activity.findViewById<ListView>(R.id.orders)
        println("${activity.title} (${orders.adapter?.count ?: 0} orders)")
        for (position in 0 until (orders.adapter?.count ?: 0)) {
            val row = orders.adapter.getView(position, null, orders)
            println(listOf(R.id.restaurant_name, R.id.order_date, R.id.menu_items, R.id.total_price)
                .joinToString(" | ") { row.findViewById<TextView>(it).text })
        }
    }
}
