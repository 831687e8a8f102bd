package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * The animation the camera screen plays when a page is snapped: [PageSnapFunnelAnimation],
 * [PageSnapCheckMarkAnimation] or [PageSnapFeedbackNone]. The JSON form names the child class in
 * "_type".
 */
abstract class PageSnapFeedbackMode : Parcelable {
    /** The child class type name, available as a constant literal. */
    abstract val _type: String

    /** Creates a copy of this object. */
    abstract fun clone(): PageSnapFeedbackMode

    /** Returns a JSON presentation of this object. */
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    companion object {
        /** Creates the child named by the map's "_type"; an unknown name throws. */
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): PageSnapFeedbackMode = when (source["_type"]) {
            "PageSnapFunnelAnimation" -> PageSnapFunnelAnimation(source)
            "PageSnapCheckMarkAnimation" -> PageSnapCheckMarkAnimation(source)
            "PageSnapFeedbackNone" -> PageSnapFeedbackNone(source)
            else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
        }
    }
}
