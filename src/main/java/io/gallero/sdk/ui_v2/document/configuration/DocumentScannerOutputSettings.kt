package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.imageprocessing.ParametricFilter
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * What the document flow produces: the most pages it takes ([pagesScanLimit], 0 for no limit), the
 * longest side a stored document image may have ([documentImageSizeLimit], 0 for none), the filter
 * applied to each new page ([defaultFilter], none when null) and which image the screens analyse.
 */
@Parcelize
data class DocumentScannerOutputSettings(
    var pagesScanLimit: Int = 0,
    var documentImageSizeLimit: Int = 0,
    var defaultFilter: ParametricFilter? = null,
    var documentAnalysisMode: DocumentAnalysisMode = DocumentAnalysisMode.UNFILTERED_DOCUMENT,
) : Parcelable {

    /**
     * An absent key falls back to the default above; a present key must hold a value of the
     * expected type, else the cast throws. A null "defaultFilter" means no filter.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        pagesScanLimit = if (source.containsKey("pagesScanLimit")) (source["pagesScanLimit"] as Number).toInt() else 0,
        documentImageSizeLimit = if (source.containsKey("documentImageSizeLimit")) (source["documentImageSizeLimit"] as Number).toInt() else 0,
        defaultFilter = (source["defaultFilter"] as Map<String, Any?>?)?.let { ParametricFilter(it) },
        documentAnalysisMode = if (source.containsKey("documentAnalysisMode")) DocumentAnalysisMode.fromJson(source["documentAnalysisMode"] as String) else DocumentAnalysisMode.UNFILTERED_DOCUMENT,
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("pagesScanLimit", pagesScanLimit)
        put("documentImageSizeLimit", documentImageSizeLimit)
        put("defaultFilter", defaultFilter?.toJson(config) ?: JSONObject.NULL)
        put("documentAnalysisMode", documentAnalysisMode.toJson())
    }

    /** A deep copy: the filter is copied too. */
    fun clone(): DocumentScannerOutputSettings = DocumentScannerOutputSettings(
        pagesScanLimit = pagesScanLimit,
        documentImageSizeLimit = documentImageSizeLimit,
        defaultFilter = defaultFilter?.clone_2(),
        documentAnalysisMode = documentAnalysisMode,
    )

    companion object {
        @JvmStatic
        fun default() = DocumentScannerOutputSettings()
    }
}
