/*
 * Two view finder configurations, one that can be hidden and one always shown, that share their
 * fields through BaseViewFinderConfiguration. Each is built from a map or a JSONObject, written
 * back with toJson, and deep-copied with clone. The map constructor reads exactly the keys toJson
 * writes, apart from "_type", so writing a configuration and reading the JSON back gives equal
 * values. Absent keys fall back to the same defaults as the primary constructor: a cornered style,
 * a 16 dp inset on every side, no preferred height and a 1:1 aspect ratio.
 */
package io.gallero.sdk.ui_v2.common

import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.geometry.AspectRatio
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * A view finder that can be switched off: the camera area the scanner looks at, framed and with the
 * rest of the preview dimmed.
 *
 * @property preferredHeight the finder's height in dp where space allows; 0 or less for none.
 */
@Parcelize
data class ViewFinderConfiguration(
    var visible: Boolean = true,
    override var style: FinderStyle = FinderCorneredStyle(),
    override var overlayColor: GalleroColor = GalleroColor("?sbColorSurfaceLow", false),
    override var minimumInsets: EdgeInsets = EdgeInsets(16.0, 16.0, 16.0, 16.0),
    override var preferredHeight: Double = 0.0,
    override var aspectRatio: AspectRatio = AspectRatio(1.0, 1.0),
) : BaseViewFinderConfiguration() {

    /**
     * The name toJson writes under "_type". The map constructor never reads this key, so a "_type"
     * entry in the source is ignored.
     */
    override val _type: String
        get() = "ViewFinderConfiguration"

    /**
     * A present key whose value is null or of another type makes its cast throw. Any Number is
     * accepted for the height; for example, an Int 200 becomes 200.0.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        style = if (source.containsKey("style")) FinderStyle.invoke(source["style"] as Map<String, Any?>) else FinderCorneredStyle(),
        overlayColor = if (source.containsKey("overlayColor")) GalleroColor(source["overlayColor"] as String, false) else GalleroColor("?sbColorSurfaceLow", false),
        minimumInsets = if (source.containsKey("minimumInsets")) EdgeInsets(source["minimumInsets"] as Map<String, Any?>) else EdgeInsets(16.0, 16.0, 16.0, 16.0),
        preferredHeight = if (source.containsKey("preferredHeight")) (source["preferredHeight"] as Number).toDouble() else 0.0,
        aspectRatio = if (source.containsKey("aspectRatio")) AspectRatio(source["aspectRatio"] as Map<String, Any?>) else AspectRatio(1.0, 1.0),
    )

    /**
     * The JSON is turned into a map first, so the same key rules and defaults apply.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * "_type" is written before the fields; the colour is written without the config, while the
     * nested objects receive it.
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("visible", visible)
        put("style", style.toJson(config))
        put("overlayColor", overlayColor.toJson())
        put("minimumInsets", minimumInsets.toJson(config))
        put("preferredHeight", preferredHeight)
        put("aspectRatio", aspectRatio.toJson(config))
    }

    /**
     * Arguments are passed by position, so they must follow the primary constructor's order. The
     * style, insets and aspect ratio are cloned, and the colour is rebuilt from its value, so the
     * copy shares none of them.
     */
    override fun clone(): ViewFinderConfiguration = ViewFinderConfiguration(
        visible, style.clone(), GalleroColor(overlayColor.value), minimumInsets.clone(), preferredHeight, aspectRatio.clone()
    )
}

/**
 * A view finder that is always shown, for scanners that only read what lies inside it.
 *
 * @property preferredHeight the finder's height in dp where space allows; 0 or less for none.
 */
@Parcelize
data class PermanentViewFinderConfiguration(
    override var style: FinderStyle = FinderCorneredStyle(),
    override var overlayColor: GalleroColor = GalleroColor("?sbColorSurfaceLow", false),
    override var minimumInsets: EdgeInsets = EdgeInsets(16.0, 16.0, 16.0, 16.0),
    override var preferredHeight: Double = 0.0,
    override var aspectRatio: AspectRatio = AspectRatio(1.0, 1.0),
) : BaseViewFinderConfiguration() {

    /**
     * The discriminator for this class; like the other class, the constructor does not read it
     * back.
     */
    override val _type: String
        get() = "PermanentViewFinderConfiguration"

    /**
     * Same rules as the hideable finder, but there is no "visible" key to read.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        style = if (source.containsKey("style")) FinderStyle.invoke(source["style"] as Map<String, Any?>) else FinderCorneredStyle(),
        overlayColor = if (source.containsKey("overlayColor")) GalleroColor(source["overlayColor"] as String, false) else GalleroColor("?sbColorSurfaceLow", false),
        minimumInsets = if (source.containsKey("minimumInsets")) EdgeInsets(source["minimumInsets"] as Map<String, Any?>) else EdgeInsets(16.0, 16.0, 16.0, 16.0),
        preferredHeight = if (source.containsKey("preferredHeight")) (source["preferredHeight"] as Number).toDouble() else 0.0,
        aspectRatio = if (source.containsKey("aspectRatio")) AspectRatio(source["aspectRatio"] as Map<String, Any?>) else AspectRatio(1.0, 1.0),
    )

    /**
     * Converts the JSON with toMap and applies the map rules above.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Writes the same keys as the hideable finder except "visible", which this class does not
     * have.
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("style", style.toJson(config))
        put("overlayColor", overlayColor.toJson())
        put("minimumInsets", minimumInsets.toJson(config))
        put("preferredHeight", preferredHeight)
        put("aspectRatio", aspectRatio.toJson(config))
    }

    /**
     * Passes positional arguments in primary constructor order, with every nested value copied.
     */
    override fun clone(): PermanentViewFinderConfiguration = PermanentViewFinderConfiguration(
        style.clone(), GalleroColor(overlayColor.value), minimumInsets.clone(), preferredHeight, aspectRatio.clone()
    )
}
