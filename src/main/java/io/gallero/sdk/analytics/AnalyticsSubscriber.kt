package io.gallero.sdk.analytics

/**
 * Receives every analytics event registered while it is subscribed, on the main thread.
 */
fun interface AnalyticsSubscriber {
    fun logEvent(event: AnalyticsEvent)
}
