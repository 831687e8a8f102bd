package io.gallero.sdk.documentscanner

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.image.ImageRef
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The result of the [document scanner][DocumentScannerController]
 *
 * * This is an [AutoCloseable] object holding a reference [croppedImage] and needs to be closed with [close] when it is no longer needed,
 * * or used with the keyword `use` like in:
 *
 * ```kotlin
 * return scanningResult.use {
 *     // Use the scanning result here
 *     // It will be automatically closed at the end of the block
 *     yourProcessingTask(it)
 * }
 * ```
 *
 * * Access [croppedImage] inside your `use {...}` block, since the image is closed once the block ends.
 */
@Parcelize
data class DocumentScanningResult(
        /**
         * The result of the document detection
         */
        val detectionResult: DocumentDetectionResult,

        /**
         * The cropped image ([ImageRef]) of the document, if any.
         *
         * It is closed together with this result.
         */
        val croppedImage: ImageRef? = null
) : AutoCloseable, Parcelable {

    /**
     * detectionResult is required: getValue throws if the key is missing. croppedImage becomes
     * null when absent or JSONObject.NULL.
     */
    constructor(source: Map<String, Any?>) : this(
            detectionResult = source.getValue("detectionResult").let { it as Map<String, Any?> }.let { DocumentDetectionResult(it) },
            croppedImage =
            if (!source.containsKey("croppedImage") || source["croppedImage"] == JSONObject.NULL) null
            else source["croppedImage"].let { it as Map<String, Any?> }.let { ImageRef.fromJson(it) }
    )

    constructor(json: JSONObject) : this(
            source = json.toMap(),
    )

    /**
     * Left out of the parcel and the constructor, so an unparceled copy starts open, and equals
     * ignores this flag.
     */
    @IgnoredOnParcel
    private var _closed: Boolean = false

    fun clone(): DocumentScanningResult {
        // The copy gets a new ImageRef built from the same uniqueId instead of sharing this
        // instance, so it needs its own close.
        return DocumentScanningResult(
                detectionResult = detectionResult.clone(),
                croppedImage = croppedImage?.let { ImageRef(it.uniqueId, true) },
        )
    }

    /**
     * Closes the cropped image reference of this result
     */
    override fun close() {
        // Makes close idempotent: the image is closed at most once.
        if (_closed) return
        croppedImage?.close()
        _closed = true
    }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("detectionResult", detectionResult.toJson(config))
        // When images are not serialized the key is omitted, and the map constructor reads that
        // back as null.
        if (config.serializeImages) {
            put("croppedImage", croppedImage?.toJson(config.imageSerializationMode) ?: JSONObject.NULL)
        }
    }
}
