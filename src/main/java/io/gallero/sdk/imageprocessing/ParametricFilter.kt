/*
 * Defines a sealed, parcelable family of image filters that can be built from a key-value map. The
 * companion's invoke reads the map's "_type" entry to choose one of eight subclasses, while the
 * named factory methods create instances with no arguments.
 */
package io.gallero.sdk.imageprocessing

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

sealed class ParametricFilter : Parcelable {

    companion object {
        /**
         * Passes the whole map to the chosen subclass's constructor; a missing, null or unknown
         * "_type" throws IllegalArgumentException naming the value.
         */
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): ParametricFilter = when (source["_type"]) {
            "LegacyFilter" -> LegacyFilter(source)
            "GalleroBinarizationFilter" -> GalleroBinarizationFilter(source)
            "CustomBinarizationFilter" -> CustomBinarizationFilter(source)
            "ColorDocumentFilter" -> ColorDocumentFilter(source)
            "BrightnessFilter" -> BrightnessFilter(source)
            "ContrastFilter" -> ContrastFilter(source)
            "GrayscaleFilter" -> GrayscaleFilter(source)
            "WhiteBlackPointFilter" -> WhiteBlackPointFilter(source)
            else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
        }

        @JvmStatic
        fun galleroBinarizationFilter() = GalleroBinarizationFilter()

        @JvmStatic
        fun customBinarizationFilter() = CustomBinarizationFilter()

        @JvmStatic
        fun colorDocumentFilter() = ColorDocumentFilter()

        @JvmStatic
        fun brightnessFilter() = BrightnessFilter()

        @JvmStatic
        fun contrastFilter() = ContrastFilter()

        @JvmStatic
        fun grayscaleFilter() = GrayscaleFilter()

        @JvmStatic
        fun whiteBlackPointFilter() = WhiteBlackPointFilter()

        @JvmStatic
        fun legacyFilter() = LegacyFilter()
    }

    abstract val _type: String

    /**
     * When called without an argument, it uses ToJsonConfiguration.default().
     */
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    abstract fun clone_2(): ParametricFilter
}
