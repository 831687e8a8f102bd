package io.gallero.sdk.barcode

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Enables the 2-of-5 symbologies (Code 25, IATA 2 of 5, Industrial 2 of 5) and sets how they are
 * read; each is enabled by its own flag.
 */
@Parcelize
data class BarcodeFormatCode2Of5Configuration(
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
     * Whether Code 25 is read.
     */
    var code25Enabled: Boolean = true,
    /**
     * Whether IATA 2 of 5 is read.
     */
    var iata2Of5Enabled: Boolean = true,
    /**
     * Whether Industrial 2 of 5 is read.
     */
    var industrial2Of5Enabled: Boolean = true,
    /**
     * Whether a code's check digit must be right for it to be reported.
     */
    var validateChecksums: Boolean = false,
) : BarcodeFormatConfigurationBase(), Parcelable {

    @IgnoredOnParcel
    override val _type: String = "BarcodeFormatCode2Of5Configuration"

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
        code25Enabled = if (source.containsKey("code25Enabled")) source["code25Enabled"] as Boolean else true,
        iata2Of5Enabled = if (source.containsKey("iata2Of5Enabled")) source["iata2Of5Enabled"] as Boolean else true,
        industrial2Of5Enabled = if (source.containsKey("industrial2Of5Enabled")) source["industrial2Of5Enabled"] as Boolean else true,
        validateChecksums = if (source.containsKey("validateChecksums")) source["validateChecksums"] as Boolean else false,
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
        put("code25Enabled", code25Enabled)
        put("iata2Of5Enabled", iata2Of5Enabled)
        put("industrial2Of5Enabled", industrial2Of5Enabled)
        put("validateChecksums", validateChecksums)
    }

    companion object {
        @JvmStatic
        fun default(): BarcodeFormatCode2Of5Configuration = BarcodeFormatCode2Of5Configuration()
    }
}
