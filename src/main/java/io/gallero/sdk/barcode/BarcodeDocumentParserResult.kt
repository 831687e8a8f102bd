package io.gallero.sdk.barcode

import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.genericdocument.GenericDocument
import org.json.JSONObject

/**
 * What [BarcodeDocumentParser.parse] made of a text. Closing it closes the document.
 */
data class BarcodeDocumentParserResult(
    /**
     * Whether the text was a document of an accepted format.
     */
    val success: Boolean,
    /**
     * The document, whose type name is its format's document type; null when not recognised.
     */
    val parsedDocument: GenericDocument?,
) : AutoCloseable {

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("success", success)
        put("parsedDocument", parsedDocument?.toJson(config) ?: JSONObject.NULL)
    }

    override fun close() {
        parsedDocument?.close()
    }
}
