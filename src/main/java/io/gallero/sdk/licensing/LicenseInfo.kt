/*
 * Holds a snapshot of license status and converts it between three forms: a string-keyed map (or a
 * JSONObject turned into one), a JSONObject, and an Android Parcel. The map constructor reads each
 * required key with getValue, so a missing key throws; "devices" may be absent or JSON null and
 * then becomes null. toJson writes the same keys the map constructor reads. writeToParcel and
 * Creator.createFromParcel must keep the same field order, with a presence flag before devices and
 * a count before the error list.
 */
package io.gallero.sdk.licensing

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A structure with properties describing the current license status.
 */
data class LicenseInfo(
    /** Indicates the license status.  */
    val status: LicenseStatus,
    /** Is `true` if license is valid.  */
    val isValid: Boolean,
    /** License status message.  */
    val licenseStatusMessage: String,
    /** License expiration date, represented as a UNIX timestamp. */
    val expirationTimestamp: Double,
    /** License expiration date, represented as a String. */
    val expirationDateString: String,
    /** The error message describing the reason for an unsuccessful license registration.  */
    val errorMessage: String,
    /** A boolean flag indicating whether the online license check is in progress.  */
    val onlineLicenseCheckInProgress: Boolean,
    /** The registered license key for the current license.  */
    val license: String,
    /** Number of devices this license is valid for.  */
    val devices: Int? = null,
    /** The next online license check, in milliseconds.  */
    val nextOnlineLicenseCheckInMs: Double,
    /** Errors that occurred while deregistering devices.  */
    val deviceDeregistationErrors: List<DeviceDeregistrationError>
) : Parcelable {

    /**
     * Casts each value by key, and a value of the wrong type fails with ClassCastException.
     * Numeric fields accept any Number and convert it, so an Integer timestamp of 5 becomes 5.0.
     * The error list must be a list of maps, each passed to DeviceDeregistrationError's map
     * constructor.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any>) : this(
        status = LicenseStatus.fromJson(source.getValue("status") as String),
        isValid = source.getValue("isValid") as Boolean,
        licenseStatusMessage = source.getValue("licenseStatusMessage") as String,
        expirationTimestamp = (source.getValue("expirationTimestamp") as Number).toDouble(),
        expirationDateString = source.getValue("expirationDateString") as String,
        errorMessage = source.getValue("errorMessage") as String,
        onlineLicenseCheckInProgress = source.getValue("onlineLicenseCheckInProgress") as Boolean,
        license = source.getValue("license") as String,
        devices = when {
            // An absent key and JSONObject.NULL both give null, and a fractional value such as 3.7
            // is truncated to 3 by toInt.
            source.containsKey("devices") && source["devices"] != JSONObject.NULL -> (source["devices"] as Number).toInt()
            else -> null
        },
        nextOnlineLicenseCheckInMs = (source.getValue("nextOnlineLicenseCheckInMs") as Number).toDouble(),
        deviceDeregistationErrors = (source.getValue("deviceDeregistationErrors") as List<Map<String, Any>>).map { DeviceDeregistrationError(it)
        }.toList()
    )

    /**
     * Converts the JSON with toMap and delegates to the map constructor, so missing keys and wrong
     * types fail there.
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap() as Map<String, Any>)

    /**
     * Clone this object
     */
    open fun clone(): LicenseInfo {
        // Scalars are passed as they are, but each deregistration error is cloned, so the copy
        // holds its own new list.
        return LicenseInfo(status, isValid, licenseStatusMessage, expirationTimestamp, expirationDateString, errorMessage, onlineLicenseCheckInProgress, license, devices, nextOnlineLicenseCheckInMs, deviceDeregistationErrors.map { it.clone() })
    }

    /**
     * Encodes to JSON
     */
    open fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().also {
        it.put("status", status.toJson())
        it.put("isValid", isValid)
        it.put("licenseStatusMessage", licenseStatusMessage)
        it.put("expirationTimestamp", expirationTimestamp)
        it.put("expirationDateString", expirationDateString)
        it.put("errorMessage", errorMessage)
        it.put("onlineLicenseCheckInProgress", onlineLicenseCheckInProgress)
        it.put("license", license)
        // A null count is written as JSONObject.NULL so the key is still present, and the map
        // constructor reads it back as null.
        it.put("devices", devices ?: JSONObject.NULL)
        it.put("nextOnlineLicenseCheckInMs", nextOnlineLicenseCheckInMs)
        // Each error is encoded with the same config, and the array is empty when there are no
        // errors.
        it.put("deviceDeregistationErrors", JSONArray().also { a -> deviceDeregistationErrors.forEach { aa -> a.put(aa.toJson(config)) } })
    }

  override fun describeContents(): Int = 0

  /**
   * Booleans are written as 1 or 0 and status as its enum name, which Creator turns back into the
   * enum with valueOf.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(status.name)
    dest.writeInt(if (isValid) 1 else 0)
    dest.writeString(licenseStatusMessage)
    dest.writeDouble(expirationTimestamp)
    dest.writeString(expirationDateString)
    dest.writeString(errorMessage)
    dest.writeInt(if (onlineLicenseCheckInProgress) 1 else 0)
    dest.writeString(license)
    when {
      // A lone 0 means null; otherwise a 1 is followed by the value, so 5 devices writes 1 then 5.
      devices == null -> dest.writeInt(0)
      else -> dest.writeInt(1).let { dest.writeInt(devices) }
    }
    dest.writeDouble(nextOnlineLicenseCheckInMs)
    // The size goes first so the reader knows how many errors to rebuild from the parcel that
    // follows.
    dest.writeInt(deviceDeregistationErrors.size)
    deviceDeregistationErrors.forEach {
      it.writeToParcel(dest, flags)
    }
  }

  class Creator : Parcelable.Creator<LicenseInfo> {
    /**
     * Reads in writeToParcel's order, and the !! on each string throws if the parcel holds a null
     * there. For devices it reads the flag first and reads the value only when the flag is
     * nonzero.
     */
    override fun createFromParcel(parcel: Parcel): LicenseInfo = LicenseInfo(
        status = LicenseStatus.valueOf(parcel.readString()!!),
        isValid = parcel.readInt() != 0,
        licenseStatusMessage = parcel.readString()!!,
        expirationTimestamp = parcel.readDouble(),
        expirationDateString = parcel.readString()!!,
        errorMessage = parcel.readString()!!,
        onlineLicenseCheckInProgress = parcel.readInt() != 0,
        license = parcel.readString()!!,
        devices = if (0 == parcel.readInt()) null else parcel.readInt(),
        nextOnlineLicenseCheckInMs = parcel.readDouble(),
        deviceDeregistationErrors = List(parcel.readInt()) { DeviceDeregistrationError.CREATOR.createFromParcel(parcel) }
    )

    override fun newArray(size: Int): Array<LicenseInfo?> = arrayOfNulls(size)
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<LicenseInfo> = Creator()
  }
}
