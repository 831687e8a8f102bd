/*
 * Sealed base for the two view-finder configuration kinds. Its companion rebuilds the right
 * subclass from a map by its "_type" entry, and also hands out default instances of each kind.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.geometry.AspectRatio
import org.json.JSONObject

@kotlinx.parcelize.Parcelize
sealed class BaseViewFinderConfiguration: Parcelable{

    /**
     * Discriminator string that invoke matches against the two subclass names.
     */
    abstract val _type: String
    abstract var style: FinderStyle
    abstract var overlayColor: GalleroColor
    abstract var minimumInsets: EdgeInsets
    abstract var preferredHeight: Double
    abstract var aspectRatio: AspectRatio

    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    abstract fun clone(): BaseViewFinderConfiguration

    companion object {
        /**
         * A missing "_type" key reads as null and, like any unlisted name, throws
         * IllegalArgumentException.
         */
        @JvmStatic
        fun invoke(source: Map<String, Any?>): BaseViewFinderConfiguration = when (source["_type"]) {
            "ViewFinderConfiguration" -> ViewFinderConfiguration(source)
            "PermanentViewFinderConfiguration" -> PermanentViewFinderConfiguration(source)
            else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
        }

        @JvmStatic
        fun viewFinderConfiguration() = ViewFinderConfiguration()

        @JvmStatic
        fun permanentViewFinderConfiguration() = PermanentViewFinderConfiguration()
    }


}
