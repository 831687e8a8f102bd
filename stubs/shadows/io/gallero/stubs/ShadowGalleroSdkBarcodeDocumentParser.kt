// Stands in for the native barcode document parser behind GalleroSdkBarcodeDocumentParser.
package io.gallero.stubs

import io.gallero.common.Result
import io.gallero.sdk.barcode.BarcodeDocumentFormat
import io.gallero.sdk.barcode.BarcodeDocumentParserResult
import io.gallero.sdk.barcode.GalleroSdkBarcodeDocumentParser
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Answers [GalleroSdkBarcodeDocumentParser]'s native function with [BarcodeDocumentRules]: the
 * document of the first accepted format the text is, or a result that says it was not recognised.
 */
@Implements(GalleroSdkBarcodeDocumentParser::class)
class ShadowGalleroSdkBarcodeDocumentParser {

    @Implementation
    fun parseNative(rawText: String, acceptedFormats: List<BarcodeDocumentFormat>): Result<BarcodeDocumentParserResult> {
        val document = BarcodeDocumentRules.parse(rawText, acceptedFormats)
        return Result.Success(BarcodeDocumentParserResult(document != null, document))
    }
}
