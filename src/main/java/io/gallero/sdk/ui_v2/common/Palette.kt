/*
 * Holds the named colours a screen is drawn with and moves them between a map or JSON object, a
 * JSON object again, an independent copy and a lookup by name. The map constructor takes each
 * colour from the key named like its property or falls back to a fixed code; toJson writes all of
 * them back under those names; byName maps the same names to the instances held in the fields, not
 * to copies. Every field is a var, so a palette can be changed in place; clone gives a copy whose
 * colours are new GalleroColor objects built from the same values, and @Parcelize carries all
 * sixteen constructor properties across a Parcel.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The sixteen colours a screen is drawn with. Configurations refer to them as "?sbColor…" and the
 * theme resolves those references here.
 */
@Parcelize
data class Palette(
    var sbColorPrimary: GalleroColor = GalleroColor("#C8193C", false),
    var sbColorPrimaryDisabled: GalleroColor = GalleroColor("#F5F5F5", false),
    var sbColorNegative: GalleroColor = GalleroColor("#FF3737", false),
    var sbColorPositive: GalleroColor = GalleroColor("#4EFFB4", false),
    var sbColorWarning: GalleroColor = GalleroColor("#FFCE5C", false),
    var sbColorSecondary: GalleroColor = GalleroColor("#FFEDEE", false),
    var sbColorSecondaryDisabled: GalleroColor = GalleroColor("#F5F5F5", false),
    var sbColorOnPrimary: GalleroColor = GalleroColor("#FFFFFF", false),
    var sbColorOnSecondary: GalleroColor = GalleroColor("#C8193C", false),
    var sbColorSurface: GalleroColor = GalleroColor("#FFFFFF", false),
    var sbColorOutline: GalleroColor = GalleroColor("#EFEFEF", false),
    var sbColorOnSurfaceVariant: GalleroColor = GalleroColor("#707070", false),
    var sbColorOnSurface: GalleroColor = GalleroColor("#000000", false),
    var sbColorSurfaceLow: GalleroColor = GalleroColor("#00000026", false),
    var sbColorSurfaceHigh: GalleroColor = GalleroColor("#0000007A", false),
    var sbColorModalOverlay: GalleroColor = GalleroColor("#000000A3", false),
) : Parcelable {

    /**
     * Absent keys take the defaults above; a present key must hold a value of the expected type.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        sbColorPrimary = if (source.containsKey("sbColorPrimary")) GalleroColor(source["sbColorPrimary"] as String, false) else GalleroColor("#C8193C", false),
        sbColorPrimaryDisabled = if (source.containsKey("sbColorPrimaryDisabled")) GalleroColor(source["sbColorPrimaryDisabled"] as String, false) else GalleroColor("#F5F5F5", false),
        sbColorNegative = if (source.containsKey("sbColorNegative")) GalleroColor(source["sbColorNegative"] as String, false) else GalleroColor("#FF3737", false),
        sbColorPositive = if (source.containsKey("sbColorPositive")) GalleroColor(source["sbColorPositive"] as String, false) else GalleroColor("#4EFFB4", false),
        sbColorWarning = if (source.containsKey("sbColorWarning")) GalleroColor(source["sbColorWarning"] as String, false) else GalleroColor("#FFCE5C", false),
        sbColorSecondary = if (source.containsKey("sbColorSecondary")) GalleroColor(source["sbColorSecondary"] as String, false) else GalleroColor("#FFEDEE", false),
        sbColorSecondaryDisabled = if (source.containsKey("sbColorSecondaryDisabled")) GalleroColor(source["sbColorSecondaryDisabled"] as String, false) else GalleroColor("#F5F5F5", false),
        sbColorOnPrimary = if (source.containsKey("sbColorOnPrimary")) GalleroColor(source["sbColorOnPrimary"] as String, false) else GalleroColor("#FFFFFF", false),
        sbColorOnSecondary = if (source.containsKey("sbColorOnSecondary")) GalleroColor(source["sbColorOnSecondary"] as String, false) else GalleroColor("#C8193C", false),
        sbColorSurface = if (source.containsKey("sbColorSurface")) GalleroColor(source["sbColorSurface"] as String, false) else GalleroColor("#FFFFFF", false),
        sbColorOutline = if (source.containsKey("sbColorOutline")) GalleroColor(source["sbColorOutline"] as String, false) else GalleroColor("#EFEFEF", false),
        sbColorOnSurfaceVariant = if (source.containsKey("sbColorOnSurfaceVariant")) GalleroColor(source["sbColorOnSurfaceVariant"] as String, false) else GalleroColor("#707070", false),
        sbColorOnSurface = if (source.containsKey("sbColorOnSurface")) GalleroColor(source["sbColorOnSurface"] as String, false) else GalleroColor("#000000", false),
        sbColorSurfaceLow = if (source.containsKey("sbColorSurfaceLow")) GalleroColor(source["sbColorSurfaceLow"] as String, false) else GalleroColor("#00000026", false),
        sbColorSurfaceHigh = if (source.containsKey("sbColorSurfaceHigh")) GalleroColor(source["sbColorSurfaceHigh"] as String, false) else GalleroColor("#0000007A", false),
        sbColorModalOverlay = if (source.containsKey("sbColorModalOverlay")) GalleroColor(source["sbColorModalOverlay"] as String, false) else GalleroColor("#000000A3", false),
    )

    /**
     * Goes through toMap and then the map constructor, so the same rules hold. Each key is read on
     * its own, and an absent key gives that field's default code. A key that is present with a
     * non-string value or a null fails the "as String" cast and throws instead of falling back.
     * For example, {"sbColorPrimary": "#000000"} changes only sbColorPrimary and leaves the other
     * fifteen at their defaults.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        // Keys are the property names, the same strings byName accepts, so each key of this output
        // resolves there to a non-null colour, and the map constructor reads each one back into
        // the field it came from.
        put("sbColorPrimary", sbColorPrimary.toJson())
        put("sbColorPrimaryDisabled", sbColorPrimaryDisabled.toJson())
        put("sbColorNegative", sbColorNegative.toJson())
        put("sbColorPositive", sbColorPositive.toJson())
        put("sbColorWarning", sbColorWarning.toJson())
        put("sbColorSecondary", sbColorSecondary.toJson())
        put("sbColorSecondaryDisabled", sbColorSecondaryDisabled.toJson())
        put("sbColorOnPrimary", sbColorOnPrimary.toJson())
        put("sbColorOnSecondary", sbColorOnSecondary.toJson())
        put("sbColorSurface", sbColorSurface.toJson())
        put("sbColorOutline", sbColorOutline.toJson())
        put("sbColorOnSurfaceVariant", sbColorOnSurfaceVariant.toJson())
        put("sbColorOnSurface", sbColorOnSurface.toJson())
        // Written whether or not it still holds its default, so rebuilding a palette from this
        // output never depends on the map constructor's fallback codes staying the same.
        put("sbColorSurfaceLow", sbColorSurfaceLow.toJson())
        put("sbColorSurfaceHigh", sbColorSurfaceHigh.toJson())
        // Last of the sixteen puts. Adding a colour means adding it in five places under the same
        // name: the primary constructor, the map constructor, these puts, clone and byName.
        // Leaving one out loses that colour in parsing, output, copies or lookup.
        put("sbColorModalOverlay", sbColorModalOverlay.toJson())
    }

    /** A deep copy: nested styles and colours are copied too. */
    fun clone(): Palette = Palette(
        sbColorPrimary = GalleroColor(sbColorPrimary.value),
        sbColorPrimaryDisabled = GalleroColor(sbColorPrimaryDisabled.value),
        sbColorNegative = GalleroColor(sbColorNegative.value),
        sbColorPositive = GalleroColor(sbColorPositive.value),
        sbColorWarning = GalleroColor(sbColorWarning.value),
        sbColorSecondary = GalleroColor(sbColorSecondary.value),
        sbColorSecondaryDisabled = GalleroColor(sbColorSecondaryDisabled.value),
        sbColorOnPrimary = GalleroColor(sbColorOnPrimary.value),
        sbColorOnSecondary = GalleroColor(sbColorOnSecondary.value),
        sbColorSurface = GalleroColor(sbColorSurface.value),
        sbColorOutline = GalleroColor(sbColorOutline.value),
        sbColorOnSurfaceVariant = GalleroColor(sbColorOnSurfaceVariant.value),
        sbColorOnSurface = GalleroColor(sbColorOnSurface.value),
        sbColorSurfaceLow = GalleroColor(sbColorSurfaceLow.value),
        sbColorSurfaceHigh = GalleroColor(sbColorSurfaceHigh.value),
        sbColorModalOverlay = GalleroColor(sbColorModalOverlay.value),
    )

    /** The colour of the given name, e.g. "sbColorPrimary", or null for an unknown name. */
    fun byName(name: String): GalleroColor? = when (name) {
        "sbColorPrimary" -> sbColorPrimary
        "sbColorPrimaryDisabled" -> sbColorPrimaryDisabled
        "sbColorNegative" -> sbColorNegative
        "sbColorPositive" -> sbColorPositive
        "sbColorWarning" -> sbColorWarning
        "sbColorSecondary" -> sbColorSecondary
        "sbColorSecondaryDisabled" -> sbColorSecondaryDisabled
        "sbColorOnPrimary" -> sbColorOnPrimary
        "sbColorOnSecondary" -> sbColorOnSecondary
        "sbColorSurface" -> sbColorSurface
        "sbColorOutline" -> sbColorOutline
        "sbColorOnSurfaceVariant" -> sbColorOnSurfaceVariant
        "sbColorOnSurface" -> sbColorOnSurface
        "sbColorSurfaceLow" -> sbColorSurfaceLow
        "sbColorSurfaceHigh" -> sbColorSurfaceHigh
        "sbColorModalOverlay" -> sbColorModalOverlay
        else -> null
    }

    /**
     * default() builds a new Palette on every call, so changing one result's vars leaves later
     * results unaffected. It gives the same codes as Palette(emptyMap<String, Any?>()), because
     * every absent key falls back to the same code as the primary constructor's default.
     */
    companion object {
        @JvmStatic
        fun default() = Palette()
    }
}
