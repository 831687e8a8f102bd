package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Distances from the four edges, in dp.
 */
@Parcelize
data class EdgeInsets(
    var top: Double = 0.0,
    var left: Double = 0.0,
    var bottom: Double = 0.0,
    var right: Double = 0.0,
) : Parcelable {

    /**
     * Absent keys take the defaults above; a present key must hold a value of the expected type.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        top = if (source.containsKey("top")) (source["top"] as Number).toDouble() else 0.0,
        left = if (source.containsKey("left")) (source["left"] as Number).toDouble() else 0.0,
        bottom = if (source.containsKey("bottom")) (source["bottom"] as Number).toDouble() else 0.0,
        right = if (source.containsKey("right")) (source["right"] as Number).toDouble() else 0.0,
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("top", top)
        put("left", left)
        put("bottom", bottom)
        put("right", right)
    }

    /** A deep copy: nested styles and colours are copied too. */
    fun clone(): EdgeInsets = EdgeInsets(
        top = top,
        left = left,
        bottom = bottom,
        right = right,
    )

    companion object {
        @JvmStatic
        fun default() = EdgeInsets()
    }
}
