package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import org.json.JSONObject

/**
 * The overlay the camera screen shows over the preview until the camera is ready, with an
 * assistance icon in [foregroundColor] on [backgroundColor]; hidden when [visible] is false.
 */
data class ScanAssistanceOverlay(
    var visible: Boolean = true,
    var foregroundColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurfaceHigh", false),
) : Parcelable {
    /**
     * An absent key falls back to the default above; a present key must hold a value of the
     * expected type, else the cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        visible = if (source.containsKey("visible")) source["visible"] as Boolean else true,
        foregroundColor = if (source.containsKey("foregroundColor")) GalleroColor(source["foregroundColor"] as String, false) else GalleroColor("?sbColorSurface", false),
        backgroundColor = if (source.containsKey("backgroundColor")) GalleroColor(source["backgroundColor"] as String, false) else GalleroColor("?sbColorSurfaceHigh", false),
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("visible", visible)
        put("foregroundColor", foregroundColor.toJson())
        put("backgroundColor", backgroundColor.toJson())
    }

    /** A deep copy: nested configurations and colours are copied too. */
    fun clone(): ScanAssistanceOverlay = ScanAssistanceOverlay(
        visible = visible,
        foregroundColor = GalleroColor(foregroundColor.value),
        backgroundColor = GalleroColor(backgroundColor.value),
    )

    override fun describeContents(): Int = 0

    /** Writes the fields in constructor order; [CREATOR] reads them back in the same order. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(visible)
        dest.writeValue(foregroundColor)
        dest.writeValue(backgroundColor)
    }

    companion object {
        @JvmStatic
        fun default() = ScanAssistanceOverlay()

        @JvmField
        val CREATOR: Parcelable.Creator<ScanAssistanceOverlay> = object : Parcelable.Creator<ScanAssistanceOverlay> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): ScanAssistanceOverlay {
                val loader = ScanAssistanceOverlay::class.java.classLoader
                return ScanAssistanceOverlay(
                    parcel.readValue(loader) as Boolean,
                    parcel.readValue(loader) as GalleroColor,
                    parcel.readValue(loader) as GalleroColor,
                )
            }

            override fun newArray(size: Int): Array<ScanAssistanceOverlay?> = arrayOfNulls(size)
        }
    }
}
