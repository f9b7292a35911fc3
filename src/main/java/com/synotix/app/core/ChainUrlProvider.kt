/*
 * Builds the tenant API base URL by substituting the tenant into a template, plus a scan URL that
 * drops the API path suffix.
 */
package com.synotix.app.core

object ChainUrlProvider {
    val chainUrl = "https://\$tenant.orderplatform.example/api/v2/".replace("\$tenant", "sampletenant")
    val chainUrlScan = "https://\$tenant.orderplatform.example/api/v2/".replace("\$tenant", "sampletenant").removeSuffix("/api/v2/")
}
