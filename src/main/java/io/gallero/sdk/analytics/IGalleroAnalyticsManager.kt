package io.gallero.sdk.analytics

import kotlinx.coroutines.flow.Flow

/**
 * Where the app listens to the SDK's analytics events: as a flow, or by subscribing handlers.
 */
interface IGalleroAnalyticsManager {

    /** Every event registered from now on. */
    val analyticsEvents: Flow<AnalyticsEvent>

    /** [eventHandler] receives each event registered until it is unsubscribed. */
    fun subscribeToEvents(eventHandler: AnalyticsSubscriber)

    /** Stops delivering events to [eventHandler]. */
    fun unsubscribe(eventHandler: AnalyticsSubscriber)
}
