package io.gallero.sdk.exceptions.docprocessing

import java.io.IOException

/**
 * Thrown when the pages or images of a PDF file cannot be read, for example when the file is not
 * a valid PDF.
 */
class PdfImportException(override val message: String) : IOException()
