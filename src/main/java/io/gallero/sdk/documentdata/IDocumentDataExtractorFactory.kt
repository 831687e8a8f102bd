package io.gallero.sdk.documentdata

import io.gallero.common.Result

/**
 * Creates [DocumentDataExtractor]s; provided by the SDK's dependency graph.
 */
interface IDocumentDataExtractorFactory {
    fun create(configuration: DocumentDataExtractorConfiguration): Result<DocumentDataExtractor>
}
