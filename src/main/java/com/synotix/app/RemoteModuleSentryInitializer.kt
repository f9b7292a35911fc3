/*
 * Starts Sentry error reporting with a before-send hook that returns every event unchanged, then
 * sets fixed app build, version and identifier values on the scope so that events sent afterwards
 * carry them.
 */
package com.synotix.app

import io.sentry.Sentry
import io.sentry.SentryOptions
import io.sentry.protocol.App
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RemoteModuleSentryInitializer @Inject constructor() {
    fun init() {
        Sentry.init {
            it.dsn = "https://SENTRY_PUBLIC_KEY@o0.ingest.sentry.io/0"
            it.beforeSend = SentryOptions.BeforeSendCallback { event, _ ->
                event
            }
        }
        Sentry.configureScope {
            it.contexts.setApp(App().apply {
                appBuild = "2656"
                appVersion = "1.0.5"
                appIdentifier = "com.sampletenant.android.app"
            })
        }
    }
}
