// Stand-in for the SDK's native text pattern scanner (GalleroSdkTextPatternScanner): Tesseract reads the text, the configured regular expression validates it.
package io.gallero.stubs

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.textpattern.GalleroSdkTextPatternScanner
import io.gallero.sdk.textpattern.SymbolBox
import io.gallero.sdk.textpattern.TextPatternScannerConfiguration
import io.gallero.sdk.textpattern.TextPatternScannerResult
import io.gallero.sdk.textpattern.WordBox
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

/**
 * Searches each line read for the configured pattern; the first match is the result, with the
 * boxes of its words and characters. Without a pattern all text is the result.
 */
@Implements(GalleroSdkTextPatternScanner::class)
class ShadowGalleroSdkTextPatternScanner {

    @RealObject
    private lateinit var real: GalleroSdkTextPatternScanner

    private var pattern: Regex? = null

    @Implementation
    protected fun initNative(configuration: TextPatternScannerConfiguration): Result<Unit> {
        // A pattern that is no regular expression is refused, and the previous one stays.
        pattern = try {
            configuration.pattern.takeIf { it.isNotEmpty() }?.let(::Regex)
        } catch (e: IllegalArgumentException) {
            return Result.InvalidArgumentError("Invalid text pattern: ${e.message}")
        }
        ReflectionHelpers.setField(real, "nativeImplPtr", 1L)
        return Result.Success.UNIT
    }

    @Implementation
    protected fun runNative(image: ImageRef): Result<TextPatternScannerResult> {
        val bitmap = when (val b = image.toBitmap()) {
            is Result.Success -> b.data
            is Result.Failure -> return b
        }
        return Result.Success(scan(RecognizerOcr.read(bitmap), pattern))
    }

    /**
     * Nothing is held between calls.
     */
    @Implementation
    fun disposeNative() = Unit

    companion object {
        /**
         * The result for [reading]: the first match of [pattern] in a line, with the words and
         * characters lying over it; without a pattern, or without a match, all text read, valid
         * only when there is text and no pattern.
         */
        internal fun scan(reading: RecognizerOcr.Reading, pattern: Regex?): TextPatternScannerResult {
            fun result(text: String, words: List<RecognizerOcr.Item>, valid: Boolean): TextPatternScannerResult {
                val symbols = words.flatMap { reading.inside(reading.symbols, it.box) }
                return TextPatternScannerResult(
                    rawText = text,
                    wordBoxes = words.map { WordBox(it.text, it.box, it.confidence) },
                    symbolBoxes = symbols.filter { it.text.length == 1 }.map { SymbolBox(it.text[0], it.box, it.confidence) },
                    confidence = words.map { it.confidence }.average().takeUnless { it.isNaN() } ?: 0.0,
                    validationSuccessful = valid
                )
            }
            if (pattern != null) {
                for (line in reading.lines) {
                    val match = pattern.find(line.text) ?: continue
                    val words = reading.inside(reading.words, line.box).filter { it.text in match.value || match.value in it.text }
                    return result(match.value, words, true)
                }
            }
            val text = reading.lines.joinToString("\n") { it.text }
            return result(text, reading.words, pattern == null && text.isNotBlank())
        }
    }
}
