package io.gallero.sdk.barcode

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Enables Australia Post 4-state codes and sets how they are read.
 */
@Parcelize
data class BarcodeFormatAustraliaPostConfiguration(
    /**
     * A regular expression the whole text must match; empty accepts every text.
     */
    var barcodesRegexFilter: String = "",
    /**
     * The smallest size a code may have, as its longest side over the image's longest side (0 to 1).
     */
    var minimumSizeScore: Double = 0.0,
    /**
     * The smallest quiet zone, in module widths, on either side of the code.
     */
    var minimum1DBarcodesQuietZone: Int = 10,
    /**
     * Whether check digits are left out of the text.
     */
    var stripCheckDigits: Boolean = false,
    /**
     * The fewest characters a text may have.
     */
    var minimumTextLength: Int = 0,
    /**
     * The most characters a text may have; 0 sets no limit.
     */
    var maximumTextLength: Int = 0,
    /**
     * How the customer information field is decoded.
     */
    var customerFormat: AustraliaPostCustomerFormat = AustraliaPostCustomerFormat.ALPHA_NUMERIC,
) : BarcodeFormatConfigurationBase(), Parcelable {

    @IgnoredOnParcel
    override val _type: String = "BarcodeFormatAustraliaPostConfiguration"

    /**
     * A missing key falls back to the constructor's default; a key with a wrongly typed value
     * throws on the cast.
     */
    constructor(source: Map<String, Any?>) : this(
        barcodesRegexFilter = if (source.containsKey("barcodesRegexFilter")) source["barcodesRegexFilter"] as String else "",
        minimumSizeScore = if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0,
        minimum1DBarcodesQuietZone = if (source.containsKey("minimum1DBarcodesQuietZone")) (source["minimum1DBarcodesQuietZone"] as Number).toInt() else 10,
        stripCheckDigits = if (source.containsKey("stripCheckDigits")) source["stripCheckDigits"] as Boolean else false,
        minimumTextLength = if (source.containsKey("minimumTextLength")) (source["minimumTextLength"] as Number).toInt() else 0,
        maximumTextLength = if (source.containsKey("maximumTextLength")) (source["maximumTextLength"] as Number).toInt() else 0,
        customerFormat = if (source.containsKey("customerFormat")) AustraliaPostCustomerFormat.fromJson(source["customerFormat"] as String) else AustraliaPostCustomerFormat.ALPHA_NUMERIC,
    )

    constructor(json: JSONObject) : this(json.toMap())

    override fun clone_2(): BarcodeFormatConfigurationBase = copy()

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("barcodesRegexFilter", barcodesRegexFilter)
        put("minimumSizeScore", minimumSizeScore)
        put("minimum1DBarcodesQuietZone", minimum1DBarcodesQuietZone)
        put("stripCheckDigits", stripCheckDigits)
        put("minimumTextLength", minimumTextLength)
        put("maximumTextLength", maximumTextLength)
        put("customerFormat", customerFormat.toJson())
    }

    companion object {
        @JvmStatic
        fun default(): BarcodeFormatAustraliaPostConfiguration = BarcodeFormatAustraliaPostConfiguration()
    }
}
