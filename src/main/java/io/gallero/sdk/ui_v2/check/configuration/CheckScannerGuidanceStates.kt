package io.gallero.sdk.ui_v2.check.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration

import org.json.JSONObject

/**
 * Hint texts of the check scanner for each scanning state.
 */
data class CheckScannerGuidanceStates(
    var noCheckFound: String = "?checkUserGuidanceNoCheckFound",
    var scanningProgress: String = "?checkUserGuidanceScanningProgress",
    var tooDark: String = "?checkUserGuidanceTooDark",
    var tooSmall: String = "?checkUserGuidanceTooSmall",
    var badPerspective: String = "?checkUserGuidanceBadPerspective",
) : Parcelable {

    /** Absent keys take the defaults above; a present key must hold a value of the expected type. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        noCheckFound = if (source.containsKey("noCheckFound")) source["noCheckFound"] as String else "?checkUserGuidanceNoCheckFound",
        scanningProgress = if (source.containsKey("scanningProgress")) source["scanningProgress"] as String else "?checkUserGuidanceScanningProgress",
        tooDark = if (source.containsKey("tooDark")) source["tooDark"] as String else "?checkUserGuidanceTooDark",
        tooSmall = if (source.containsKey("tooSmall")) source["tooSmall"] as String else "?checkUserGuidanceTooSmall",
        badPerspective = if (source.containsKey("badPerspective")) source["badPerspective"] as String else "?checkUserGuidanceBadPerspective",
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("noCheckFound", noCheckFound)
        put("scanningProgress", scanningProgress)
        put("tooDark", tooDark)
        put("tooSmall", tooSmall)
        put("badPerspective", badPerspective)
    }

    /** A deep copy: nested configurations and colours are copied too. */
    fun clone(): CheckScannerGuidanceStates = CheckScannerGuidanceStates(
        noCheckFound = noCheckFound,
        scanningProgress = scanningProgress,
        tooDark = tooDark,
        tooSmall = tooSmall,
        badPerspective = badPerspective,
    )

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back through the JSON constructor. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckScannerGuidanceStates> = object : Parcelable.Creator<CheckScannerGuidanceStates> {
            override fun createFromParcel(parcel: Parcel): CheckScannerGuidanceStates = CheckScannerGuidanceStates(JSONObject(parcel.readString()!!))
            override fun newArray(size: Int): Array<CheckScannerGuidanceStates?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun default() = CheckScannerGuidanceStates()
    }
}
