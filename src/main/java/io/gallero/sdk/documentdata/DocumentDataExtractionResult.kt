/*
 * Bundles the outcome of one document data extraction: a status, the parsed document if any, the
 * detection result and an optional cropped image. The result owns the document and the image and
 * releases them in close. It can be copied with clone, written with toJson, and rebuilt from a map
 * or JSONObject by the secondary constructors, which read the keys toJson writes.
 */
package io.gallero.sdk.documentdata

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.image.ImageRef
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class DocumentDataExtractionResult(
    val status: DocumentDataExtractionStatus,
    val document: GenericDocument?,
    val documentDetectionResult: DocumentDetectionResult,
    val croppedImage: ImageRef? = null
) : AutoCloseable, Parcelable {

    /**
     * Marked as ignored on parcel, so an instance recreated from a Parcel starts unclosed; the
     * flag makes close release resources at most once per instance.
     */
    @IgnoredOnParcel
    private var _closed: Boolean = false

    /**
     * The document and detection result are cloned, and the image gets a new ImageRef with the
     * same uniqueId; the status value is reused as is.
     */
    fun clone(): DocumentDataExtractionResult {
        return DocumentDataExtractionResult(
            status,
            document?.clone(),
            documentDetectionResult.clone(),
            croppedImage?.let { ImageRef(it.uniqueId, true) }
        )
    }

    override fun close() {
        if (_closed) return
        document?.close()
        croppedImage?.close()
        _closed = true
    }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()

        json.put("status", status.toJson())
        json.put("document", document?.toJson(config) ?: JSONObject.NULL)
        json.put("documentDetectionResult", documentDetectionResult.toJson(config))

        // The croppedImage key is written only when images are serialized, which is why the map
        // constructor treats it as optional.
        if (config.serializeImages) {
            json.put("croppedImage", this.croppedImage?.toJson(config.imageSerializationMode) ?: JSONObject.NULL)
        }

        return json
    }

    /**
     * getValue throws if status, document or documentDetectionResult is missing, and a document
     * equal to JSONObject.NULL becomes null.
     */
    constructor(
        source: Map<String, Any?>
    ) : this(
        status = DocumentDataExtractionStatus.fromJson(source.getValue("status") as String),
        document = if (source.getValue("document") != JSONObject.NULL)
            GenericDocument(source.getValue("document") as Map<String, Any?>)
        else null,
        documentDetectionResult = DocumentDetectionResult(source.getValue("documentDetectionResult") as Map<String, Any?>),
        croppedImage = if (source.containsKey("croppedImage") && source["croppedImage"] != JSONObject.NULL)
            ImageRef.fromJson(source["croppedImage"] as Map<String, Any?>)
        else null
    )

    constructor(
        json: JSONObject
    ) : this(
        source = json.toMap()
    )

}
