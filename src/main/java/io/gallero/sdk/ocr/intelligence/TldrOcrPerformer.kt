/*
 * Checks the OCR license, then turns one engine input (a bitmap, stored pages, file URIs, a
 * document or image refs) into recognized pages wrapped in an OcrResult. recognize is the entry
 * point: it checks the license, times the run and calls performOCR, which picks one process method
 * by the input's subtype. Each process method creates an engine, binarizes each image if
 * ocrSettings asks for it, runs the engine on an ImageRef and collects the pages inside
 * resultBlock, so the first failure ends the whole run. The elapsed time is logged whether the run
 * succeeds or fails.
 */
package io.gallero.sdk.ocr.intelligence

import android.graphics.BitmapFactory
import android.os.SystemClock
import io.gallero.common.Result
import io.gallero.common.ReturnBlockScope
import io.gallero.sap.SapManager
import io.gallero.sdk.entity.Document
import io.gallero.sdk.exceptions.files.FileAccessException
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.ocr.OcrResult
import io.gallero.sdk.ocr.GalleroOcrEngineManager
import io.gallero.sdk.ocr.GalleroOcrEngineManager.BitmapInput
import io.gallero.sdk.ocr.GalleroOcrEngineManager.DocumentInput
import io.gallero.sdk.ocr.GalleroOcrEngineManager.ImageRefsInput
import io.gallero.sdk.ocr.GalleroOcrEngineManager.PagesInput
import io.gallero.sdk.ocr.GalleroOcrEngineManager.UrisInput
import io.gallero.sdk.ocr.GalleroSdkOcrEngine
import io.gallero.sdk.ocr.pdf.BitmapBinarizer
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileType
import io.gallero.sdk.persistence.page.legacy.Page
import io.gallero.sdk.persistence.page.legacy.PageFileStorage
import io.gallero.sdk.util.log.LoggerProvider
import java.io.File
import java.io.IOException
import io.gallero.sdk.ocr.Page as OcrPage

/**
 * Runs OCR on the configured engine input after checking the OCR license.
 */
class TldrOcrPerformer(
    private val sapManager: SapManager,
    private val pageFileStorage: PageFileStorage,
    private val fileIOProcessor: FileIOProcessor,
    private val ocrSettings: OcrSettings,
    private val bitmapBinarizer: BitmapBinarizer,
    private val input: GalleroOcrEngineManager.EngineInput
) : OcrPerformer {

    private val logger = LoggerProvider.getLogger()

    /**
     * Runs [block] in a [ReturnBlockScope]; a failure returned from the scope is passed on and
     * any other error becomes an unknown error.
     */
    private inline fun <T> resultBlock(block: ReturnBlockScope.() -> T): Result<T> =
        try {
            // A new scope is made on every call, and the block's value is wrapped as a success
            // only if nothing was thrown out of it.
            Result.Success(ReturnBlockScope().block())
        } catch (failure: Result.Failure) {
            failure
        } catch (e: Throwable) {
            // Any other throwable, including a Result thrown from the block that is not a Failure,
            // becomes an UnknownError, and a null message falls back to a fixed text.
            Result.UnknownError(e.message ?: "Unknown error")
        }

    /** Uses the document image of the page if it exists, otherwise the original image. */
    @Throws(FileAccessException::class)
    private fun pageToFile(page: Page): File {
        // Both URIs are resolved before checking either. If neither file exists, the missing
        // original file is returned, and processPages then skips that page.
        val documentFile = File(pageFileStorage.getImageURI(page.pageId, PageFileType.DOCUMENT).path)
        val originalFile = File(pageFileStorage.getImageURI(page.pageId, PageFileType.ORIGINAL).path)
        return if (documentFile.exists()) documentFile else originalFile
    }

    private fun performOCR(input: GalleroOcrEngineManager.EngineInput): Result<OcrResult> {
        logger.d("OCR", "Starting OCR")

        // The when is an expression, so it must cover every input subtype; a new subtype needs its
        // own branch here.
        val ocrPages: Result<List<OcrPage>> = when (input) {
            is BitmapInput -> processBitmap(input)
            is PagesInput -> processPages(input)
            is UrisInput -> processUris(input)
            is DocumentInput -> processDocument(input)
            is ImageRefsInput -> processImageRefs(input)
        }

        return when (ocrPages) {
            is Result.Success -> resultBlock {
                // Built inside resultBlock so that a throw from the OcrResult or Document
                // constructor becomes an UnknownError instead of escaping.
                OcrResult(Document(), null, ocrPages.data)
            }
            is Result.Failure -> ocrPages
        }
    }

    private fun processBitmap(input: BitmapInput): Result<List<OcrPage>> {
        val engineResult = GalleroSdkOcrEngine.create()

        // Binarization runs here before resultBlock and passes false as the second argument, while
        // the other paths pass true inside their blocks.
        val binarizedBitmapResult = if (ocrSettings.binarizeImage) {
            bitmapBinarizer.binarizeBitmap(input.bitmap, false)
        } else Result.Success(input.bitmap)

        return resultBlock {
            val engine = getOrReturn(engineResult)
            val binarizedBitmap = getOrReturn(binarizedBitmapResult)

            // use closes the ImageRef once the engine returns, even if run throws.
            val ocrPage = ImageRef.fromBitmap(binarizedBitmap).use { engine.run(it) }

            listOf(getOrReturn(ocrPage))
        }
    }

    private fun processDocument(input: GalleroOcrEngineManager.DocumentInput) = resultBlock {
        val ocrEngine = getOrReturn(GalleroSdkOcrEngine.create())
        input.document.pages.map { page ->
            val bitmap = page.documentImage
                ?: page.originalImage
                ?: throw Result.IoError("Cannot decode an image for PDF page.")
            val binarizedBitmap =
                if (ocrSettings.binarizeImage) getOrReturn(bitmapBinarizer.binarizeBitmap(bitmap, true))
                else bitmap

            val ocrResult = ImageRef.fromBitmap(binarizedBitmap).use { ocrEngine.run(it) }
            // The bitmap is recycled after the engine run. With binarization off, this is the
            // page's own documentImage or originalImage.
            binarizedBitmap.recycle()
            getOrReturn(ocrResult)
        }

    }

    private fun processImageRefs(input: GalleroOcrEngineManager.ImageRefsInput) = resultBlock {
        val engine = getOrReturn(GalleroSdkOcrEngine.create())

        input.images.map { imageRef ->
            val binarizedImageRef = if (ocrSettings.binarizeImage) {
                getOrReturn(bitmapBinarizer.binarizeImageRef(imageRef))
            } else {
                imageRef
            }

            // The identity check means only an ImageRef the binarizer created is closed here, and
            // the caller's refs stay open.
            val ocrPage = if (binarizedImageRef !== imageRef) {
                binarizedImageRef.use { engine.run(it) }
            } else {
                engine.run(binarizedImageRef)
            }
            getOrReturn(ocrPage)
        }
    }

    private fun processPages(input: PagesInput) = resultBlock {
        val engine = getOrReturn(GalleroSdkOcrEngine.create())

        input.pages.map { page ->
            val file = pageToFile(page)

            // A page with no file on disk maps to null and is dropped by filterNotNull. The result
            // can therefore be shorter than input.pages, so result positions need not match page
            // positions.
            if (file.exists()) {
                val bitmap = pageFileStorage.getImage(file)
                    ?: throw Result.IoError("Cannot decode an image for PDF page.")
                val binarizedBitmap =
                    if (ocrSettings.binarizeImage) getOrReturn(bitmapBinarizer.binarizeBitmap(bitmap, true))
                    else bitmap

                val ocrPage = ImageRef.fromBitmap(binarizedBitmap).use { engine.run(it) }
                binarizedBitmap.recycle()
                getOrReturn(ocrPage)
            } else null
        }.filterNotNull()
    }

    private fun processUris(input: UrisInput) = resultBlock {
        val ocrEngine = getOrReturn(GalleroSdkOcrEngine.create())

        // As in processPages, a URI whose file is missing is skipped by mapNotNull instead of
        // failing the run.
        input.uris.mapNotNull { uri ->
            val file = File(uri.path)

            if (file.exists()) {
                // Encrypted input goes through fileIOProcessor, and plain input is decoded
                // directly. The elvis below applies to either branch's null.
                val bitmap = if (input.encryptedInput) {
                    fileIOProcessor.readImage(uri)
                } else {
                    BitmapFactory.decodeFile(uri.path)
                }
                    ?: throw Result.IoError("Cannot decode an image for PDF page.")

                val binarizedBitmap =
                    if (ocrSettings.binarizeImage) getOrReturn(bitmapBinarizer.binarizeBitmap(bitmap, true))
                    else bitmap
                val ocrResult = ImageRef.fromBitmap(binarizedBitmap).use { ocrEngine.run(it) }
                binarizedBitmap.recycle()

                getOrReturn(ocrResult)
            } else {
                null
            }
        }
    }

    private fun trackDuration(ocrStartedMillis: Long) {
        val elapsed = SystemClock.elapsedRealtime() - ocrStartedMillis
        // Milliseconds are divided by 1000f, so 2350 ms is logged as 2.35 sec.
        logger.d("OCR", "Ocr total: ${elapsed / 1000f} sec")
    }

    override fun recognize(): Result<OcrResult> {
        // The license check runs before timing starts, so an invalid license returns without
        // logging any duration.
        if (!sapManager.checkLicenseStatus(Feature.OCR)) return Result.InvalidLicenseError()

        val ocrStartedMillis = SystemClock.elapsedRealtime()

        // Only an IOException that escapes performOCR is caught here. Such an exception is logged
        // and turned into an UnknownError, and the duration is still logged after it.
        val result: Result<OcrResult> = try {
            performOCR(input)
        } catch (e: IOException) {
            logger.logException(e)
            Result.UnknownError(e.message ?: "Unknown IO error")
        }

        trackDuration(ocrStartedMillis)
        return result
    }
}
