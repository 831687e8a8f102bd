/*
 * Arguments parsed from JSON for image OCR. The default empty image list is rejected by SBDOcr
 * before recognition starts.
 */
package io.gallero.sdk_wrapper.document.operations.ocr

import io.gallero.sdk_wrapper.arguments.SBImageInput
import io.gallero.sdk_wrapper.document.operations.configurations.SBDOcrConfiguration

internal data class SBDPerformOcrOnImagesArguments(
    val images: List<SBImageInput> = emptyList(),
    val ocrConfiguration: SBDOcrConfiguration = SBDOcrConfiguration(),
)
