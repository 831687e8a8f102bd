package io.gallero.sdk.ocr.intelligence

import io.gallero.common.Result
import io.gallero.sdk.ocr.OcrResult

/**
 * Runs one OCR engine over the input it was created with.
 */
interface OcrPerformer {

    /**
     * Recognizes the text of every page or image of the input, after checking the OCR license.
     */
    fun recognize(): Result<OcrResult>
}
