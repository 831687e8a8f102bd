package io.gallero.sdk.mrz

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Configuration of the MRZ scanner. The scanner reads every MRZ format (TD1, TD2, TD3) and has no
 * setting of its own, so all configurations are equal; the class exists so that screens and the
 * wrapper can carry and round-trip one like the other scanners' configurations.
 */
class MrzScannerConfiguration() : Parcelable {

    /**
     * Unknown keys are ignored.
     */
    constructor(source: Map<String, Any?>) : this()

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject()

    fun clone(): MrzScannerConfiguration = MrzScannerConfiguration()

    override fun equals(other: Any?): Boolean = other is MrzScannerConfiguration

    override fun hashCode(): Int = MrzScannerConfiguration::class.hashCode()

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    companion object {
        @JvmStatic
        fun `default`(): MrzScannerConfiguration = MrzScannerConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<MrzScannerConfiguration> = object : Parcelable.Creator<MrzScannerConfiguration> {
            override fun createFromParcel(parcel: Parcel) = MrzScannerConfiguration()
            override fun newArray(size: Int) = arrayOfNulls<MrzScannerConfiguration>(size)
        }
    }
}
