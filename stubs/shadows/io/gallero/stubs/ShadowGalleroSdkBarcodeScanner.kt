// Stands in for the native barcode engine behind GalleroSdkBarcodeScanner: decodes with ZXing.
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
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.barcode.BarcodeFormat
import io.gallero.sdk.barcode.BarcodeFormatAustraliaPostConfiguration
import io.gallero.sdk.barcode.BarcodeFormatCode11Configuration
import io.gallero.sdk.barcode.BarcodeFormatCode2Of5Configuration
import io.gallero.sdk.barcode.BarcodeFormatCode93Configuration
import io.gallero.sdk.barcode.BarcodeFormatCommonConfiguration
import io.gallero.sdk.barcode.BarcodeFormatConfigurationBase
import io.gallero.sdk.barcode.BarcodeFormatMsiPlesseyConfiguration
import io.gallero.sdk.barcode.BarcodeFormatUpcEanConfiguration
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.barcode.GalleroSdkBarcodeScanner
import io.gallero.sdk.barcode.Gs1Handling
import io.gallero.sdk.barcode.UpcEanExtensionBehavior
import io.gallero.sdk.image.ImageRef
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.nio.charset.StandardCharsets
import java.util.regex.PatternSyntaxException
import com.google.zxing.BarcodeFormat as ZxingFormat
import com.google.zxing.Result as ZxingResult

/**
 * Answers [GalleroSdkBarcodeScanner]'s native functions: finds every code of the enabled formats
 * that ZXing reads in the image, then applies the configuration's per-format rules (UPC/EAN
 * extensions, check digits, GS1 handling, Code 39 full ASCII, regex, text length, size) and
 * parses the documents the configuration extracts.
 *
 * ZXing reads Aztec, Codabar, Code 39/93/128, DataMatrix, EAN-8/13, ITF, MaxiCode, PDF417, QR,
 * DataBar (RSS-14, Expanded) and UPC-A/E; the other formats can be enabled but are never found.
 * ZXing removes Code 93's check characters itself.
import org.robolectric.util.ReflectionHelpers

 * Decodes all codes of the image with ZXing, keeps those of the formats the configuration enables
 * (and its common text filters), and numbers each distinct code (text and format) with a global
 * index that stays the same from frame to frame until the accumulation cache is cleared.
 */
@Implements(GalleroSdkBarcodeScanner::class)
class ShadowGalleroSdkBarcodeScanner {

    @RealObject
    private lateinit var realScanner: GalleroSdkBarcodeScanner

    private var configuration: BarcodeScannerConfiguration? = null

    /** The codes seen since the cache was cleared, by format and text, with their global index. */
    private val globalIndices = mutableMapOf<Pair<BarcodeFormat, String>, Int>()

    @Implementation
    fun initNative(configuration: BarcodeScannerConfiguration): Result<Unit> {
        for (regex in regexFilters(configuration)) {
            try {
                Regex(regex)
            } catch (e: PatternSyntaxException) {
                return Result.InvalidArgumentError("Invalid barcode regex filter '$regex': ${e.description}")
            }
        }
        this.configuration = configuration.deepCopy()
        // Marks the engine as created, as the native side does, so SelfDisposable disposes it later.
        NATIVE_PTR.setLong(realScanner, 1L)
    private lateinit var real: GalleroSdkBarcodeScanner

    private var configuration = BarcodeScannerConfiguration()
    private val globalIndices = mutableMapOf<Pair<String, BarcodeFormat>, Int>()

    protected fun initNative(configuration: BarcodeScannerConfiguration): Result<Unit> {
        this.configuration = configuration
        ReflectionHelpers.setField(real, "nativeImplPtr", 1L)
        return Result.Success.UNIT
    }

    @Implementation
    fun disposeNative() {
        configuration = null
        globalIndices.clear()
    }

    @Implementation
    fun clearFrameAccumulationCacheNative() {

    fun runNative(image: ImageRef): Result<BarcodeScannerResult> {
        val configuration = configuration ?: return Result.IllegalStateError("The barcode scanner is not initialized")
        val bitmap = when (val loaded = image.toBitmap()) {
            is Result.Success -> loaded.data
            is Result.Failure -> return loaded
        }
        val items = decode(bitmap, configuration).mapNotNull { toItem(it, bitmap, configuration) }
        return Result.Success(BarcodeScannerResult(items, items.isNotEmpty()))

    private fun decode(bitmap: Bitmap, configuration: BarcodeScannerConfiguration): List<Pair<ZxingResult, BitMatrix>> {
        val formats = enabledFormats(configuration.barcodeFormatConfigurations).mapNotNull { TO_ZXING[it] }
        // ZXing reads an empty format list as "all formats", so nothing readable means no scan.
        if (formats.isEmpty()) return emptyList()
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val binaryBitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        val hints = mapOf(
            DecodeHintType.POSSIBLE_FORMATS to formats,
            DecodeHintType.TRY_HARDER to true,
        )
        val results = try {
            GenericMultipleBarcodeReader(MultiFormatReader()).decodeMultiple(binaryBitmap, hints).toList()
        } catch (e: NotFoundException) {
            emptyList()
        val black = binaryBitmap.blackMatrix
        return results.map { it to black }

    private fun toItem(pair: Pair<ZxingResult, BitMatrix>, bitmap: Bitmap, configuration: BarcodeScannerConfiguration): BarcodeItem? {
        val (result, black) = pair
        val format = FROM_ZXING[result.barcodeFormat] ?: return null
        val configs = configuration.barcodeFormatConfigurations
        val common = configs.filterIsInstance<BarcodeFormatCommonConfiguration>()
            .let { list -> list.firstOrNull { format in it.formats } ?: list.firstOrNull() }
        val metadata = result.resultMetadata ?: emptyMap()

        val extension = metadata[ResultMetadataType.UPC_EAN_EXTENSION] as? String ?: ""
        if (!extensionAllowed(format, extension, configs)) return null

        val settings = filterSettings(format, configs, common)
        var text = result.text
        if (format == BarcodeFormat.CODE_39 && common?.parseEACode == true) text = decodeCode39FullAscii(text) ?: text
        if (settings.stripCheckDigits && format in UPC_EAN) text = text.dropLast(1)

        // GS1: the symbol's identifier says so; DataBar (RSS-14) carries a GTIN without its AI,
        // DataBar Expanded comes from ZXing in the human-readable form already.
        val symbologyId = metadata[ResultMetadataType.SYMBOLOGY_IDENTIFIER] as? String
        val isGs1 = format == BarcodeFormat.DATABAR || format == BarcodeFormat.DATABAR_EXPANDED || symbologyId in GS1_IDS
        val documentText = if (format == BarcodeFormat.DATABAR) "01" + result.text else result.text
        if (isGs1) {
            val handling = common?.gs1Handling ?: Gs1Handling.KEEP_RAW
            if (handling != Gs1Handling.KEEP_RAW) {
                val elements = BarcodeDocumentRules.parseGs1(documentText, knownGs1 = true) ?: return null
                if (handling == Gs1Handling.DECODE_HUMAN_READABLE) text = BarcodeDocumentRules.toHumanReadable(elements)
            }

        if (settings.regex.isNotEmpty() && !Regex(settings.regex).matches(text)) return null
        if (text.length < settings.minimumTextLength) return null
        if (settings.maximumTextLength > 0 && text.length > settings.maximumTextLength) return null

        val box = symbolBox(result, black)
        val sizeScore = maxOf(box.width(), box.height()).toDouble() / maxOf(bitmap.width, bitmap.height)
        if (sizeScore < settings.minimumSizeScore) return null

        val document = BarcodeDocumentRules.parse(documentText, configuration.extractedDocumentFormats, knownGs1 = isGs1)
        if (configuration.onlyAcceptDocuments && document == null) return null

        val image = if (configuration.returnBarcodeImage) {
            ImageRef.fromBitmap(Bitmap.createBitmap(bitmap, box.left, box.top, box.width(), box.height()))
        } else null
        val globalIndex = globalIndices.getOrPut(format to text) { globalIndices.size }
        return BarcodeItem(
            text = text,
            format = format,
            rawBytes = rawBytes(result),
            upcEanExtension = extension,
            quad = listOf(
                Point(box.left, box.top), Point(box.right - 1, box.top),
                Point(box.right - 1, box.bottom - 1), Point(box.left, box.bottom - 1),
            ),
            sourceImage = image,
            extractedDocument = document,
            globalIndex = globalIndex,

    /**
     * The symbol's box: the box of ZXing's result points (finder centres, corners or a 1D code's
     * ends on its scan row) grown side by side while the line just outside still holds dark
     * pixels, so it stops at the quiet zone around the symbol.
     */
    private fun symbolBox(result: ZxingResult, black: BitMatrix): android.graphics.Rect {
        val points = result.resultPoints.filterNotNull()
        var left = points.minOf { it.x }.toInt().coerceIn(0, black.width - 1)
        var right = points.maxOf { it.x }.toInt().coerceIn(0, black.width - 1)
        var top = points.minOf { it.y }.toInt().coerceIn(0, black.height - 1)
        var bottom = points.maxOf { it.y }.toInt().coerceIn(0, black.height - 1)
        fun rowDark(y: Int) = (left..right).any { black[it, y] }
        fun columnDark(x: Int) = (top..bottom).any { black[x, it] }
        var grown = true
        while (grown) {
            grown = false
            if (top > 0 && rowDark(top - 1)) { top--; grown = true }
            if (bottom < black.height - 1 && rowDark(bottom + 1)) { bottom++; grown = true }
            if (left > 0 && columnDark(left - 1)) { left--; grown = true }
            if (right < black.width - 1 && columnDark(right + 1)) { right++; grown = true }
        return android.graphics.Rect(left, top, right + 1, bottom + 1)

    /** The payload bytes: those of the symbol's byte segments, else the text's own bytes. */
    private fun rawBytes(result: ZxingResult): ByteArray {
        @Suppress("UNCHECKED_CAST")
        val segments = result.resultMetadata?.get(ResultMetadataType.BYTE_SEGMENTS) as? List<ByteArray>
        if (!segments.isNullOrEmpty()) return segments.fold(ByteArray(0)) { all, segment -> all + segment }
        val latin1 = StandardCharsets.ISO_8859_1.newEncoder()
        return if (latin1.canEncode(result.text)) result.text.toByteArray(StandardCharsets.ISO_8859_1)
        else result.text.toByteArray(StandardCharsets.UTF_8)

    private class FilterSettings(
        val regex: String = "",
        val minimumTextLength: Int = 0,
        val maximumTextLength: Int = 0,
        val minimumSizeScore: Double = 0.0,
        val stripCheckDigits: Boolean = false,
    )

    /** The settings of the format's own configuration, else of the common one. */
    private fun filterSettings(
        format: BarcodeFormat,
        configs: List<BarcodeFormatConfigurationBase>,
        common: BarcodeFormatCommonConfiguration?,
    ): FilterSettings {
        for (config in configs) {
            if (format !in formatsOf(config)) continue
            when (config) {
                is BarcodeFormatCode93Configuration -> return FilterSettings(
                    config.regexFilter, config.minimumTextLength, config.maximumTextLength,
                    config.minimumSizeScore, config.stripCheckDigits)
                is BarcodeFormatCode11Configuration -> return FilterSettings(
                    config.barcodesRegexFilter, config.minimumTextLength, config.maximumTextLength,
                is BarcodeFormatCode2Of5Configuration -> return FilterSettings(
                is BarcodeFormatMsiPlesseyConfiguration -> return FilterSettings(
                is BarcodeFormatAustraliaPostConfiguration -> return FilterSettings(
                else -> Unit
        return common?.let {
            FilterSettings(it.barcodesRegexFilter, it.minimumTextLength, it.maximumTextLength, it.minimumSizeScore, it.stripCheckDigits)
        } ?: FilterSettings()

    /** Whether a UPC/EAN code's add-on is one its UPC/EAN configuration accepts (any, without one). */
    private fun extensionAllowed(format: BarcodeFormat, extension: String, configs: List<BarcodeFormatConfigurationBase>): Boolean {
        if (format !in UPC_EAN) return true
        val behavior = configs.filterIsInstance<BarcodeFormatUpcEanConfiguration>()
            .firstOrNull { format in formatsOf(it) }?.extensions ?: UpcEanExtensionBehavior.ALLOW_ANY
        return when (behavior) {
            UpcEanExtensionBehavior.ALLOW_ANY -> true
            UpcEanExtensionBehavior.REQUIRE_NONE -> extension.isEmpty()
            UpcEanExtensionBehavior.REQUIRE_2 -> extension.length == 2
            UpcEanExtensionBehavior.REQUIRE_5 -> extension.length == 5
            UpcEanExtensionBehavior.REQUIRE_ANY -> extension.isNotEmpty()

     * Code 39's full ASCII form: "+A" is "a", "$A" is control-A, "%U" NUL and so on; null when a
     * pair is not one of the table's.
    private fun decodeCode39FullAscii(text: String): String? {
        val out = StringBuilder()
        var i = 0
        while (i < text.length) {
            val c = text[i]
            if (c !in "+$%/") { out.append(c); i++; continue }
            val next = text.getOrNull(i + 1) ?: return null
            val decoded = when (c) {
                '+' -> if (next in 'A'..'Z') next + 32 else null
                '$' -> if (next in 'A'..'Z') next - 64 else null
                '%' -> when (next) {
                    in 'A'..'E' -> next - 38
                    in 'F'..'J' -> next - 11
                    in 'K'..'O' -> next + 16
                    in 'P'..'T' -> next + 43
                    'U' -> 0.toChar()
                    'V' -> '@'
                    'W' -> '`'
                    'X', 'Y', 'Z' -> 127.toChar()
                    else -> null
                }
                else -> when (next) {
                    in 'A'..'O' -> next - 32
                    'Z' -> ':'
            } ?: return null
            out.append(decoded)
            i += 2
        return out.toString()

    companion object {
        private val NATIVE_PTR = SelfDisposable::class.java.getDeclaredField("nativeImplPtr").apply { isAccessible = true }

        private val UPC_EAN = setOf(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8)

        /** Symbology identifiers of GS1 data: GS1-128, GS1 DataMatrix, GS1 QR, DataBar, GS1 Composite. */
        private val GS1_IDS = setOf("]C1", "]d2", "]Q3", "]e0", "]J1")

        private val TO_ZXING = mapOf(
            BarcodeFormat.AZTEC to ZxingFormat.AZTEC,
            BarcodeFormat.CODABAR to ZxingFormat.CODABAR,
            BarcodeFormat.CODE_39 to ZxingFormat.CODE_39,
            BarcodeFormat.CODE_93 to ZxingFormat.CODE_93,
            BarcodeFormat.CODE_128 to ZxingFormat.CODE_128,
            BarcodeFormat.DATA_MATRIX to ZxingFormat.DATA_MATRIX,
            BarcodeFormat.EAN_8 to ZxingFormat.EAN_8,
            BarcodeFormat.EAN_13 to ZxingFormat.EAN_13,
            BarcodeFormat.ITF to ZxingFormat.ITF,
            BarcodeFormat.MAXI_CODE to ZxingFormat.MAXICODE,
            BarcodeFormat.PDF_417 to ZxingFormat.PDF_417,
            BarcodeFormat.QR_CODE to ZxingFormat.QR_CODE,
            BarcodeFormat.DATABAR to ZxingFormat.RSS_14,
            BarcodeFormat.DATABAR_EXPANDED to ZxingFormat.RSS_EXPANDED,
            BarcodeFormat.UPC_A to ZxingFormat.UPC_A,
            BarcodeFormat.UPC_E to ZxingFormat.UPC_E,
        private val FROM_ZXING = TO_ZXING.entries.associate { (k, v) -> v to k }

        /** The formats one configuration enables. */
        private fun formatsOf(config: BarcodeFormatConfigurationBase): List<BarcodeFormat> = when (config) {
            is BarcodeFormatCommonConfiguration -> config.formats
            is BarcodeFormatUpcEanConfiguration -> listOfNotNull(
                BarcodeFormat.UPC_A.takeIf { config.upcA }, BarcodeFormat.UPC_E.takeIf { config.upcE },
                BarcodeFormat.EAN_13.takeIf { config.ean13 }, BarcodeFormat.EAN_8.takeIf { config.ean8 })
            is BarcodeFormatCode11Configuration -> listOf(BarcodeFormat.CODE_11)
            is BarcodeFormatCode2Of5Configuration -> listOfNotNull(
                BarcodeFormat.CODE_25.takeIf { config.code25Enabled },
                BarcodeFormat.IATA_2_OF_5.takeIf { config.iata2Of5Enabled },
                BarcodeFormat.INDUSTRIAL_2_OF_5.takeIf { config.industrial2Of5Enabled })
            is BarcodeFormatCode93Configuration -> listOf(BarcodeFormat.CODE_93)
            is BarcodeFormatMsiPlesseyConfiguration -> listOf(BarcodeFormat.MSI_PLESSEY)
            is BarcodeFormatAustraliaPostConfiguration -> listOf(BarcodeFormat.AUSTRALIA_POST)
            else -> emptyList()

        /** A format is read when any configuration enables it. */
        private fun enabledFormats(configs: List<BarcodeFormatConfigurationBase>): Set<BarcodeFormat> =
            configs.flatMap(::formatsOf).toSet()

        private fun regexFilters(configuration: BarcodeScannerConfiguration): List<String> =
            configuration.barcodeFormatConfigurations.mapNotNull {
                when (it) {
                    is BarcodeFormatCommonConfiguration -> it.barcodesRegexFilter
                    is BarcodeFormatCode93Configuration -> it.regexFilter
                    is BarcodeFormatCode11Configuration -> it.barcodesRegexFilter
                    is BarcodeFormatCode2Of5Configuration -> it.barcodesRegexFilter
                    is BarcodeFormatMsiPlesseyConfiguration -> it.barcodesRegexFilter
                    is BarcodeFormatAustraliaPostConfiguration -> it.barcodesRegexFilter
            }.filter { it.isNotEmpty() }
    protected fun runNative(image: ImageRef): Result<BarcodeScannerResult> {
        val bitmap = when (val b = image.toBitmap()) {
            is Result.Success -> b.data
            is Result.Failure -> return b
        val items = decode(bitmap).mapNotNull { toItem(it, bitmap) }

    protected fun clearFrameAccumulationCacheNative() {

     * Nothing native is held between calls.
    fun disposeNative() = Unit

    private fun decode(bitmap: Bitmap): List<com.google.zxing.Result> {
        val binary = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        return try {
            GenericMultipleBarcodeReader(MultiFormatReader())
                .decodeMultiple(binary, mapOf(DecodeHintType.TRY_HARDER to true)).toList()

    private fun toItem(found: com.google.zxing.Result, bitmap: Bitmap): BarcodeItem? {
        val format = FORMATS[found.barcodeFormat] ?: return null
        val common = configuration.barcodeFormatConfigurations.filterIsInstance<BarcodeFormatCommonConfiguration>()
        if (common.isNotEmpty() && common.none { format in it.formats }) return null
        val text = found.text
        if (common.any { !accepts(it, text) }) return null
        val quad = quadOf(found)
        val index = globalIndices.getOrPut(text to format) { globalIndices.size }
            rawBytes = found.rawBytes ?: text.toByteArray(),
            upcEanExtension = found.resultMetadata?.get(ResultMetadataType.UPC_EAN_EXTENSION) as String? ?: "",
            quad = quad,
            sourceImage = if (configuration.returnBarcodeImage) crop(bitmap, quad) else null,
            globalIndex = index,

    /** The common configuration's regex and text length limits (0: no limit). */
    private fun accepts(config: BarcodeFormatCommonConfiguration, text: String): Boolean =
        (config.barcodesRegexFilter.isEmpty() || Regex(config.barcodesRegexFilter).matches(text)) &&
            text.length >= config.minimumTextLength &&
            (config.maximumTextLength <= 0 || text.length <= config.maximumTextLength)

     * ZXing gives 2 points for 1D codes (the ends of the scan line) and 3-4 for 2D codes; the quad is
     * their bounding box, clockwise from top-left, at least 1 px high.
    private fun quadOf(found: com.google.zxing.Result): List<Point> {
        val points = found.resultPoints?.filterNotNull().orEmpty()
        if (points.isEmpty()) return emptyList()
        val left = points.minOf { it.x }.toInt()
        val right = points.maxOf { it.x }.toInt()
        val top = points.minOf { it.y }.toInt()
        val bottom = maxOf(points.maxOf { it.y }.toInt(), top + 1)
        return listOf(Point(left, top), Point(right, top), Point(right, bottom), Point(left, bottom))

    private fun crop(bitmap: Bitmap, quad: List<Point>): ImageRef? {
        if (quad.isEmpty()) return null
        val left = quad[0].x.coerceIn(0, bitmap.width - 1)
        val top = quad[0].y.coerceIn(0, bitmap.height - 1)
        val right = quad[2].x.coerceIn(left + 1, bitmap.width)
        val bottom = quad[2].y.coerceIn(top + 1, bitmap.height)
        return ImageRef.fromBitmap(Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top))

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
    }
}
