/*
 * Configures swipe-to-delete for list entries and converts it between a map, JSON, a parcel and a
 * copy. The map constructor and toJson use the keys "enabled", "backgroundColor" and "iconColor",
 * and the parcel carries the same three values in that order. Unlike the ?.let style of the use
 * cases, the map constructor checks containsKey, so a key present with null makes its cast throw.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import org.json.JSONObject

/**
 * Whether list entries can be swiped away and the colours of the revealed delete strip. The
 * CREATOR is hand-written because [SheetContent] reads this part inline from its parcel.
 */
data class SwipeToDelete(
    var enabled: Boolean = true,
    var backgroundColor: GalleroColor = GalleroColor("?sbColorNegative", false),
    var iconColor: GalleroColor = GalleroColor("?sbColorOnPrimary", false),
) : Parcelable {

    /** Missing keys take the defaults; colours are read as RGBA strings. */
    constructor(source: Map<String, Any?>) : this(
        enabled = if (source.containsKey("enabled")) source["enabled"] as Boolean else true,
        backgroundColor = if (source.containsKey("backgroundColor"))
            GalleroColor(source["backgroundColor"] as String, false)
        else GalleroColor("?sbColorNegative", false),
        iconColor = if (source.containsKey("iconColor"))
            GalleroColor(source["iconColor"] as String, false)
        else GalleroColor("?sbColorOnPrimary", false),
    )

    /**
     * Writes all three keys, defaults included, under the names the map constructor reads.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("enabled", enabled)
        put("backgroundColor", backgroundColor.toJson())
        put("iconColor", iconColor.toJson())
    }

    /**
     * Colours are rebuilt from their value with the one-argument constructor, the same way
     * createFromParcel rebuilds them.
     */
    fun clone(): SwipeToDelete = SwipeToDelete(
        enabled = enabled,
        backgroundColor = GalleroColor(backgroundColor.value),
        iconColor = GalleroColor(iconColor.value),
    )

    /**
     * 0 because the parcel holds only an int and two strings.
     */
    override fun describeContents(): Int = 0

    /**
     * The boolean travels as the int 1 or 0, and each colour travels only as its value string; the
     * reader turns any non-zero int back into true.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (enabled) 1 else 0)
        dest.writeString(backgroundColor.value)
        dest.writeString(iconColor.value)
    }

    companion object {
        /**
         * Exposed as a static field because Android finds a class's creator through a static field
         * named CREATOR.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SwipeToDelete> = object : Parcelable.Creator<SwipeToDelete> {
            // Same order as writeToParcel.
            override fun createFromParcel(parcel: Parcel): SwipeToDelete = SwipeToDelete(
                parcel.readInt() != 0,
                GalleroColor(parcel.readString()!!),
                GalleroColor(parcel.readString()!!),
            )

            // Returns an array of the requested size with every slot null, as Parcel requires for
            // typed arrays.
            override fun newArray(size: Int): Array<SwipeToDelete?> = arrayOfNulls(size)
        }
    }
}
