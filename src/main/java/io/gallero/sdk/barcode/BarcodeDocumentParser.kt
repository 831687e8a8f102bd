package io.gallero.sdk.barcode

import io.gallero.common.Result

/**
 * Turns a barcode's text into the document it carries, for the document formats it was made to
 * accept.
 */
interface BarcodeDocumentParser {

    /**
     * Parses [rawText] as each accepted format in turn. Text that is none of them is not an error:
     * the result then says it was not recognised.
     */
    fun parse(rawText: String): Result<BarcodeDocumentParserResult>
}
