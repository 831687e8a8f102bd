package io.gallero.sdk.documentscanner

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Settings of the Partially Visible Document feature of the [DocumentScanner].
 *
 * @property enabled when true, a document that runs over an edge of the image is reported with
 * [DocumentDetectionStatus.ERROR_PARTIALLY_VISIBLE] instead of being graded as if it were whole.
 */
data class PartiallyVisibleDocumentConfiguration(
    var enabled: Boolean = false,
) : Parcelable {

    /** A missing key falls back to the primary constructor's default. */
    constructor(source: Map<String, Any?>) : this(
        enabled = if (source.containsKey("enabled")) source["enabled"] as Boolean else false,
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun clone(): PartiallyVisibleDocumentConfiguration = copy()

    /** Uses the key the map constructor reads. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("enabled", enabled)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (enabled) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PartiallyVisibleDocumentConfiguration> =
            object : Parcelable.Creator<PartiallyVisibleDocumentConfiguration> {
                override fun createFromParcel(parcel: Parcel) =
                    PartiallyVisibleDocumentConfiguration(enabled = parcel.readInt() != 0)

                override fun newArray(size: Int) = arrayOfNulls<PartiallyVisibleDocumentConfiguration>(size)
            }
    }
}
