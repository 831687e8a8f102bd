package io.gallero.sdk_wrapper.document.operations.analytics

import io.gallero.sdk.analytics.AnalyticsSubscriber
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

object SBDAnalytics {

    /**
     * The one subscriber the wrapper keeps with the SDK's analytics manager, so a new listener
     * replaces the old one instead of adding to it.
     */
    private var subscriber: AnalyticsSubscriber? = null

    /**
     * With a [listener], every analytics event the SDK registers from now on reaches it as
     * AnalyticsEvent.toJson; the call stays open for those events and is not resolved here. With
     * null, the listener is removed and the call resolves with no data. Needs the wrapper
     * initialized; events carry no licensed work, so no valid licence is asked for.
     */
    @JvmStatic
    fun subscribe(resultDelegate: SBResultDelegate, listener: ((JSONObject) -> Unit)?) {
        SBWrapper.runFunction(null, resultDelegate, requiresValidLicense = false) {
            val analyticsManager = SBDWrapper.analyticsManager
            subscriber?.let { analyticsManager.unsubscribe(it) }
            subscriber = listener?.let { onEvent ->
                AnalyticsSubscriber { event -> onEvent(event.toJson()) }
            }
            subscriber?.let { analyticsManager.subscribeToEvents(it) }
                ?: resultDelegate.sendSuccessOnMainThread()
        }
    }
}
