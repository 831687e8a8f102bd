/*
 * Arguments parsed from JSON for document OCR: the target document UUID and the OCR configuration,
 * each with a default.
 */
package io.gallero.sdk_wrapper.document.operations.ocr

import io.gallero.sdk_wrapper.document.operations.configurations.SBDOcrConfiguration

internal data class SBDPerformOcrOnDocumentArguments(
    val documentUuid: String = "",
    val ocrConfiguration: SBDOcrConfiguration = SBDOcrConfiguration(),
)
