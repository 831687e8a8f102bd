package io.gallero.sdk.creditcard

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.genericdocument.GenericDocument
import org.json.JSONObject

/**
 * Result of scanning a credit card. Closing releases the card document.
 */
data class CreditCardScanningResult(
    /**
     * Status of finding the card in the image.
     */
    val detectionStatus: DocumentDetectionStatus = DocumentDetectionStatus.NOT_ACQUIRED,
    /**
     * Status of reading the card's data.
     */
    val scanningStatus: CreditCardScanningStatus = CreditCardScanningStatus.ERROR_NOTHING_FOUND,
    /**
     * The card read from the image (see [io.gallero.sdk.creditcard.entity.CreditCard]), or null
     * when no card number was found.
     */
    val creditCard: GenericDocument? = null
) : AutoCloseable, Parcelable {

    /**
     * Declared outside the primary constructor, so equals, copy and the parcel ignore it.
     */
    private var _closed: Boolean = false

    /**
     * Missing status keys fall back to the defaults; "creditCard" must be present, JSONObject.NULL
     * meaning no card.
     */
    constructor(source: Map<String, Any?>) : this(
        detectionStatus = if (source.containsKey("detectionStatus"))
            DocumentDetectionStatus.fromJson(source["detectionStatus"] as String)
        else DocumentDetectionStatus.NOT_ACQUIRED,
        scanningStatus = if (source.containsKey("scanningStatus"))
            CreditCardScanningStatus.fromJson(source["scanningStatus"] as String)
        else CreditCardScanningStatus.ERROR_NOTHING_FOUND,
        creditCard = if (source.getValue("creditCard") != JSONObject.NULL)
            GenericDocument(source.getValue("creditCard") as Map<String, Any?>)
        else null
    )

    constructor(json: JSONObject) : this(json.toMap())

    /**
     * The card document is deep-cloned.
     */
    fun clone(): CreditCardScanningResult = CreditCardScanningResult(detectionStatus, scanningStatus, creditCard?.clone())

    override fun close() {
        // Repeated calls do nothing.
        if (_closed) return
        creditCard?.close()
        _closed = true
    }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("detectionStatus", detectionStatus.toJson())
        put("scanningStatus", scanningStatus.toJson())
        put("creditCard", creditCard?.toJson(config) ?: JSONObject.NULL)
    }

    override fun describeContents(): Int = 0

    /**
     * The order (two enum names, then the document) must match the creator's read order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(detectionStatus.name)
        dest.writeString(scanningStatus.name)
        dest.writeParcelable(creditCard, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreditCardScanningResult> = object : Parcelable.Creator<CreditCardScanningResult> {
            override fun createFromParcel(parcel: Parcel) = CreditCardScanningResult(
                DocumentDetectionStatus.valueOf(parcel.readString()!!),
                CreditCardScanningStatus.valueOf(parcel.readString()!!),
                parcel.readParcelable<GenericDocument>(CreditCardScanningResult::class.java.classLoader)
            )

            override fun newArray(size: Int) = arrayOfNulls<CreditCardScanningResult>(size)
        }
    }
}
