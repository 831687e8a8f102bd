// Stand-in for the SDK's native VIN scanner (GalleroSdkVinScanner): Tesseract reads the VIN text, ZXing the VIN barcode, the VIN check digit validates both.
package io.gallero.stubs

import android.graphics.Bitmap
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.textpattern.TextPatternScannerResult
import io.gallero.sdk.vin.GalleroSdkVinScanner
import io.gallero.sdk.vin.VinBarcodeExtractionStatus
import io.gallero.sdk.vin.VinBarcodeResult
import io.gallero.sdk.vin.VinScannerConfiguration
import io.gallero.sdk.vin.VinScannerResult
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

/**
 * Finds a 17-character VIN among the words read (I, O and Q, which a VIN never holds, taken as 1,
 * 0 and 0) and in any barcode, and checks its check digit (position 9: transliterated characters
 * weighted 8,7,6,5,4,3,2,10,0,9,...,2, sum mod 11, 10 written X).
 */
@Implements(GalleroSdkVinScanner::class)
class ShadowGalleroSdkVinScanner {

    @RealObject
    private lateinit var real: GalleroSdkVinScanner

    @Implementation
    protected fun initNative(configuration: VinScannerConfiguration): Result<Unit> {
        ReflectionHelpers.setField(real, "nativeImplPtr", 1L)
        return Result.Success.UNIT
    }

    @Implementation
    protected fun runNative(image: ImageRef): Result<VinScannerResult> {
        val bitmap = when (val b = image.toBitmap()) {
            is Result.Success -> b.data
            is Result.Failure -> return b
        }
        return Result.Success(VinScannerResult(textResult(bitmap), barcodeResult(bitmap)))
    }

    /**
     * Nothing is held between calls.
     */
    @Implementation
    fun disposeNative() = Unit

    private fun textResult(bitmap: Bitmap): TextPatternScannerResult {
        val reading = RecognizerOcr.read(bitmap)
        val candidates = reading.words.map { it to normalize(it.text) }.filter { (_, text) -> text.length == 17 }
        val (word, vin) = candidates.firstOrNull { (_, text) -> valid(text) } ?: candidates.firstOrNull()
            ?: return TextPatternScannerResult()
        val found = ShadowGalleroSdkTextPatternScanner.scan(
            RecognizerOcr.Reading(listOf(word), listOf(word), reading.inside(reading.symbols, word.box)),
            pattern = null
        )
        return found.copy(rawText = vin, validationSuccessful = valid(vin))
    }

    private fun barcodeResult(bitmap: Bitmap): VinBarcodeResult {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val text = try {
            MultiFormatReader().decode(
                BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))),
                mapOf(DecodeHintType.TRY_HARDER to true)
            ).text
        } catch (e: NotFoundException) {
            return VinBarcodeResult()
        }
        // VIN barcodes (Code 39) often carry a leading I, the import marker.
        val vin = normalize(text).let { if (it.length == 18 && it.startsWith("1")) it.drop(1) else it }
        return if (valid(vin)) VinBarcodeResult(vin, VinBarcodeExtractionStatus.SUCCESS) else VinBarcodeResult()
    }

    private companion object {
        val WEIGHTS = intArrayOf(8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2)

        fun normalize(text: String) = text.uppercase().filter { it.isLetterOrDigit() }
            .replace('I', '1').replace('O', '0').replace('Q', '0')

        fun transliterate(c: Char): Int = when (c) {
            in '0'..'9' -> c - '0'
            in 'A'..'H' -> c - 'A' + 1
            in 'J'..'R' -> c - 'J' + 1
            in 'S'..'Z' -> c - 'S' + 2
            else -> -1
        }

        fun valid(vin: String): Boolean {
            if (vin.length != 17 || vin.any { transliterate(it) < 0 }) return false
            val sum = vin.mapIndexed { i, c -> transliterate(c) * WEIGHTS[i] }.sum() % 11
            return vin[8] == if (sum == 10) 'X' else '0' + sum
        }
    }
}
