/*
 * Implements the factory interface by delegating to GalleroSdkDocumentQualityAnalyzer.create and
 * returning its Result as the interface type.
 */
package io.gallero.sdk.documentqualityanalyzer

import io.gallero.common.Result

/** Creates [GalleroSdkDocumentQualityAnalyzer]s. */
class DocumentQualityAnalyzerFactory : IDocumentQualityAnalyzerFactory {
    override fun create(configuration: DocumentQualityAnalyzerConfiguration): Result<DocumentQualityAnalyzer> =
        GalleroSdkDocumentQualityAnalyzer.create(configuration)
}
