package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * How a detected polygon is drawn: border and fill colours, border width and corner radius (dp).
 */
@Parcelize
data class PolygonStyle(
    var strokeColor: GalleroColor = GalleroColor("?sbColorPrimary", false),
    var fillColor: GalleroColor = GalleroColor("#00000000", false),
    var strokeWidth: Double = 2.0,
    var cornerRadius: Double = 0.0,
) : Parcelable {

    /**
     * Absent keys take the defaults above; a present key must hold a value of the expected type.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        strokeColor = if (source.containsKey("strokeColor")) GalleroColor(source["strokeColor"] as String, false) else GalleroColor("?sbColorPrimary", false),
        fillColor = if (source.containsKey("fillColor")) GalleroColor(source["fillColor"] as String, false) else GalleroColor("#00000000", false),
        strokeWidth = if (source.containsKey("strokeWidth")) (source["strokeWidth"] as Number).toDouble() else 2.0,
        cornerRadius = if (source.containsKey("cornerRadius")) (source["cornerRadius"] as Number).toDouble() else 0.0,
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("strokeColor", strokeColor.toJson())
        put("fillColor", fillColor.toJson())
        put("strokeWidth", strokeWidth)
        put("cornerRadius", cornerRadius)
    }

    /** A deep copy: nested styles and colours are copied too. */
    fun clone(): PolygonStyle = PolygonStyle(
        strokeColor = GalleroColor(strokeColor.value),
        fillColor = GalleroColor(fillColor.value),
        strokeWidth = strokeWidth,
        cornerRadius = cornerRadius,
    )

    companion object {
        @JvmStatic
        fun default() = PolygonStyle()
    }
}
