package io.gallero.sdk.check

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Configuration of the check scanner.
 */
data class CheckScannerConfiguration(
    /**
     * Whether the check is only read, also detected, or detected and cropped.
     *
     * Default: CheckDocumentDetectionMode.DISABLED
     */
    var documentDetectionMode: CheckDocumentDetectionMode = CheckDocumentDetectionMode.DISABLED
) : Parcelable {

    /**
     * A missing key falls back to the default. A present key with a null or wrongly typed value
     * fails at the cast.
     */
    constructor(source: Map<String, Any?>) : this(
        documentDetectionMode = if (source.containsKey("documentDetectionMode"))
            CheckDocumentDetectionMode.fromJson(source["documentDetectionMode"] as String)
        else CheckDocumentDetectionMode.DISABLED
    )

    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Writes the keys the map constructor reads, so the output can be read back.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("documentDetectionMode", documentDetectionMode.toJson())
    }

    fun clone(): CheckScannerConfiguration = CheckScannerConfiguration(documentDetectionMode)

    override fun describeContents(): Int = 0

    /**
     * The enum is written by name and read back with valueOf.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(documentDetectionMode.name)
    }

    companion object {
        @JvmStatic
        fun `default`(): CheckScannerConfiguration = CheckScannerConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<CheckScannerConfiguration> = object : Parcelable.Creator<CheckScannerConfiguration> {
            override fun createFromParcel(parcel: Parcel) =
                CheckScannerConfiguration(CheckDocumentDetectionMode.valueOf(parcel.readString()!!))

            override fun newArray(size: Int) = arrayOfNulls<CheckScannerConfiguration>(size)
        }
    }
}
