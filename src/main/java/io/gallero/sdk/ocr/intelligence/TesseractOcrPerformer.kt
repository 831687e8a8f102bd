/*
 * Runs Tesseract OCR through the tess-two binding on one of several input kinds, turning each
 * recognized image into a page that holds its text, its mean confidence and a tree of paragraphs,
 * lines and words. recognize checks the OCR license first. It then builds one TessBaseAPI for the
 * configured languages and dispatches on the input type to a processor. Each processor loads its
 * images, optionally binarizes them, feeds them to the engine and collects one page per image.
 * Every processor ends the engine in a finally block, so one API instance serves exactly one
 * recognize pass. Errors travel as Result values; some are thrown as Result.Failure and caught
 * back into a return value.
 */
package io.gallero.sdk.ocr.intelligence

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.SystemClock

import com.googlecode.leptonica.android.Pix
import com.googlecode.tesseract.android.ResultIterator
import com.googlecode.tesseract.android.TessBaseAPI

import io.gallero.common.Result
import io.gallero.sap.SapManager
import io.gallero.sdk.entity.Document
import io.gallero.sdk.entity.Language
import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.ocr.Block
import io.gallero.sdk.ocr.Line
import io.gallero.sdk.ocr.OcrElement
import io.gallero.sdk.ocr.OcrResult
import io.gallero.sdk.ocr.GalleroOcrEngineManager
import io.gallero.sdk.ocr.Word
import io.gallero.sdk.ocr.pdf.BitmapBinarizer
import io.gallero.sdk.ocr.utils.OcrUtils
import io.gallero.sdk.persistence.BlobStoreStrategy
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.legacy.Page
import io.gallero.sdk.persistence.page.legacy.PageFileStorage
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider

import java.io.File
import java.io.IOException

import kotlin.reflect.KClass

/**
 * The input to recognize is fixed at construction, so recognize takes no arguments and each
 * instance describes one OCR job.
 */
internal class TesseractOcrPerformer(
    private val sapManager: SapManager,
    private val languages: Set<Language>,
    private val blobStoreStrategy: BlobStoreStrategy,
    private val pageFileStorage: PageFileStorage,
    private val fileIOProcessor: FileIOProcessor,
    private val ocrSettings: OcrSettings,
    private val bitmapBinarizer: BitmapBinarizer,
    private val input: GalleroOcrEngineManager.EngineInput
) : OcrPerformer {

    private val logger: Logger = LoggerProvider.getLogger()

    /**
     * Reads the text, confidence and bounding box of the element the iterator currently points at,
     * at the given level. The box is divided by the thresholded image size to give fractions. For
     * example, box [100, 50, 300, 80] on a 1000x500 image gives left 0.1, top 0.1, right 0.3,
     * bottom 0.16. The points run top-left, top-right, bottom-right, bottom-left. Children are
     * left empty; OcrUtils nests elements later.
     */
    private fun <T : OcrElement> extractBlock(
        iterator: ResultIterator,
        pageIteratorLevel: Int,
        thresholdedImage: Pix?,
        ocrElementType: KClass<out T>,
    ): T {
        // A null text becomes an empty string, so every element carries non-null text.
        val text = iterator.getUTF8Text(pageIteratorLevel) ?: ""
        val boundingBox = iterator.getBoundingBox(pageIteratorLevel)
        val rect = Rect()
        val relativeRect = RectF()
        var relativePoints: List<PointF> = emptyList()
        // When the box does not have exactly four values, or no thresholded image exists, the
        // points stay an empty list.
        if (boundingBox.size == 4) {
            rect.set(boundingBox[0], boundingBox[1], boundingBox[2], boundingBox[3])
            if (thresholdedImage != null) {
                relativeRect.set(
                    boundingBox[0].toFloat() / thresholdedImage.width,
                    boundingBox[1].toFloat() / thresholdedImage.height,
                    boundingBox[2].toFloat() / thresholdedImage.width,
                    boundingBox[3].toFloat() / thresholdedImage.height
                )
                relativePoints =
                    listOf(
                        PointF(relativeRect.left, relativeRect.top),
                        PointF(relativeRect.right, relativeRect.top),
                        PointF(relativeRect.right, relativeRect.bottom),
                        PointF(relativeRect.left, relativeRect.bottom)
                    )
            }
        }
        // Matching is by exact KClass equality, so only these three classes are accepted; anything
        // else throws IllegalArgumentException.
        val element: Any = when (ocrElementType) {
            Block::class -> Block(text, iterator.confidence(pageIteratorLevel), relativePoints, emptyList())
            Line::class -> Line(text, iterator.confidence(pageIteratorLevel), relativePoints, emptyList())
            Word::class -> Word(text, iterator.confidence(pageIteratorLevel), relativePoints, emptyList())
            else -> throw IllegalArgumentException("Unsupported block type: $ocrElementType")
        }
        // The cast matches because each branch builds exactly the class that was passed in as T.
        @Suppress("UNCHECKED_CAST")
        return element as T
    }

    /**
     * Walks the current recognition result from the start at one iterator level and returns the
     * elements in iterator order.
     */
    private fun <T : OcrElement> getOcrElements(
        tess: TessBaseAPI,
        pageIteratorLevel: Int,
        ocrElementType: KClass<out T>,
    ): List<T> {
        val ocrElements = mutableListOf<T>()
        var iterator: ResultIterator?
        val thresholdedImage = tess.thresholdedImage
        // Without a result iterator the list stays empty, but the thresholded image is still
        // recycled below.
        iterator = tess.resultIterator
        if (iterator != null) {
            iterator.begin()

            // begin() already positions the iterator on the first element and next() advances
            // before reading. The first element is therefore read outside the loop, so the list
            // has at least one entry whenever an iterator exists.
            ocrElements.add(extractBlock(iterator, pageIteratorLevel, thresholdedImage, ocrElementType))
            while (iterator.next(pageIteratorLevel)) {
                ocrElements.add(extractBlock(iterator, pageIteratorLevel, thresholdedImage, ocrElementType))
            }
            // Releases the native iterator before returning.
            iterator.delete()
        }
        // Each call reads thresholdedImage afresh and recycles the Pix it received. The three
        // level passes per page therefore each get and free their own one.
        thresholdedImage?.recycle()
        return ocrElements
    }

    /**
     * Language codes are joined with '+', so ["eng", "deu"] becomes "eng+deu". PSM_AUTO_OSD
     * selects automatic page segmentation with orientation and script detection.
     */
    private fun initTessApi(languages: List<String>): TessBaseAPI {
        val tessBaseAPI = TessBaseAPI()
        // tess-two takes the directory that holds the tessdata folder, not tessdata itself.
        val ocrDataDirPath = blobStoreStrategy.ocrDataDirectory.parent
        tessBaseAPI.init(ocrDataDirPath, languages.joinToString("+"))
        tessBaseAPI.pageSegMode = TessBaseAPI.PageSegMode.PSM_AUTO_OSD
        return tessBaseAPI
    }

    private fun ocrWithAvailableLanguages(
        input: GalleroOcrEngineManager.EngineInput,
        languages: Set<Language>,
    ): Result<OcrResult> {
        // One engine is created per call and handed to exactly one processor, which ends it.
        val tess = initTessApi(Language.languageCodes(languages))

        // The when expression has no else branch. It compiles only because EngineInput's subtypes
        // are limited to these five.
        val resultPages = when (input) {
            is GalleroOcrEngineManager.BitmapInput  -> processBitmap(input, tess)
            is GalleroOcrEngineManager.PagesInput   -> processPages(input, tess)
            is GalleroOcrEngineManager.UrisInput    -> processUris(input, tess)
            is GalleroOcrEngineManager.DocumentInput -> processDocument(input, tess)
            is GalleroOcrEngineManager.ImageRefsInput -> processImageRefs(input, tess)
        }

        // Only a successful page list is wrapped into an OcrResult, with a new Document and null
        // as the second argument.
        return if (resultPages is Result.Success) {
            try {
                Result.Success(OcrResult(Document(), null, resultPages.data))
            } catch (failure: Result.Failure) {
                failure
            } catch (e: Throwable) {
                Result.UnknownError(e.message ?: "Unknown error")
            }
        } else {
            // Any other result is passed on unchanged, only retyped to the OcrResult result type.
            @Suppress("UNCHECKED_CAST")
            resultPages as Result<OcrResult>
        }
    }

    /**
     * Uses the DOCUMENT image file if it exists. Otherwise it falls back to the ORIGINAL path even
     * when that file is missing too, so callers must check exists().
     */
    private fun pageToFile(page: Page): File {
        val filePath = File(pageFileStorage.getImageURI(page.pageId, io.gallero.sdk.persistence.page.PageFileType.DOCUMENT).path)
        return if (filePath.exists()) filePath else File(pageFileStorage.getImageURI(page.pageId, io.gallero.sdk.persistence.page.PageFileType.ORIGINAL).path)
    }

    private fun processBitmap(input: GalleroOcrEngineManager.BitmapInput, tessBaseAPI: TessBaseAPI): Result<List<io.gallero.sdk.ocr.Page>> = try {
        val bitmap: Bitmap = if (ocrSettings.binarizeImage) {
            val result = bitmapBinarizer.binarizeBitmap(input.bitmap, true)
            // A failed binarization returns here; the finally block still ends the engine.
            if (result !is Result.Success) return result as Result.Failure
            result.data
        } else {
            input.bitmap
        }
        tessBaseAPI.setImage(bitmap)
        Result.Success(listOf(processOcrPage(tessBaseAPI)))
    } finally {
        tessBaseAPI.end()
    }

    /**
     * A page uses its document image, or its original image when there is none.
     */
    private fun processDocument(input: GalleroOcrEngineManager.DocumentInput, tessBaseAPI: TessBaseAPI): Result<List<io.gallero.sdk.ocr.Page>> = try {
        val ocrPages = mutableListOf<io.gallero.sdk.ocr.Page>()
        input.document.pages.forEach { page ->
            val bitmap = page.documentImage ?: page.originalImage ?: return Result.IoError("Cannot decode an image for PDF page.")
            val binarizedBitmap: Bitmap = if (ocrSettings.binarizeImage) {
                val result = bitmapBinarizer.binarizeBitmap(bitmap, true)
                if (result !is Result.Success) return result as Result.Failure
                result.data
            } else {
                bitmap
            }
            tessBaseAPI.setImage(binarizedBitmap)
            // The source bitmap is recycled once it has been handed to the engine.
            bitmap.recycle()
            ocrPages.add(processOcrPage(tessBaseAPI))
        }
        Result.Success(ocrPages)
    } finally {
        tessBaseAPI.end()
    }

    private fun processImageRefs(input: GalleroOcrEngineManager.ImageRefsInput, tessBaseAPI: TessBaseAPI): Result<List<io.gallero.sdk.ocr.Page>> = try {
        val ocrPages = mutableListOf<io.gallero.sdk.ocr.Page>()
        for (imageRef in input.images) {
            val bitmapResult = imageRef.toBitmap()
            (bitmapResult as? Result.Failure)?.let { return it }
            val bitmap = bitmapResult.getOrThrow()
            val binarizedBitmap: Bitmap = if (ocrSettings.binarizeImage) {
                val binarizeResult = bitmapBinarizer.binarizeBitmap(bitmap, true)
                (binarizeResult as? Result.Failure)?.let { return it }
                binarizeResult.getOrThrow()
            } else {
                bitmap
            }
            tessBaseAPI.setImage(binarizedBitmap)
            bitmap.recycle()
            ocrPages.add(processOcrPage(tessBaseAPI))
        }
        Result.Success(ocrPages)
    } finally {
        tessBaseAPI.end()
    }

    /**
     * Reads the full text and mean confidence, then makes three passes over the same recognition
     * at paragraph, line and word level. OcrUtils.buildTreeStructure nests those passes into
     * cells. The page polygon is always the full-page polygon from PolygonHelper.
     */
    private fun processOcrPage(tess: TessBaseAPI): io.gallero.sdk.ocr.Page {
        val ocrText = tess.utF8Text
        val meanConfidence = tess.meanConfidence().toDouble()
        val ocrElementBlocks = getOcrElements(tess, TessBaseAPI.PageIteratorLevel.RIL_PARA, Block::class)
        val ocrElementLines = getOcrElements(tess, TessBaseAPI.PageIteratorLevel.RIL_TEXTLINE, Line::class)
        val ocrElementWords = getOcrElements(tess, TessBaseAPI.PageIteratorLevel.RIL_WORD, Word::class)
        val polygon = PolygonHelper.getFullPolygon()
        val ocrCells = OcrUtils.buildTreeStructure(ocrElementBlocks, ocrElementLines, ocrElementWords)
        return io.gallero.sdk.ocr.Page(ocrText!!, meanConfidence, polygon, ocrCells)
    }

    /**
     * Pages whose image file does not exist are skipped silently, so the result can hold fewer
     * pages than the input.
     */
    private fun processPages(input: GalleroOcrEngineManager.PagesInput, tess: TessBaseAPI): Result<List<io.gallero.sdk.ocr.Page>> {
        val ocrPages = mutableListOf<io.gallero.sdk.ocr.Page>()
        try {
            try {
                input.pages.forEach { page ->
                    val image = pageToFile(page)
                    if (image.exists()) {

                        // This return leaves processPages itself from inside the forEach lambda;
                        // the inner finally still ends the engine.
                        val pageImage = pageFileStorage.getImage(image) ?: return Result.IoError("Cannot decode an image for PDF page.")

                        val bitmap: Bitmap = if (ocrSettings.binarizeImage) {
                            // getOrThrow throws on a failed binarization. The outer catch returns
                            // it as the failure.
                            bitmapBinarizer.binarizeBitmap(pageImage, true).getOrThrow()
                        } else {
                            pageImage
                        }

                        tess.setImage(bitmap)
                        pageImage.recycle()
                        ocrPages.add(processOcrPage(tess))
                    }
                }
            } finally {
                // The engine is ended before the outer catch turns the throwable into a result.
                tess.end()
            }
        } catch (t: Throwable) {
            // Processing stops at the first error, which is returned as a failure
            return t as? Result.Failure ?: Result.UnknownError(t.message ?: "Unknown error")
        }
        return Result.Success(ocrPages)
    }

    /**
     * Files that do not exist are skipped. Encrypted input is read through fileIOProcessor; plain
     * input is decoded straight from the path.
     */
    private fun processUris(input: GalleroOcrEngineManager.UrisInput, tess: TessBaseAPI): Result<List<io.gallero.sdk.ocr.Page>> {
        try {
            val ocrPages = mutableListOf<io.gallero.sdk.ocr.Page>()

            try {
                input.uris.forEach { uri ->
                    val imageFile = File(uri.path)

                    if (imageFile.exists()) {
                        // A failed encrypted read is thrown as IoError and comes back as the
                        // returned failure.
                        val pageImage = if (input.encryptedInput) {
                            // The thrown IoError is caught below and returned as the failure.
                            fileIOProcessor.readImage(uri) ?: throw Result.IoError("Cannot decode an image for PDF page.")
                        } else {
                            BitmapFactory.decodeFile(uri.path)
                        }

                        if (ocrSettings.binarizeImage) {
                            // getOrThrow throws on a failed binarization, and the catch below
                            // returns that throwable as the failure.
                            val binarized = bitmapBinarizer.binarizeBitmap(pageImage!!, true).getOrThrow()
                            tess.setImage(binarized)
                            binarized.recycle()
                        } else {
                            tess.setImage(pageImage)
                        }

                        pageImage.recycle()
                        ocrPages.add(processOcrPage(tess))
                    }
                }
            } catch (t: Throwable) {
                // Processing stops at the first error, which is returned as a failure
                return t as? Result.Failure ?: Result.UnknownError(t.message ?: "Unknown error")
            }
            return Result.Success(ocrPages)
        } finally {
            // The engine is ended on every exit, including the early returns from the catch block.
            tess.end()
        }
    }

    /**
     * elapsedRealtime counts milliseconds, so a start 2350 ms earlier logs "Ocr total: 2.35 sec".
     */
    private fun trackDuration(ocrStarted: Long) {
        val ocrFinished = SystemClock.elapsedRealtime()
        val ocrElapsed = ocrFinished - ocrStarted
        logger.d("OCR", "Ocr total: ${ocrElapsed / 1000f} sec")
    }

    /**
     * The license is checked before any engine or timing work. An invalid license returns
     * InvalidLicenseError without touching the engine.
     */
    override fun recognize(): Result<OcrResult> {

        if (!sapManager.checkLicenseStatus(Feature.OCR)) {
            return Result.InvalidLicenseError()
        }

        val result: Result<OcrResult>

        val ocrStarted = SystemClock.elapsedRealtime()

        // Only IOException is caught here and turned into IoError. Other exceptions escape
        // recognize, and no duration is logged for them.
        result = try {
            logger.d("OCR", "Starting OCR with languages: $languages")
            ocrWithAvailableLanguages(input, languages)
        } catch (e: IOException) {
            logger.logException(e)
            Result.IoError(e.message ?: "Unknown IO error")
        }

        // The duration is logged for both successful and failed results.
        trackDuration(ocrStarted)

        return result
    }
}
