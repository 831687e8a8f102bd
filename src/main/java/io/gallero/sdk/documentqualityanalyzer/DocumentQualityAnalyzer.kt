/*
 * Declares an analyzer that scores one image and whose configuration can be set or read back.
 */
package io.gallero.sdk.documentqualityanalyzer

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef

interface DocumentQualityAnalyzer {
    fun run(image: ImageRef): Result<DocumentQualityAnalyzerResult>
    /**
     * Calling with no argument passes a newly built default configuration.
     */
    fun setConfiguration(configuration: DocumentQualityAnalyzerConfiguration = DocumentQualityAnalyzerConfiguration()): Result<Unit>
    fun copyCurrentConfiguration(): DocumentQualityAnalyzerConfiguration
}
