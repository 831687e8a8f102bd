package io.gallero.sdk_wrapper.document.operations.ocr

import io.gallero.sdk.ocr.OcrResult
import io.gallero.sdk.ocr.Page

/**
 * The OCR result as the wrapper returns it: the text of all pages and each page with its blocks,
 * lines and words (serialized by the OCR page's own JSON form).
 */
internal data class SBDWrapperOcrResult(
    val recognizedText: String,
    val pages: List<Page>,
) {
    companion object {
        fun fromNativeOcrResult(result: OcrResult) = SBDWrapperOcrResult(result.recognizedText, result.ocrPages)
    }
}
