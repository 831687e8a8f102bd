/*
 * Describes how a finder frame is drawn, as two variants that share a colour, a line width and a
 * corner radius and differ only in the "_type" tag. invoke reads that tag from a map and passes
 * the whole map to the matching variant's map constructor, which ignores the tag and fills absent
 * keys with the defaults 3.0 for width and 10.0 for radius. Each toJson writes the tag along with
 * the fields, so its output, once turned into a map, dispatches back to the same variant.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * How a view finder's frame is drawn. The JSON form carries the kind in "_type".
 */
sealed class FinderStyle : Parcelable {
    /** The kind, as written to and read from "_type". */
    abstract val _type: String
    /**
     * Colour of the frame line; the map constructors read it as a string under "strokeColor".
     */
    abstract var strokeColor: GalleroColor
    /** Width of the frame line, in dp. */
    abstract var strokeWidth: Double
    /** Radius of the frame's corners, in dp. */
    abstract var cornerRadius: Double

    /**
     * Overrides declare no default, as Kotlin forbids that, yet they inherit this one, so toJson()
     * with no argument works on either variant.
     */
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    abstract fun clone(): FinderStyle

    /**
     * invoke is not marked operator, so it is called as FinderStyle.invoke(map), not
     * FinderStyle(map). Example: {"_type": "FinderStrokedStyle", "strokeWidth": 2} gives a
     * FinderStrokedStyle with width 2.0 and radius 10.0; a map without "_type" reaches the else
     * branch and throws with "null" in the message.
     */
    companion object {
        /**
         * @throws IllegalArgumentException for an unknown "_type".
         */
        @JvmStatic
        fun invoke(source: Map<String, Any?>): FinderStyle = when (source["_type"]) {
            "FinderCorneredStyle" -> FinderCorneredStyle(source)
            "FinderStrokedStyle" -> FinderStrokedStyle(source)
            else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
        }

        @JvmStatic
        fun finderCorneredStyle() = FinderCorneredStyle()

        @JvmStatic
        fun finderStrokedStyle() = FinderStrokedStyle()
    }
}

/** Only the finder's corners are drawn. */
@Parcelize
data class FinderCorneredStyle(
    override var strokeColor: GalleroColor = GalleroColor("#FFFFFFFF", false),
    override var strokeWidth: Double = 3.0,
    override var cornerRadius: Double = 10.0,
) : FinderStyle() {

    override val _type: String
        get() = "FinderCorneredStyle"

    constructor(source: Map<String, Any?>) : this(
        strokeColor = if (source.containsKey("strokeColor")) GalleroColor(source["strokeColor"] as String, false) else GalleroColor("#FFFFFFFF", false),
        strokeWidth = if (source.containsKey("strokeWidth")) (source["strokeWidth"] as Number).toDouble() else 3.0,
        cornerRadius = if (source.containsKey("cornerRadius")) (source["cornerRadius"] as Number).toDouble() else 10.0,
    )

    constructor(json: JSONObject) : this(json.toMap())

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("strokeColor", strokeColor.toJson())
        put("strokeWidth", strokeWidth)
        put("cornerRadius", cornerRadius)
    }

    /**
     * Only the colour's value is carried into a new GalleroColor; width and radius are plain
     * doubles and are copied as they are.
     */
    override fun clone(): FinderCorneredStyle = FinderCorneredStyle(GalleroColor(strokeColor.value), strokeWidth, cornerRadius)

    companion object {
        @JvmStatic
        fun default() = FinderCorneredStyle()
    }
}

/** The finder's whole outline is drawn. */
@Parcelize
data class FinderStrokedStyle(
    override var strokeColor: GalleroColor = GalleroColor("#FFFFFFFF", false),
    override var strokeWidth: Double = 3.0,
    override var cornerRadius: Double = 10.0,
) : FinderStyle() {

    override val _type: String
        get() = "FinderStrokedStyle"

    constructor(source: Map<String, Any?>) : this(
        strokeColor = if (source.containsKey("strokeColor")) GalleroColor(source["strokeColor"] as String, false) else GalleroColor("#FFFFFFFF", false),
        strokeWidth = if (source.containsKey("strokeWidth")) (source["strokeWidth"] as Number).toDouble() else 3.0,
        cornerRadius = if (source.containsKey("cornerRadius")) (source["cornerRadius"] as Number).toDouble() else 10.0,
    )

    constructor(json: JSONObject) : this(json.toMap())

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("strokeColor", strokeColor.toJson())
        put("strokeWidth", strokeWidth)
        put("cornerRadius", cornerRadius)
    }

    override fun clone(): FinderStrokedStyle = FinderStrokedStyle(GalleroColor(strokeColor.value), strokeWidth, cornerRadius)

    companion object {
        @JvmStatic
        fun default() = FinderStrokedStyle()
    }
}
