package com.synotix.app.configuration.model

/**
 * The tenant's theme as the server sends it: colours by name, e.g. "primary" -> "#C8102E".
 */
data class ConfigThemeApiResponse(
    val tenant: String?,
    val colors: Map<String, String>?,
)
