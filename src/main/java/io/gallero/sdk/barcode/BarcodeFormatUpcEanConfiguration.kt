package io.gallero.sdk.barcode

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Enables UPC-A, UPC-E, EAN-13 and EAN-8, each by its own flag, and sets which add-ons
 * (extensions) a code must carry. The other settings of these formats come from the common
 * configuration.
 */
@Parcelize
data class BarcodeFormatUpcEanConfiguration(
    /**
     * Whether UPC-A is read.
     */
    var upcA: Boolean = true,
    /**
     * Whether UPC-E is read.
     */
    var upcE: Boolean = true,
    /**
     * Whether EAN-13 is read.
     */
    var ean13: Boolean = true,
    /**
     * Whether EAN-8 is read.
     */
    var ean8: Boolean = true,
    /**
     * Which codes are reported by their 2- or 5-digit extension.
     */
    var extensions: UpcEanExtensionBehavior = UpcEanExtensionBehavior.ALLOW_ANY,
) : BarcodeFormatConfigurationBase(), Parcelable {

    @IgnoredOnParcel
    override val _type: String = "BarcodeFormatUpcEanConfiguration"

    /**
     * A missing key falls back to the constructor's default; a key with a wrongly typed value
     * throws on the cast.
     */
    constructor(source: Map<String, Any?>) : this(
        upcA = if (source.containsKey("upcA")) source["upcA"] as Boolean else true,
        upcE = if (source.containsKey("upcE")) source["upcE"] as Boolean else true,
        ean13 = if (source.containsKey("ean13")) source["ean13"] as Boolean else true,
        ean8 = if (source.containsKey("ean8")) source["ean8"] as Boolean else true,
        extensions = if (source.containsKey("extensions")) UpcEanExtensionBehavior.fromJson(source["extensions"] as String) else UpcEanExtensionBehavior.ALLOW_ANY,
    )

    constructor(json: JSONObject) : this(json.toMap())

    override fun clone_2(): BarcodeFormatConfigurationBase = copy()

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("upcA", upcA)
        put("upcE", upcE)
        put("ean13", ean13)
        put("ean8", ean8)
        put("extensions", extensions.toJson())
    }

    companion object {
        @JvmStatic
        fun default(): BarcodeFormatUpcEanConfiguration = BarcodeFormatUpcEanConfiguration()
    }
}
