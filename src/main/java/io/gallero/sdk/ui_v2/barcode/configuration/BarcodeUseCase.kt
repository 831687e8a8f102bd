package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Sealed, so the subclasses must all be declared in this package. A new subclass also needs a
 * branch in invoke, or maps carrying its name throw.
 */
sealed class BarcodeUseCase : Parcelable {
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    /** Concrete subclass type name */
    abstract val _type: String

    /**
     * Deserializes a map into a [BarcodeUseCase] object.
     *
     * This function uses the `_type` entry to determine the concrete implementation to instantiate.
     * It supports the following types:
     *
     * - [SingleScanningMode]
     * - [MultipleScanningMode]
     * - [FindAndPickScanningMode]
     *
     * @param source The map to deserialize.
     * @return the deserialized [BarcodeUseCase] object.
     */
    companion object {
        /**
         * Dispatches on the "_type" string. A missing or unrecognised value throws
         * IllegalArgumentException, with the message showing null for a missing key.
         */
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): BarcodeUseCase =
            when (source["_type"]) {
                "SingleScanningMode" -> SingleScanningMode(source)
                "MultipleScanningMode" -> MultipleScanningMode(source)
                "FindAndPickScanningMode" -> FindAndPickScanningMode(source)
                else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
            }
        /**
         * These factories return instances built with default arguments and give Java callers
         * static access.
         */
        @JvmStatic
        fun singleScanningMode(): SingleScanningMode {
            return SingleScanningMode()
        }
        @JvmStatic
        fun multipleScanningMode(): MultipleScanningMode {
            return MultipleScanningMode()
        }
        @JvmStatic
        fun findAndPickScanningMode(): FindAndPickScanningMode {
            return FindAndPickScanningMode()
        }
    }

    abstract fun clone(): BarcodeUseCase
}
