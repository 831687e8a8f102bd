// Stand-in for the SDK's native barcode engine (GalleroSdkBarcodeScanner): ZXing reads every code in the image.
package io.gallero.stubs

import android.graphics.Bitmap
import android.graphics.Point
import com.google.zxing.BarcodeFormat as ZxingFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ResultMetadataType
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import io.gallero.common.Result
import io.gallero.sdk.barcode.BarcodeFormat
import io.gallero.sdk.barcode.BarcodeFormatCommonConfiguration
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.barcode.GalleroSdkBarcodeScanner
import io.gallero.sdk.image.ImageRef
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

/**
 * Decodes all codes of the image with ZXing, keeps those of the formats the configuration enables
 * (and its common text filters), and numbers each distinct code (text and format) with a global
 * index that stays the same from frame to frame until the accumulation cache is cleared.
 */
@Implements(GalleroSdkBarcodeScanner::class)
class ShadowGalleroSdkBarcodeScanner {

    @RealObject
    private lateinit var real: GalleroSdkBarcodeScanner

    private var configuration = BarcodeScannerConfiguration()
    private val globalIndices = mutableMapOf<Pair<String, BarcodeFormat>, Int>()

    @Implementation
    protected fun initNative(configuration: BarcodeScannerConfiguration): Result<Unit> {
        this.configuration = configuration
        ReflectionHelpers.setField(real, "nativeImplPtr", 1L)
        return Result.Success.UNIT
    }

    @Implementation
    protected fun runNative(image: ImageRef): Result<BarcodeScannerResult> {
        val bitmap = when (val b = image.toBitmap()) {
            is Result.Success -> b.data
            is Result.Failure -> return b
        }
        val items = decode(bitmap).mapNotNull { toItem(it, bitmap) }
        return Result.Success(BarcodeScannerResult(items, items.isNotEmpty()))
    }

    @Implementation
    protected fun clearFrameAccumulationCacheNative() {
        globalIndices.clear()
    }

    /**
     * Nothing native is held between calls.
     */
    @Implementation
    fun disposeNative() = Unit

    private fun decode(bitmap: Bitmap): List<com.google.zxing.Result> {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val binary = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        return try {
            GenericMultipleBarcodeReader(MultiFormatReader())
                .decodeMultiple(binary, mapOf(DecodeHintType.TRY_HARDER to true)).toList()
        } catch (e: NotFoundException) {
            emptyList()
        }
    }

    private fun toItem(found: com.google.zxing.Result, bitmap: Bitmap): BarcodeItem? {
        val format = FORMATS[found.barcodeFormat] ?: return null
        val common = configuration.barcodeFormatConfigurations.filterIsInstance<BarcodeFormatCommonConfiguration>()
        if (common.isNotEmpty() && common.none { format in it.formats }) return null
        val text = found.text
        if (common.any { !accepts(it, text) }) return null
        val quad = quadOf(found)
        val index = globalIndices.getOrPut(text to format) { globalIndices.size }
        return BarcodeItem(
            text = text,
            format = format,
            rawBytes = found.rawBytes ?: text.toByteArray(),
            upcEanExtension = found.resultMetadata?.get(ResultMetadataType.UPC_EAN_EXTENSION) as String? ?: "",
            quad = quad,
            sourceImage = if (configuration.returnBarcodeImage) crop(bitmap, quad) else null,
            globalIndex = index,
        )
    }

    /** The common configuration's regex and text length limits (0: no limit). */
    private fun accepts(config: BarcodeFormatCommonConfiguration, text: String): Boolean =
        (config.barcodesRegexFilter.isEmpty() || Regex(config.barcodesRegexFilter).matches(text)) &&
            text.length >= config.minimumTextLength &&
            (config.maximumTextLength <= 0 || text.length <= config.maximumTextLength)

    /**
     * ZXing gives 2 points for 1D codes (the ends of the scan line) and 3-4 for 2D codes; the quad is
     * their bounding box, clockwise from top-left, at least 1 px high.
     */
    private fun quadOf(found: com.google.zxing.Result): List<Point> {
        val points = found.resultPoints?.filterNotNull().orEmpty()
        if (points.isEmpty()) return emptyList()
        val left = points.minOf { it.x }.toInt()
        val right = points.maxOf { it.x }.toInt()
        val top = points.minOf { it.y }.toInt()
        val bottom = maxOf(points.maxOf { it.y }.toInt(), top + 1)
        return listOf(Point(left, top), Point(right, top), Point(right, bottom), Point(left, bottom))
    }

    private fun crop(bitmap: Bitmap, quad: List<Point>): ImageRef? {
        if (quad.isEmpty()) return null
        val left = quad[0].x.coerceIn(0, bitmap.width - 1)
        val top = quad[0].y.coerceIn(0, bitmap.height - 1)
        val right = quad[2].x.coerceIn(left + 1, bitmap.width)
        val bottom = quad[2].y.coerceIn(top + 1, bitmap.height)
        return ImageRef.fromBitmap(Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top))
    }

    private companion object {
        val FORMATS = mapOf(
            ZxingFormat.AZTEC to BarcodeFormat.AZTEC,
            ZxingFormat.CODABAR to BarcodeFormat.CODABAR,
            ZxingFormat.CODE_39 to BarcodeFormat.CODE_39,
            ZxingFormat.CODE_93 to BarcodeFormat.CODE_93,
            ZxingFormat.CODE_128 to BarcodeFormat.CODE_128,
            ZxingFormat.DATA_MATRIX to BarcodeFormat.DATA_MATRIX,
            ZxingFormat.EAN_8 to BarcodeFormat.EAN_8,
            ZxingFormat.EAN_13 to BarcodeFormat.EAN_13,
            ZxingFormat.ITF to BarcodeFormat.ITF,
            ZxingFormat.MAXICODE to BarcodeFormat.MAXI_CODE,
            ZxingFormat.PDF_417 to BarcodeFormat.PDF_417,
            ZxingFormat.QR_CODE to BarcodeFormat.QR_CODE,
            ZxingFormat.RSS_14 to BarcodeFormat.DATABAR,
            ZxingFormat.RSS_EXPANDED to BarcodeFormat.DATABAR_EXPANDED,
            ZxingFormat.UPC_A to BarcodeFormat.UPC_A,
            ZxingFormat.UPC_E to BarcodeFormat.UPC_E,
        )
    }
}
