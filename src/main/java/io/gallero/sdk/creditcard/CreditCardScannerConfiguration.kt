package io.gallero.sdk.creditcard

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Configuration of the credit card scanner: which fields besides a valid card number a scan needs
 * to count as complete ([CreditCardScanningStatus.SUCCESS]).
 */
data class CreditCardScannerConfiguration(
    /**
     * Whether the expiry date must be read for a complete scan.
     *
     * Default: true
     */
    var requireExpiryDate: Boolean = true,
    /**
     * Whether the cardholder's name must be read for a complete scan.
     *
     * Default: true
     */
    var requireCardholderName: Boolean = true
) : Parcelable {

    /**
     * Missing keys fall back to the defaults; a present key must hold a Boolean.
     */
    constructor(source: Map<String, Any?>) : this(
        requireExpiryDate = if (source.containsKey("requireExpiryDate")) source["requireExpiryDate"] as Boolean else true,
        requireCardholderName = if (source.containsKey("requireCardholderName")) source["requireCardholderName"] as Boolean else true
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("requireExpiryDate", requireExpiryDate)
        put("requireCardholderName", requireCardholderName)
    }

    fun clone(): CreditCardScannerConfiguration = CreditCardScannerConfiguration(requireExpiryDate, requireCardholderName)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (requireExpiryDate) 1 else 0)
        dest.writeInt(if (requireCardholderName) 1 else 0)
    }

    companion object {
        @JvmStatic
        fun `default`(): CreditCardScannerConfiguration = CreditCardScannerConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<CreditCardScannerConfiguration> = object : Parcelable.Creator<CreditCardScannerConfiguration> {
            // Reads in the order writeToParcel writes.
            override fun createFromParcel(parcel: Parcel) =
                CreditCardScannerConfiguration(parcel.readInt() != 0, parcel.readInt() != 0)

            override fun newArray(size: Int) = arrayOfNulls<CreditCardScannerConfiguration>(size)
        }
    }
}
