package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.Palette
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

/**
 * The configuration of the stand-alone cropping screen, handed to
 * [io.gallero.sdk.ui_v2.document.CroppingActivity]: the page [pageUuid] of the stored document
 * [documentUuid] is cropped, and [documentAnalysisMode] says whether its filtered image is shown.
 */
@Parcelize
data class CroppingConfiguration(
    var documentUuid: String,
    var pageUuid: String,
    var documentAnalysisMode: DocumentAnalysisMode = DocumentAnalysisMode.UNFILTERED_DOCUMENT,
    var palette: Palette = Palette(),
    var localization: DocumentScannerTextLocalization = DocumentScannerTextLocalization(),
    var appearance: DocumentFlowAppearanceConfiguration = DocumentFlowAppearanceConfiguration(),
    var cropping: CroppingScreenConfiguration = CroppingScreenConfiguration(),
) : Parcelable {

    /**
     * "documentUuid" and "pageUuid" are required; other absent keys fall back to the defaults
     * above.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        documentUuid = source["documentUuid"] as String,
        pageUuid = source["pageUuid"] as String,
        documentAnalysisMode = if (source.containsKey("documentAnalysisMode")) DocumentAnalysisMode.fromJson(source["documentAnalysisMode"] as String) else DocumentAnalysisMode.UNFILTERED_DOCUMENT,
        palette = if (source.containsKey("palette")) Palette(source["palette"] as Map<String, Any?>) else Palette(),
        localization = if (source.containsKey("localization")) DocumentScannerTextLocalization(source["localization"] as Map<String, Any?>) else DocumentScannerTextLocalization(),
        appearance = if (source.containsKey("appearance")) DocumentFlowAppearanceConfiguration(source["appearance"] as Map<String, Any?>) else DocumentFlowAppearanceConfiguration(),
        cropping = if (source.containsKey("cropping")) CroppingScreenConfiguration(source["cropping"] as Map<String, Any?>) else CroppingScreenConfiguration(),
    )

    /** Parses the JSON a caller (e.g. the plugin's startCroppingScreen) sends. */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("documentUuid", documentUuid)
        put("pageUuid", pageUuid)
        put("documentAnalysisMode", documentAnalysisMode.toJson())
        put("palette", palette.toJson(config))
        put("localization", localization.toJson(config))
        put("appearance", appearance.toJson(config))
        put("cropping", cropping.toJson(config))
    }

    /** A deep copy: nested configurations are copied too. */
    fun clone(): CroppingConfiguration = CroppingConfiguration(
        documentUuid = documentUuid,
        pageUuid = pageUuid,
        documentAnalysisMode = documentAnalysisMode,
        palette = palette.clone(),
        localization = localization.clone(),
        appearance = appearance.clone(),
        cropping = cropping.clone(),
    )
}
