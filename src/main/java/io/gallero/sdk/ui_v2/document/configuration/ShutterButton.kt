/*
 * Describes a camera shutter button's settings and converts them between a JSONObject or
 * string-keyed map, JSON output and an Android Parcel. The map constructor starts from the
 * defaults and overwrites only the keys that are present. writeToParcel and CREATOR must use the
 * same field order, so a new field has to be added to both together.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import org.json.JSONObject

data class ShutterButton(

    var enabledInAutoSnappingMode: Boolean = true,

    var accessibilityDescription: String = "?accessibilityDescriptionCameraShutterButton",

    var outerColor: GalleroColor = GalleroColor("?sbColorOnPrimary", false),

    var innerColor: GalleroColor = GalleroColor("?sbColorOnPrimary", false),

    ) : Parcelable {

    companion object {
        @JvmStatic
        fun default(): ShutterButton = ShutterButton()

        @JvmField
        val CREATOR =
            object : Parcelable.Creator<ShutterButton> {
                // Reads fields in the order writeToParcel wrote them: an int where nonzero means
                // true, then the description, then the outer and inner colors. A null string or
                // color throws at the !! operator.
                override fun createFromParcel(parcel: Parcel) =
                    ShutterButton(
                        parcel.readInt() != 0,
                        parcel.readString()!!,
                        parcel.readParcelable(ShutterButton::class.java.classLoader)!!,
                        parcel.readParcelable(ShutterButton::class.java.classLoader)!!
                    )

                override fun newArray(size: Int): Array<ShutterButton?> = arrayOfNulls(size)
            }
    }

    constructor(json: JSONObject) : this(json.toMap() as Map<String, Any>)

    /**
     * Each cast throws ClassCastException if a present key holds a value of another type. Color
     * keys are expected as strings and are wrapped in new GalleroColor instances.
     */
    constructor(data: Map<String, Any>) : this() {
        if (data.containsKey("enabledInAutoSnappingMode")) {
            enabledInAutoSnappingMode = data["enabledInAutoSnappingMode"] as Boolean
        }
        if (data.containsKey("accessibilityDescription")) {
            accessibilityDescription = data["accessibilityDescription"] as String
        }
        if (data.containsKey("outerColor")) {
            outerColor = GalleroColor((data["outerColor"] as String), false)
        }
        if (data.containsKey("innerColor")) {
            innerColor = GalleroColor((data["innerColor"] as String), false)
        }
    }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("enabledInAutoSnappingMode", enabledInAutoSnappingMode)
        json.put("accessibilityDescription", accessibilityDescription)
        json.put("outerColor", outerColor.toJson())
        json.put("innerColor", innerColor.toJson())
        return json
    }

    /**
     * Builds new GalleroColor objects from each color's value, so the copy holds its own color
     * instances instead of sharing the original's.
     */
    fun clone() = ShutterButton(
        enabledInAutoSnappingMode = enabledInAutoSnappingMode,
        accessibilityDescription = accessibilityDescription,
        outerColor = GalleroColor(outerColor.value),
        innerColor = GalleroColor(innerColor.value)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The flag is stored as 1 or 0, and createFromParcel turns it back into a Boolean by
        // comparing it with zero.
        dest.writeInt(if (enabledInAutoSnappingMode) 1 else 0)
        dest.writeString(accessibilityDescription)
        dest.writeParcelable(outerColor, flags)
        dest.writeParcelable(innerColor, flags)
    }
}
