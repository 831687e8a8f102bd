/*
 * Passes one analytics event to each non-null handler in GalleroAnalyticsManager.eventHandlers,
 * one at a time, from a suspend function.
 */
package analytics.events

import io.gallero.sdk.analytics.AnalyticsEvent
import io.gallero.sdk.analytics.GalleroAnalyticsManager

class EventLoggingCoroutine(val event: AnalyticsEvent){
    suspend fun logEvent() {
        GalleroAnalyticsManager.eventHandlers.forEach {
            it?.logEvent(event)
        }
    }

}
