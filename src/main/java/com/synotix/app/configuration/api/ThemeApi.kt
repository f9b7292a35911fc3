/*
 * Defines a Retrofit suspend call that loads the app theme configuration for a tenant, and fills
 * in a default tenant query value when the caller passes none.
 */
package com.synotix.app.configuration.api

import com.synotix.app.configuration.model.ConfigThemeApiResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface ThemeApi {
    @GET("theme-config/app")
    suspend fun getConfiguration(@Query("tenant") tenant: String = "sampletenant"): ConfigThemeApiResponse
}
