package io.gallero.sdk_wrapper.document.operations.configurations

import io.gallero.sdk.entity.Language
import io.gallero.sdk.ocr.OcrEngineManager

/**
 * The OCR settings of the OCR and PDF operations: which engine recognizes the text, and in which
 * languages. The SDK's own engine needs no languages; Tesseract reads with the languages given.
 */
data class SBDOcrConfiguration(
    val engineMode: OcrEngineManager.EngineMode = OcrEngineManager.EngineMode.GALLERO_OCR,
    val languages: List<Language> = emptyList()
) {
    /**
     * Refuses a Tesseract configuration without languages before any work starts, since Tesseract
     * has nothing to read with then.
     */
    fun checkLanguageList() {
        if (engineMode == OcrEngineManager.EngineMode.TESSERACT && languages.isEmpty()) {
            throw IllegalArgumentException("The TESSERACT OCR engine needs at least one language in 'languages'")
        }
    }
}
