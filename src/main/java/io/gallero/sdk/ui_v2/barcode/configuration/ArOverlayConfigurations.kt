/*
 * Describes the barcode screen's AR overlay as parcelable configuration trees, one for the single
 * and multiple use cases and one for find and pick. Each class can be built from a loosely typed
 * map, written back to JSON under the same keys, and cloned by cloning every nested style. When a
 * map key is missing, the class falls back to the primary constructor's default. Reading, writing
 * and cloning recurse in the same way through the owned polygon, badge and label configurations.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BadgeStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.PolygonStyle
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/** Reads a nested configuration from [key] of a map, or returns [default] when it is missing. */
@Suppress("UNCHECKED_CAST")
private fun <T> Map<String, Any?>.nested(key: String, default: T, make: (Map<String, Any?>) -> T): T =
    if (containsKey(key)) make(this[key] as Map<String, Any?>) else default

/**
 * Default polygon look for every overlay state. Only the stroke colour string differs between
 * states; fill, width 3 and corner radius 5 are shared, so changing them here changes every
 * default state.
 */
private fun polygonStyle(color: String) = PolygonStyle(
    strokeColor = GalleroColor(color, false),
    fillColor = GalleroColor("#00000000", false),
    strokeWidth = 3.0,
    cornerRadius = 5.0,
)

/** Polygon styles of the single and multiple use cases' AR overlay, for a selected and a plain code. */
@Parcelize
data class ArOverlayPolygonConfiguration(
    var visible: Boolean = true,
    var deselected: PolygonStyle = polygonStyle("?sbColorSurface"),
    var selected: PolygonStyle = polygonStyle("?sbColorPositive"),
) : Parcelable {
    // A missing key yields the same default as the primary constructor, so the two default lists
    // must stay in step. A present key is cast unchecked: a non-Boolean visible or a non-map style
    // throws. A key present with a null value is not treated as missing, so its cast throws too.
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        deselected = source.nested("deselected", polygonStyle("?sbColorSurface")) { PolygonStyle(it) },
        selected = source.nested("selected", polygonStyle("?sbColorPositive")) { PolygonStyle(it) },
    )

    // Uses the same keys the map constructor reads and forwards config to both nested styles.
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("visible", visible)
        put("deselected", deselected.toJson(config))
        put("selected", selected.toJson(config))
    }

    // Calls clone on both styles instead of passing on the references that copy() would share.
    fun clone() = ArOverlayPolygonConfiguration(visible, deselected.clone(), selected.clone())
}

/**
 * AR overlay of the single and multiple use cases: polygons over tracked codes, a label per code
 * placed at [barcodeItemInfoPosition], the counter badge (multiple, counting mode) and whether a
 * code is taken without a tap ([automaticSelectionEnabled]).
 */
@Parcelize
data class ArOverlayGeneralConfiguration(
    var visible: Boolean = false,
    var counterBadge: BadgeStyle = BadgeStyle(),
    var automaticSelectionEnabled: Boolean = true,
    var barcodeItemInfoPosition: BarcodeItemInfoPosition = BarcodeItemInfoPosition.BELOW,
    var polygon: ArOverlayPolygonConfiguration = ArOverlayPolygonConfiguration(),
    var barcodeItemConfiguration: BarcodeItemConfiguration = BarcodeItemConfiguration(),
) : Parcelable {
    /**
     * visible defaults to false here and automaticSelectionEnabled to true, matching the primary
     * constructor. barcodeItemInfoPosition is looked up by exact enum name: "ABOVE" gives ABOVE,
     * while an unknown name throws IllegalArgumentException. The nested entries fall back to
     * freshly built defaults.
     */
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else false,
        counterBadge = source.nested("counterBadge", BadgeStyle()) { BadgeStyle(it) },
        automaticSelectionEnabled = if (source.containsKey("automaticSelectionEnabled"))
            source["automaticSelectionEnabled"] as Boolean else true,
        barcodeItemInfoPosition = if (source.containsKey("barcodeItemInfoPosition"))
            BarcodeItemInfoPosition.valueOf(source["barcodeItemInfoPosition"] as String)
        else BarcodeItemInfoPosition.BELOW,
        polygon = source.nested("polygon", ArOverlayPolygonConfiguration()) { ArOverlayPolygonConfiguration(it) },
        barcodeItemConfiguration = source.nested("barcodeItemConfiguration", BarcodeItemConfiguration()) {
            BarcodeItemConfiguration(it)
        },
    )

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("visible", visible)
        put("counterBadge", counterBadge.toJson(config))
        put("automaticSelectionEnabled", automaticSelectionEnabled)
        // Written as the enum's name, which is the form valueOf in the map constructor expects.
        put("barcodeItemInfoPosition", barcodeItemInfoPosition.name)
        put("polygon", polygon.toJson(config))
        put("barcodeItemConfiguration", barcodeItemConfiguration.toJson(config))
    }

    /**
     * The enum and the Booleans are passed as values; the badge, polygon and item configurations
     * are cloned.
     */
    fun clone() = ArOverlayGeneralConfiguration(
        visible, counterBadge.clone(), automaticSelectionEnabled, barcodeItemInfoPosition,
        polygon.clone(), barcodeItemConfiguration.clone(),
    )
}

/** Polygon styles of the find-and-pick AR overlay, by how far a code has been collected. */
@Parcelize
data class FindAndPickArOverlayPolygonConfiguration(
    var visible: Boolean = true,
    var partiallyScanned: PolygonStyle = polygonStyle("?sbColorWarning"),
    var rejected: PolygonStyle = polygonStyle("?sbColorSurface"),
    var completed: PolygonStyle = polygonStyle("?sbColorPositive"),
) : Parcelable {
    /**
     * Same reading rules as ArOverlayPolygonConfiguration; each collection state falls back to its
     * own default stroke colour string.
     */
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        partiallyScanned = source.nested("partiallyScanned", polygonStyle("?sbColorWarning")) { PolygonStyle(it) },
        rejected = source.nested("rejected", polygonStyle("?sbColorSurface")) { PolygonStyle(it) },
        completed = source.nested("completed", polygonStyle("?sbColorPositive")) { PolygonStyle(it) },
    )

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("visible", visible)
        put("partiallyScanned", partiallyScanned.toJson(config))
        put("rejected", rejected.toJson(config))
        put("completed", completed.toJson(config))
    }

    fun clone() = FindAndPickArOverlayPolygonConfiguration(
        visible, partiallyScanned.clone(), rejected.clone(), completed.clone(),
    )
}

/** Badges the find-and-pick AR overlay puts on a code, by how far it has been collected. */
@Parcelize
data class FindAndPickBadgeConfiguration(
    var partiallyScanned: BadgeStyle = BadgeStyle(),
    var rejected: BadgeStyle = BadgeStyle(),
    var completed: BadgeStyle = BadgeStyle(),
) : Parcelable {
    /**
     * Has no visible key; each missing state falls back to a new default BadgeStyle.
     */
    constructor(source: Map<String, Any?>) : this(
        partiallyScanned = source.nested("partiallyScanned", BadgeStyle()) { BadgeStyle(it) },
        rejected = source.nested("rejected", BadgeStyle()) { BadgeStyle(it) },
        completed = source.nested("completed", BadgeStyle()) { BadgeStyle(it) },
    )

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("partiallyScanned", partiallyScanned.toJson(config))
        put("rejected", rejected.toJson(config))
        put("completed", completed.toJson(config))
    }

    fun clone() = FindAndPickBadgeConfiguration(partiallyScanned.clone(), rejected.clone(), completed.clone())
}

/**
 * AR overlay of the find-and-pick use case: polygons and badges coloured by collection state, and
 * whether an expected code is counted without a tap ([automaticSelectionEnabled]).
 */
@Parcelize
data class ArOverlayFindAndPickConfiguration(
    var visible: Boolean = false,
    var automaticSelectionEnabled: Boolean = true,
    var polygon: FindAndPickArOverlayPolygonConfiguration = FindAndPickArOverlayPolygonConfiguration(),
    var badge: FindAndPickBadgeConfiguration = FindAndPickBadgeConfiguration(),
) : Parcelable {
    /**
     * This visible defaults to false, while the nested polygon configuration's own visible
     * defaults to true; the two flags are read from separate maps.
     */
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else false,
        automaticSelectionEnabled = if (source.containsKey("automaticSelectionEnabled"))
            source["automaticSelectionEnabled"] as Boolean else true,
        polygon = source.nested("polygon", FindAndPickArOverlayPolygonConfiguration()) {
            FindAndPickArOverlayPolygonConfiguration(it)
        },
        badge = source.nested("badge", FindAndPickBadgeConfiguration()) { FindAndPickBadgeConfiguration(it) },
    )

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("visible", visible)
        put("automaticSelectionEnabled", automaticSelectionEnabled)
        put("polygon", polygon.toJson(config))
        put("badge", badge.toJson(config))
    }

    /**
     * Booleans are copied as values; the polygon and badge configurations are cloned.
     */
    fun clone() = ArOverlayFindAndPickConfiguration(visible, automaticSelectionEnabled, polygon.clone(), badge.clone())
}
