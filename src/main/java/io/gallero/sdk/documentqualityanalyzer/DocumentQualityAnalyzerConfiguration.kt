package io.gallero.sdk.documentqualityanalyzer

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Configuration of the [DocumentQualityAnalyzer].
 *
 * @property imageMaxLongSidePx larger images are scaled down to this longer side before they are
 * analyzed, which bounds the time an analysis takes; 0 analyzes them at full size.
 * @property autoRotateImages when true, the analyzer also finds which way up the text stands and
 * reports it as the result's orientation (0, 90, 180 or -90 degrees to turn the image by), so
 * the screens can rotate snapped pages upright.
 */
@Parcelize
data class DocumentQualityAnalyzerConfiguration(
    var imageMaxLongSidePx: Int = 2000,
    var autoRotateImages: Boolean = false,
) : Parcelable {

    /** A missing key falls back to the primary constructor's default. */
    constructor(source: Map<String, Any?>) : this(
        imageMaxLongSidePx = if (source.containsKey("imageMaxLongSidePx")) (source["imageMaxLongSidePx"] as Number).toInt() else 2000,
        autoRotateImages = if (source.containsKey("autoRotateImages")) source["autoRotateImages"] as Boolean else false,
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun clone(): DocumentQualityAnalyzerConfiguration = copy()

    /** Uses the keys the map constructor reads. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("imageMaxLongSidePx", imageMaxLongSidePx)
        put("autoRotateImages", autoRotateImages)
    }

    companion object {
        @JvmStatic
        fun default(): DocumentQualityAnalyzerConfiguration = DocumentQualityAnalyzerConfiguration()
    }
}
