package io.gallero.sdk.analytics

import org.json.JSONArray
import org.json.JSONObject

/**
 * One thing a screen reports, e.g. the quality the analyzer gave a scanned page or the user's
 * choice to retake it. [name] says what happened; [values] carry its details (such as the quality
 * grade) and are set by the screen before it registers the event.
 */
class AnalyticsEvent(
    val name: String,
    var values: List<String> = emptyList()
) {
    /**
     * The form subscribers outside the SDK receive: `{"name": …, "values": […]}`.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("name", name)
        .put("values", JSONArray(values))

    override fun toString(): String = "AnalyticsEvent(name=$name, values=$values)"
}
