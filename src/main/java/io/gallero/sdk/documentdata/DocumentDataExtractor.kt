package io.gallero.sdk.documentdata

import io.gallero.common.Result
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.image.ImageRef

/**
 * Extracts the data of identity and other documents from images, and verifies a document's parts
 * against each other.
 */
interface DocumentDataExtractor {
    /**
     * Returns a copy of the configuration in force.
     */
    fun copyCurrentConfiguration(): DocumentDataExtractorConfiguration

    /**
     * Replaces the configuration; on failure the previous one stays in force.
     */
    fun setConfiguration(configuration: DocumentDataExtractorConfiguration): Result<Unit>

    /**
     * Extracts the document shown in one image.
     */
    fun run(image: ImageRef): Result<DocumentDataExtractionResult>

    /**
     * Checks the parts of one document (for example an ID card's front and back) against each
     * other and each against its own rules.
     */
    fun verifyDocument(documentParts: List<GenericDocument>): Result<DocumentVerificationReport>

    /**
     * Drops what the extractor kept from earlier images.
     */
    fun clearResult()
}
