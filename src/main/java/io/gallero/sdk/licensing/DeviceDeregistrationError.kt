package io.gallero.sdk.licensing

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * An error met while deregistering a device from a licence; listed in
 * [LicenseInfo.deviceDeregistationErrors].
 */
data class DeviceDeregistrationError(
    /** Code of the error. */
    val errorCode: Int,
    /** Message describing the error. */
    val errorMessage: String
) : Parcelable {

    /** Both keys are required; getValue throws when one is absent. */
    constructor(source: Map<String, Any>) : this(
        errorCode = (source.getValue("errorCode") as Number).toInt(),
        errorMessage = source.getValue("errorMessage") as String
    )

    /** Both fields are immutable values, so a copy is a full clone. */
    fun clone(): DeviceDeregistrationError = copy()

    /** Encodes to JSON, with the keys the map constructor reads. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().also {
        it.put("errorCode", errorCode)
        it.put("errorMessage", errorMessage)
    }

    override fun describeContents(): Int = 0

    /** Written in the order Creator reads: code, then message. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(errorCode)
        dest.writeString(errorMessage)
    }

    class Creator : Parcelable.Creator<DeviceDeregistrationError> {
        override fun createFromParcel(parcel: Parcel): DeviceDeregistrationError =
            DeviceDeregistrationError(parcel.readInt(), parcel.readString()!!)

        override fun newArray(size: Int): Array<DeviceDeregistrationError?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceDeregistrationError> = Creator()
    }
}
