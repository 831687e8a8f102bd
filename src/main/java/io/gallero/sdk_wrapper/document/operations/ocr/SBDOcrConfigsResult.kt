package io.gallero.sdk_wrapper.document.operations.ocr

import io.gallero.sdk.entity.Language

/**
 * The OCR set-up reported by getOcrConfigs: where the language blobs live (a file URI) and the
 * languages installed there.
 */
internal data class SBDOcrConfigsResult(
    val blobsLocation: String,
    val languages: List<Language>,
)
