package io.gallero.sdk.documentscanner

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.geometry.AspectRatio
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

/**
 * These parameters are related to the [documentScanner][DocumentScannerController]
 */
@Parcelize
data class DocumentScannerParameters(
        //! [acceptedAngleScore]: Minimal score for tilt of the document. Specify how straight the document should be on the photo.
        //! Lower values allow to detect more tilted documents. The value is in percentage between 0 and 100.
        //! Recommended default is 75.
        var acceptedAngleScore: Int = 75,

        //! [acceptedSizeScore] : Minimal score for document size. Lower values allow to detect documents even if they are small in relation to the entire photo.
        //! The value is in percentage between 0 and 100. Default value is 80.
        var acceptedSizeScore: Int = 80,

        /** [acceptedBrightnessThreshold] : Brightness threshold is defined as
        difference between brightness of the document and brightness of its background:
        if value is less than the threshold brightness is accepted.
        The default value is 0%.
         **/
        var acceptedBrightnessThreshold: Int = 0,

        //! [acceptedAspectRatioScore]: Aspect Ratio constraint
        var acceptedAspectRatioScore: Int = 85,

        //! [aspectRatios]: Aspect Ratios to recognize
        var aspectRatios: List<AspectRatio> = listOf(),

        //! [ignoreOrientationMismatch]: Ignore device/view orientation mismatches.
        var ignoreOrientationMismatch: Boolean = false

) : Parcelable {

    companion object {
        /**
         * JvmStatic lets Java callers write DocumentScannerParameters.default() without going
         * through Companion.
         */
        @JvmStatic
        fun default(): DocumentScannerParameters = DocumentScannerParameters()
    }

    /**
     * A missing key falls back to the same default as the primary constructor. A present key must
     * hold a Number, or a Boolean for ignoreOrientationMismatch, otherwise the cast throws,
     * including for a null value. toInt truncates, so 75.9 becomes 75.
     */
    constructor(source: Map<String, Any?>) : this(
            acceptedAngleScore = if (source.containsKey("acceptedAngleScore")) (source["acceptedAngleScore"] as Number).toInt() else 75,
            acceptedSizeScore = if (source.containsKey("acceptedSizeScore")) (source["acceptedSizeScore"] as Number).toInt() else 80,
            acceptedBrightnessThreshold = if (source.containsKey("acceptedBrightnessThreshold")) (source["acceptedBrightnessThreshold"] as Number).toInt() else 0,
            acceptedAspectRatioScore = if (source.containsKey("acceptedAspectRatioScore")) (source["acceptedAspectRatioScore"] as Number).toInt() else 85,
            aspectRatios = if (source.containsKey("aspectRatios")) (source["aspectRatios"] as List<Any?>).map { AspectRatio(it as Map<String, Any?>) }.toList() else listOf(),
            ignoreOrientationMismatch = if (source.containsKey("ignoreOrientationMismatch")) source["ignoreOrientationMismatch"] as Boolean else false
    )

    constructor(json: JSONObject) : this(
            source = json.toMap(),
    )

    /**
     * Each aspect ratio is cloned into a new list, so the copy never shares this list the way data
     * class copy() would.
     */
    fun clone(): DocumentScannerParameters {
        return DocumentScannerParameters(
                acceptedAngleScore = acceptedAngleScore,
                acceptedSizeScore = acceptedSizeScore,
                acceptedBrightnessThreshold = acceptedBrightnessThreshold,
                acceptedAspectRatioScore = acceptedAspectRatioScore,
                aspectRatios = aspectRatios.map { it.clone() },
                ignoreOrientationMismatch = ignoreOrientationMismatch
        )
    }

    /**
     * The keys match those the map constructor reads, so the scalar fields survive a round trip
     * through JSONObject. config only affects the aspect ratio entries.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("acceptedAngleScore", acceptedAngleScore)
        put("acceptedSizeScore", acceptedSizeScore)
        put("acceptedBrightnessThreshold", acceptedBrightnessThreshold)
        put("acceptedAspectRatioScore", acceptedAspectRatioScore)
        put("aspectRatios", JSONArray().apply { aspectRatios.forEach { put(it.toJson(config)) } })
        put("ignoreOrientationMismatch", ignoreOrientationMismatch)
    }
}
