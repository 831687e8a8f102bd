package io.gallero.sdk.barcode

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

/**
 * Enables a list of formats with one set of settings. A format that also has its own configuration
 * in the same scanner configuration is read with that one's settings instead.
 */
@Parcelize
data class BarcodeFormatCommonConfiguration(
    /**
     * A regular expression the whole text must match; empty accepts every text.
     */
    var barcodesRegexFilter: String = "",
    /**
     * The smallest size a code may have, as its longest side over the image's longest side (0 to 1).
     */
    var minimumSizeScore: Double = 0.0,
    /**
     * The smallest quiet zone, in module widths, on either side of a 1D code.
     */
    var minimum1DBarcodesQuietZone: Int = 10,
    /**
     * Whether the check digit of UPC/EAN codes is left out of the text.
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
     * What is done with GS1 element strings.
     */
    var gs1Handling: Gs1Handling = Gs1Handling.KEEP_RAW,
    /**
     * Whether Code 39 is read in its extended (full ASCII) form, in which pairs such as "+A" stand
     * for characters outside its own set ("a").
     */
    var parseEACode: Boolean = false,
    /**
     * The formats enabled.
     */
    var formats: List<BarcodeFormat> = BarcodeFormat.entries.filter { it != BarcodeFormat.NONE },
) : BarcodeFormatConfigurationBase(), Parcelable {

    @IgnoredOnParcel
    override val _type: String = "BarcodeFormatCommonConfiguration"

    /**
     * A missing key falls back to the constructor's default; a key with a wrongly typed value
     * throws on the cast.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        barcodesRegexFilter = if (source.containsKey("barcodesRegexFilter")) source["barcodesRegexFilter"] as String else "",
        minimumSizeScore = if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0,
        minimum1DBarcodesQuietZone = if (source.containsKey("minimum1DBarcodesQuietZone")) (source["minimum1DBarcodesQuietZone"] as Number).toInt() else 10,
        stripCheckDigits = if (source.containsKey("stripCheckDigits")) source["stripCheckDigits"] as Boolean else false,
        minimumTextLength = if (source.containsKey("minimumTextLength")) (source["minimumTextLength"] as Number).toInt() else 0,
        maximumTextLength = if (source.containsKey("maximumTextLength")) (source["maximumTextLength"] as Number).toInt() else 0,
        gs1Handling = if (source.containsKey("gs1Handling")) Gs1Handling.fromJson(source["gs1Handling"] as String) else Gs1Handling.KEEP_RAW,
        parseEACode = if (source.containsKey("parseEACode")) source["parseEACode"] as Boolean else false,
        formats = if (source.containsKey("formats")) (source["formats"] as List<Any?>).map { BarcodeFormat.fromJson(it as String) }
        else BarcodeFormat.entries.filter { it != BarcodeFormat.NONE },
    )

    constructor(json: JSONObject) : this(json.toMap())

    override fun clone_2(): BarcodeFormatConfigurationBase = copy(formats = formats.toList())

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("barcodesRegexFilter", barcodesRegexFilter)
        put("minimumSizeScore", minimumSizeScore)
        put("minimum1DBarcodesQuietZone", minimum1DBarcodesQuietZone)
        put("stripCheckDigits", stripCheckDigits)
        put("minimumTextLength", minimumTextLength)
        put("maximumTextLength", maximumTextLength)
        put("gs1Handling", gs1Handling.toJson())
        put("parseEACode", parseEACode)
        put("formats", JSONArray(formats.map { it.toJson() }))
    }

    companion object {
        @JvmStatic
        fun default(): BarcodeFormatCommonConfiguration = BarcodeFormatCommonConfiguration()
    }
}
