/*
 * Creates extractors through the factory interface; a failed native init yields the Failure and no
 * extractor.
 */
package io.gallero.sdk.documentdata

import io.gallero.common.Result

/**
 * Creates the native-backed [GalleroSdkDocumentDataExtractor].
 */
class DocumentDataExtractorFactory : IDocumentDataExtractorFactory {
    override fun create(configuration: DocumentDataExtractorConfiguration): Result<DocumentDataExtractor> =
        GalleroSdkDocumentDataExtractor.create(configuration)
}
