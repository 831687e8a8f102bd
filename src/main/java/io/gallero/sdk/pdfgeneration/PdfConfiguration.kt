package io.gallero.sdk.pdfgeneration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.imageprocessing.ParametricFilter
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The configuration of the PDF rendering process, i.e. the [PdfGenerator].
 *
 * @property attributes The metadata attributes to embed into the generated PDF document.
 * @property pageSize The target size of the PDF pages.
 * @property pageDirection The target direction of the PDF pages.
 * @property pageFit Configuration of the page-filling behavior with the document images.
 * @property dpi The dpi resolution to use for the PDF pages.
 * @property jpegQuality The quality for embedded JPEG images.
 * @property resamplingMethod Algorithm to use for resampling the images.
 * @property binarizationFilter Filter to binarize the image data for an embedded PDF document.
 */
@Parcelize
data class PdfConfiguration(
    var attributes: PdfAttributes = PdfAttributes(),
    var pageSize: PageSize = PageSize.A4,
    var pageDirection: PageDirection = PageDirection.PORTRAIT,
    var pageFit: PageFit = PageFit.FIT_IN,
    var dpi: Int = 72,
    var jpegQuality: Int = 80,
    var resamplingMethod: ResamplingMethod = ResamplingMethod.NONE,
    var binarizationFilter: ParametricFilter? = null
) : Parcelable {

    /**
     * Builds from a parsed map. A missing key falls back to the same default as the primary
     * constructor, while a present value of the wrong type makes its cast throw. Numbers go
     * through toInt(), so a dpi of 72.9 becomes 72.
     */
    internal constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("attributes")) {
            PdfAttributes(source["attributes"] as Map<String, Any?>)
        } else {
            PdfAttributes()
        },
        if (source.containsKey("pageSize")) {
            PageSize.fromJson(source["pageSize"] as String)
        } else {
            PageSize.A4
        },
        if (source.containsKey("pageDirection")) {
            PageDirection.fromJson(source["pageDirection"] as String)
        } else {
            PageDirection.PORTRAIT
        },
        if (source.containsKey("pageFit")) {
            PageFit.fromJson(source["pageFit"] as String)
        } else {
            PageFit.FIT_IN
        },
        if (source.containsKey("dpi")) {
            (source["dpi"] as Number).toInt()
        } else {
            72
        },
        if (source.containsKey("jpegQuality")) {
            (source["jpegQuality"] as Number).toInt()
        } else {
            80
        },
        if (source.containsKey("resamplingMethod")) {
            ResamplingMethod.fromJson(source["resamplingMethod"] as String)
        } else {
            ResamplingMethod.NONE
        },
        // A JSON null marks an absent filter
        if (source.containsKey("binarizationFilter") && source["binarizationFilter"] != JSONObject.NULL) {
            ParametricFilter(source["binarizationFilter"] as Map<String, Any?>)
        } else {
            null
        }
    )

    /**
     * Delegates to the map constructor, so the same defaults and casts apply.
     */
    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("attributes", attributes.toJson(config))
        json.put("pageSize", pageSize.toJson())
        json.put("pageDirection", pageDirection.toJson())
        json.put("pageFit", pageFit.toJson())
        json.put("dpi", dpi)
        json.put("jpegQuality", jpegQuality)
        json.put("resamplingMethod", resamplingMethod.toJson())
        // JSONObject.put with a null value removes the key, so JSONObject.NULL is written to keep
        // the key present. The map constructor reads it back as a null filter.
        json.put("binarizationFilter", binarizationFilter?.toJson(config) ?: JSONObject.NULL)

        return json
    }

    /**
     * Nested objects are copied through their own clone(). The enums and Ints are immutable and
     * are shared as they are.
     */
    fun clone(): PdfConfiguration = PdfConfiguration(
        attributes.clone(),
        pageSize,
        pageDirection,
        pageFit,
        dpi,
        jpegQuality,
        resamplingMethod,
        binarizationFilter?.clone_2()
    )

    companion object {
        /**
         * Returns an instance of the PDF configuration with reasonable default values.
         */
        @JvmStatic
        fun default(): PdfConfiguration = PdfConfiguration()
    }
}
