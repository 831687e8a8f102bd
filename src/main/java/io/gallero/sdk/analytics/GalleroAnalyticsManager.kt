/*
 * Singleton that logs each registered event on the main thread and then broadcasts it to
 * collectors of analyticsEvents through a shared flow. The subscriber list is only added to and
 * removed from here.
 */
package io.gallero.sdk.analytics

import analytics.events.EventLoggingCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext

object GalleroAnalyticsManager : IGalleroAnalyticsManager, IGalleroAnalyticsTracker {

    /**
     * With no replay, only collectors active at emit time get an event, and up to 100 unconsumed
     * events are buffered before emit suspends.
     */
    private val events = MutableSharedFlow<AnalyticsEvent>(
        replay = 0,
        extraBufferCapacity = 100
    )

    override val analyticsEvents: Flow<AnalyticsEvent> = events

    override suspend fun registerEvent(event: AnalyticsEvent) {
        withContext(Dispatchers.Main) {
            EventLoggingCoroutine(event).logEvent()
        }
        events.emit(event)
    }

    @JvmField
    val eventHandlers: MutableList<AnalyticsSubscriber> = mutableListOf()

    override fun subscribeToEvents(eventHandler: AnalyticsSubscriber) {
        eventHandlers.add(eventHandler)
    }

    override fun unsubscribe(eventHandler: AnalyticsSubscriber) {
        eventHandlers.remove(eventHandler)
    }
}
