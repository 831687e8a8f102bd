package io.gallero.sdk.barcode

import android.graphics.Point
import android.os.Parcelable
import android.util.Base64
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.image.ImageRef
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

/**
 * One barcode the scanner found in an image.
 *
 * Closing it releases the images it holds (its own cut-out and those of its document).
 */
@Parcelize
data class BarcodeItem(
    /**
     * The decoded text.
     */
    val text: String,
    /**
     * The symbology the code was read as.
     */
    val format: BarcodeFormat,
    /**
     * The bytes the symbol encodes, before they were read as text.
     */
    val rawBytes: ByteArray,
    /**
     * The 2- or 5-digit add-on printed beside a UPC/EAN code; empty when there is none.
     */
    val upcEanExtension: String = "",
    /**
     * The code's corners in the scanned image's pixels, clockwise from top-left.
     */
    val quad: List<Point> = emptyList(),
    /**
     * The code cut out of the scanned image, when the configuration asked for it.
     */
    val sourceImage: ImageRef? = null,
    /**
     * The document the text holds, when it is one of the configuration's extracted document formats.
     */
    val extractedDocument: GenericDocument? = null,
    /**
     * The code's identity across the frames one scanner reads: the same code seen again keeps its
     * index until the scanner's accumulation cache is cleared.
     */
    val globalIndex: Int = 0,
) : AutoCloseable, Parcelable {

    /**
     * The corners of the whole symbol, for a 1D code its full bar height rather than the row it was
     * read on: [quad], which the scanner already grows out to the symbol's quiet zone.
     */
    val extendedQuad: List<Point> get() = quad

    /**
     * "text", "format" and "rawBytes" (Base64) are required; the other keys fall back to the
     * constructor's defaults, and JSONObject.NULL reads as no image or document.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        text = source.getValue("text") as String,
        format = BarcodeFormat.fromJson(source.getValue("format") as String),
        rawBytes = Base64.decode(source.getValue("rawBytes") as String, Base64.NO_WRAP),
        upcEanExtension = if (source.containsKey("upcEanExtension")) source["upcEanExtension"] as String else "",
        quad = if (source.containsKey("quad")) (source["quad"] as List<Map<String, Any?>>).map {
            Point((it.getValue("x") as Number).toInt(), (it.getValue("y") as Number).toInt())
        } else emptyList(),
        sourceImage = source["sourceImage"]?.takeIf { it != JSONObject.NULL }
            ?.let { ImageRef.fromJson(it as Map<String, Any>) },
        extractedDocument = source["extractedDocument"]?.takeIf { it != JSONObject.NULL }
            ?.let { GenericDocument(it as Map<String, Any?>) },
        globalIndex = if (source.containsKey("globalIndex")) (source["globalIndex"] as Number).toInt() else 0,
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("text", text)
        put("format", format.toJson())
        put("rawBytes", Base64.encodeToString(rawBytes, Base64.NO_WRAP))
        put("upcEanExtension", upcEanExtension)
        put("quad", JSONArray(quad.map { JSONObject().put("x", it.x).put("y", it.y) }))
        // Like the documents, the image is left out when images are not serialized.
        if (config.serializeImages) {
            put("sourceImage", sourceImage?.toJson(config.imageSerializationMode) ?: JSONObject.NULL)
        }
        put("extractedDocument", extractedDocument?.toJson(config) ?: JSONObject.NULL)
        put("globalIndex", globalIndex)
    }

    /**
     * A copy that holds its own references to the images, so closing one leaves the other's open.
     */
    fun clone(): BarcodeItem = copy(
        rawBytes = rawBytes.copyOf(),
        quad = quad.map { Point(it) },
        sourceImage = sourceImage?.uniqueId?.let { ImageRef(it, true) },
        extractedDocument = extractedDocument?.clone(),
    )

    @IgnoredOnParcel
    private var _closed = false

    /**
     * Repeated calls are no-ops.
     */
    override fun close() {
        if (_closed) return
        sourceImage?.close()
        extractedDocument?.close()
        _closed = true
    }
}

/**
 * The text followed by the UPC/EAN extension, a space between them; the text alone when there is no
 * extension. It tells apart codes that differ only by their add-on.
 */
val BarcodeItem.textWithExtension: String
    get() = if (upcEanExtension.isEmpty()) text else "$text $upcEanExtension"

/**
 * Function form of [textWithExtension].
 */
@JvmName("textWithExtensionOf")
fun BarcodeItem.getTextWithExtension(): String = textWithExtension
