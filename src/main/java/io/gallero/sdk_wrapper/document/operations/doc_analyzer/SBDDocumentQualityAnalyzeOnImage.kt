/*
 * Bundles an image input with an analyzer configuration; both default to freshly constructed
 * instances, so either may be omitted.
 */
package io.gallero.sdk_wrapper.document.operations.doc_analyzer

import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzerConfiguration
import io.gallero.sdk_wrapper.arguments.SBImageInput

class SBDDocumentQualityAnalyzeOnImage(
    val image: SBImageInput = SBImageInput(),
    val configuration: DocumentQualityAnalyzerConfiguration = DocumentQualityAnalyzerConfiguration()
)
