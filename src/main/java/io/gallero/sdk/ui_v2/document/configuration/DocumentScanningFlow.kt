package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.Palette
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

/**
 * The configuration of the document scanner flow (camera, acknowledgement, review, reorder and
 * cropping screens), handed to [io.gallero.sdk.ui_v2.document.DocumentScannerActivity].
 *
 * [documentUuid] names a stored document to add pages to; null scans into a new draft document,
 * whose pages from an earlier session are dropped when [cleanScanningSession] is true.
 * [showReviewScreenOnStart] opens the review screen first when the document already has pages;
 * [keepScreenOn] keeps the display awake on the camera screen.
 */
@Parcelize
data class DocumentScanningFlow(
    var documentUuid: String? = null,
    var cleanScanningSession: Boolean = true,
    var showReviewScreenOnStart: Boolean = false,
    var keepScreenOn: Boolean = true,
    var palette: Palette = Palette(),
    var localization: DocumentScannerTextLocalization = DocumentScannerTextLocalization(),
    var appearance: DocumentFlowAppearanceConfiguration = DocumentFlowAppearanceConfiguration(),
    var outputSettings: DocumentScannerOutputSettings = DocumentScannerOutputSettings(),
    var screens: DocumentScannerScreens = DocumentScannerScreens(),
) : Parcelable {

    /**
     * An absent key falls back to the default above; a present key must hold a value of the
     * expected type, else the cast throws. A null "documentUuid" means a new document.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        documentUuid = source["documentUuid"] as String?,
        cleanScanningSession = if (source.containsKey("cleanScanningSession")) source["cleanScanningSession"] as Boolean else true,
        showReviewScreenOnStart = if (source.containsKey("showReviewScreenOnStart")) source["showReviewScreenOnStart"] as Boolean else false,
        keepScreenOn = if (source.containsKey("keepScreenOn")) source["keepScreenOn"] as Boolean else true,
        palette = if (source.containsKey("palette")) Palette(source["palette"] as Map<String, Any?>) else Palette(),
        localization = if (source.containsKey("localization")) DocumentScannerTextLocalization(source["localization"] as Map<String, Any?>) else DocumentScannerTextLocalization(),
        appearance = if (source.containsKey("appearance")) DocumentFlowAppearanceConfiguration(source["appearance"] as Map<String, Any?>) else DocumentFlowAppearanceConfiguration(),
        outputSettings = if (source.containsKey("outputSettings")) DocumentScannerOutputSettings(source["outputSettings"] as Map<String, Any?>) else DocumentScannerOutputSettings(),
        screens = if (source.containsKey("screens")) DocumentScannerScreens(source["screens"] as Map<String, Any?>) else DocumentScannerScreens(),
    )

    /** Parses the JSON a caller (e.g. the plugin's startDocumentScanner) sends. */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("documentUuid", documentUuid ?: JSONObject.NULL)
        put("cleanScanningSession", cleanScanningSession)
        put("showReviewScreenOnStart", showReviewScreenOnStart)
        put("keepScreenOn", keepScreenOn)
        put("palette", palette.toJson(config))
        put("localization", localization.toJson(config))
        put("appearance", appearance.toJson(config))
        put("outputSettings", outputSettings.toJson(config))
        put("screens", screens.toJson(config))
    }

    /** A deep copy: nested configurations are copied too. */
    fun clone(): DocumentScanningFlow = DocumentScanningFlow(
        documentUuid = documentUuid,
        cleanScanningSession = cleanScanningSession,
        showReviewScreenOnStart = showReviewScreenOnStart,
        keepScreenOn = keepScreenOn,
        palette = palette.clone(),
        localization = localization.clone(),
        appearance = appearance.clone(),
        outputSettings = outputSettings.clone(),
        screens = screens.clone(),
    )

    companion object {
        @JvmStatic
        fun default() = DocumentScanningFlow()
    }
}
