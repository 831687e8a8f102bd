// Stand-in for the SDK's native MRZ scanner (GalleroSdkMrzScanner): Tesseract reads the zone, MrzRules checks it.
package io.gallero.stubs

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.mrz.GalleroSdkMrzScanner
import io.gallero.sdk.mrz.MrzScannerConfiguration
import io.gallero.sdk.mrz.MrzScannerResult
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

/**
 * Reads the image with the MRZ alphabet, finds a TD1, TD2 or TD3 zone and checks its check digits:
 * success only when all hold; a zone with a failing digit is returned with those fields INVALID.
 */
@Implements(GalleroSdkMrzScanner::class)
class ShadowGalleroSdkMrzScanner {

    @RealObject
    private lateinit var real: GalleroSdkMrzScanner

    @Implementation
    protected fun initNative(configuration: MrzScannerConfiguration): Result<Unit> {
        // The MRZ rules need no setup; a non-zero pointer tells SelfDisposable the engine is up.
        ReflectionHelpers.setField(real, "nativeImplPtr", 1L)
        return Result.Success.UNIT
    }

    @Implementation
    protected fun runNative(image: ImageRef): Result<MrzScannerResult> {
        val bitmap = when (val b = image.toBitmap()) {
            is Result.Success -> b.data
            is Result.Failure -> return b
        }
        val reading = RecognizerOcr.read(bitmap, MrzRules.ALPHABET, pageSegMode = 6)
        val mrz = MrzRules.find(reading.lines.map { it.text })
            ?: return Result.Success(MrzScannerResult(false, "", null))
        val document = RecognizerDocuments.mrzDocument(mrz, reading.lines, bitmap.width, bitmap.height)
        return Result.Success(MrzScannerResult(mrz.valid, mrz.raw, document))
    }

    /**
     * Nothing is held between calls.
     */
    @Implementation
    fun disposeNative() = Unit
}
