package io.gallero.sdk.analytics

/**
 * What the screens report their events to.
 */
interface IGalleroAnalyticsTracker {

    /** Delivers [event] to the subscribers and the event flow. */
    suspend fun registerEvent(event: AnalyticsEvent)
}
