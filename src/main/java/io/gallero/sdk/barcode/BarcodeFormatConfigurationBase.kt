package io.gallero.sdk.barcode

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Base of the per-format settings a [BarcodeScannerConfiguration] holds in its
 * `barcodeFormatConfigurations`. Each concrete configuration enables some formats and tunes how
 * they are read; [_type] names the concrete class and is its discriminator in JSON.
 */
abstract class BarcodeFormatConfigurationBase : Parcelable {

    /**
     * The concrete class's simple name, written as "_type" by [toJson].
     */
    abstract val _type: String

    /**
     * A copy of the same concrete type, so editing the copy leaves this configuration alone.
     */
    abstract fun clone_2(): BarcodeFormatConfigurationBase

    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    companion object {
        /**
         * Rebuilds the concrete configuration that "_type" names; an unknown or missing "_type"
         * throws, since the settings could not be told apart otherwise.
         */
        @JvmStatic
        fun fromJson(source: Map<String, Any?>): BarcodeFormatConfigurationBase =
            when (val type = source["_type"]) {
                "BarcodeFormatCommonConfiguration" -> BarcodeFormatCommonConfiguration(source)
                "BarcodeFormatUpcEanConfiguration" -> BarcodeFormatUpcEanConfiguration(source)
                "BarcodeFormatCode11Configuration" -> BarcodeFormatCode11Configuration(source)
                "BarcodeFormatCode2Of5Configuration" -> BarcodeFormatCode2Of5Configuration(source)
                "BarcodeFormatCode93Configuration" -> BarcodeFormatCode93Configuration(source)
                "BarcodeFormatMsiPlesseyConfiguration" -> BarcodeFormatMsiPlesseyConfiguration(source)
                "BarcodeFormatAustraliaPostConfiguration" -> BarcodeFormatAustraliaPostConfiguration(source)
                else -> throw IllegalArgumentException("Unknown barcode format configuration type: $type")
            }
    }
}
