package io.gallero.sdk.exceptions.ocr

import java.io.IOException

/**
 * Thrown when OCR is asked for languages whose blobs are not installed on the device. An
 * IOException, like the SDK's other missing-file errors.
 */
class LanguageNotFoundException(override val message: String) : IOException()
