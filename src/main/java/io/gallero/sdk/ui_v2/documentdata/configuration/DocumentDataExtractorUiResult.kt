package io.gallero.sdk.ui_v2.documentdata.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.documentdata.DocumentDataExtractionStatus
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.image.ImageRef
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * What the document data extractor screen returns: how the extraction went, the document's
 * fields and the document cropped from the picture.
 */
@Parcelize
data class DocumentDataExtractorUiResult(
    val documentExtractionStatus: DocumentDataExtractionStatus,
    val document: GenericDocument?,
    val croppedImage: ImageRef?,
) : Parcelable {

    /** The JSON the host receives, keyed by the field names; absent parts are null. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("documentExtractionStatus", documentExtractionStatus.toJson())
        put("document", document?.toJson(config) ?: JSONObject.NULL)
        // When serializeImages is false, the key is absent rather than null.
        if (config.serializeImages) {
            put("croppedImage", croppedImage?.toJson(config.imageSerializationMode) ?: JSONObject.NULL)
        }
    }
}
