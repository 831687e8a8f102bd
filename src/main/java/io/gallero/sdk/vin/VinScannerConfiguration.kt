package io.gallero.sdk.vin

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Configuration of the VIN scanner. The scanner reads the VIN both as text and from a barcode and
 * has no setting of its own, so all configurations are equal; the class exists so that screens and the
 * wrapper can carry and round-trip one like the other scanners' configurations.
 */
class VinScannerConfiguration() : Parcelable {

    /**
     * Unknown keys are ignored.
     */
    constructor(source: Map<String, Any?>) : this()

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject()

    fun clone(): VinScannerConfiguration = VinScannerConfiguration()

    override fun equals(other: Any?): Boolean = other is VinScannerConfiguration

    override fun hashCode(): Int = VinScannerConfiguration::class.hashCode()

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    companion object {
        @JvmStatic
        fun `default`(): VinScannerConfiguration = VinScannerConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<VinScannerConfiguration> = object : Parcelable.Creator<VinScannerConfiguration> {
            override fun createFromParcel(parcel: Parcel) = VinScannerConfiguration()
            override fun newArray(size: Int) = arrayOfNulls<VinScannerConfiguration>(size)
        }
    }
}
