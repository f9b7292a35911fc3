/*
 * Builds one Retrofit client when the app starts and shares it between both API fields, which
 * activities read after Application.onCreate has run. A chainUrl system property, which the tests
 * set, overrides the default base URL.
 */
package com.synotix.app

import android.app.Application
import com.synotix.app.configuration.api.ThemeApi
import com.synotix.app.core.ChainUrlProvider
import com.synotix.app.orderHistory.api.OrderHistoryApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SynotixApplication : Application() {
    lateinit var themeApi: ThemeApi
    lateinit var orderHistoryApi: OrderHistoryApi

    override fun onCreate() {
        super.onCreate()
        RemoteModuleSentryInitializer().init()
        // The JVM property chainUrl points the app at another server, such as the stand-in.
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("chainUrl") ?: ChainUrlProvider.chainUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        // Interface paths such as orders/history resolve beneath the base URL, which Retrofit
        // requires to end in a slash.
        themeApi = retrofit.create(ThemeApi::class.java)
        orderHistoryApi = retrofit.create(OrderHistoryApi::class.java)
    }
}
