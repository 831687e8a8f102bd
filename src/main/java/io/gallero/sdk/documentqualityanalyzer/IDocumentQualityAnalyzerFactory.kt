package io.gallero.sdk.documentqualityanalyzer

import io.gallero.common.Result

/**
 * Creates [DocumentQualityAnalyzer]s. The SDK's component provides it; the default argument lives
 * here because implementations cannot declare their own.
 */
interface IDocumentQualityAnalyzerFactory {
    fun create(configuration: DocumentQualityAnalyzerConfiguration = DocumentQualityAnalyzerConfiguration.default()): Result<DocumentQualityAnalyzer>
}
