/*
 * Runs OCR over a document when the OCR feature is licensed, and stores the recognised text on the
 * document. composeDocument checks the license and then collects the languages that have OCR
 * blobs. It then runs createPDF, which goes through performOCR to ocrWithDefaultLanguage. That
 * method maps the input to an engine input, picks a generation iterator from the engine mode and
 * drains it page by page. On success the text and a DONE status are written to the document and
 * the elapsed time is logged. An IOException during this work hands the same document and input to
 * simpleComposer instead.
 */
package io.gallero.sdk.ocr.docprocessing.compose

import android.os.SystemClock
import io.gallero.common.Result
import io.gallero.sap.SapManager
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.docprocessing.compose.BitmapInput
import io.gallero.sdk.docprocessing.compose.Composer
import io.gallero.sdk.docprocessing.compose.ComposerCache
import io.gallero.sdk.docprocessing.compose.DocumentInput
import io.gallero.sdk.docprocessing.compose.ImageRefsInput
import io.gallero.sdk.docprocessing.compose.PagesInput
import io.gallero.sdk.docprocessing.compose.PdfGeneratorInput
import io.gallero.sdk.docprocessing.compose.SimpleComposer
import io.gallero.sdk.docprocessing.compose.UrisInput
import io.gallero.sdk.entity.Document
import io.gallero.sdk.entity.Language
import io.gallero.sdk.entity.OcrStatus
import io.gallero.sdk.exceptions.ocr.OcrBlobException
import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.ocr.OcrEngineManager
import io.gallero.sdk.ocr.GalleroOcrEngineManager
import io.gallero.sdk.ocr.intelligence.OcrSettings
import io.gallero.sdk.ocr.pdf.BitmapBinarizer
import io.gallero.sdk.ocr.pdf.GenerationIterator
import io.gallero.sdk.ocr.pdf.TesseractGenerationIteratorImpl
import io.gallero.sdk.ocr.pdf.TldrGenerationIteratorImpl
import io.gallero.sdk.persistence.document.DocumentStoreStrategy
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.legacy.PageFileStorage
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import java.io.IOException

/**
 * Most dependencies are only forwarded to the generation iterators. sapManager gates the whole
 * run, and simpleComposer serves as the IOException fallback.
 */
class OcrComposer(
    private val fileIOProcessor: FileIOProcessor,
    private val documentStoreStrategy: DocumentStoreStrategy,
    private val pageFileStorage: PageFileStorage,
    private val bitmapBinarizer: BitmapBinarizer,
    private val blobManager: BlobManager,
    private val composerCache: ComposerCache,
    private val simpleComposer: SimpleComposer,
    private val sapManager: SapManager,
    private val ocrSettings: OcrSettings
) : Composer {
    private val logger: Logger = LoggerProvider.getLogger()

    private fun createPDF(
            document: Document,
            input: PdfGeneratorInput,
            availableLanguages: Set<Language>
        ): String = performOCR(document, input, availableLanguages)

    private fun ocrWithDefaultLanguage(
            document: Document,
            input: PdfGeneratorInput,
            availableLanguages: Set<Language>
    ): String {
        // The when has no else branch, so it must name every input subtype; a new
        // PdfGeneratorInput subtype needs a branch here. Only UrisInput carries an extra flag,
        // inputEncrypted.
        val engineInput: GalleroOcrEngineManager.EngineInput = when (input) {
            is PagesInput -> GalleroOcrEngineManager.PagesInput(input.pages)
            is UrisInput -> GalleroOcrEngineManager.UrisInput(input.uris, input.inputEncrypted)
            is BitmapInput -> GalleroOcrEngineManager.BitmapInput(input.bitmap)
            is DocumentInput -> GalleroOcrEngineManager.DocumentInput(input.document)
            is ImageRefsInput -> GalleroOcrEngineManager.ImageRefsInput(input.images)
        }

        // Only the Tesseract iterator receives the languages, blob manager, binarizer and OCR
        // settings. The Gallero OCR iterator works from the document and input alone.
        val generationIterator: GenerationIterator = when (engineInput.engineMode) {
            OcrEngineManager.EngineMode.TESSERACT -> {
                TesseractGenerationIteratorImpl(
                    documentStoreStrategy,
                    pageFileStorage,
                    fileIOProcessor,
                    blobManager,
                    composerCache,
                    bitmapBinarizer,
                    document,
                    engineInput,
                    availableLanguages,
                    ocrSettings
                )
            }
            OcrEngineManager.EngineMode.GALLERO_OCR -> {
                TldrGenerationIteratorImpl(
                    documentStoreStrategy,
                    pageFileStorage,
                    fileIOProcessor,
                    document,
                    engineInput
                )
            }
        }

        // Each generateNextPage call handles one page, and a false result ends the loop. The
        // finally block recycles the iterator even when page generation throws, so the exception
        // still propagates to composeDocument's catch.
        return try {
            while (generationIterator.generateNextPage()) {
                logger.d(OCR_LOG_TAG, "Page generated: ${generationIterator.detectedText}")
            }
            generationIterator.detectedText
        } finally {
            generationIterator.recycle()
        }
    }

    /**
     * Only logs the language set and delegates, so the OCR path has a single entry point.
     */
    private fun performOCR(
        document: Document,
        input: PdfGeneratorInput,
        availableLanguages: Set<Language>
    ): String {
        logger.d(OCR_LOG_TAG, "Starting OCR with languages: $availableLanguages")
        return ocrWithDefaultLanguage(document, input, availableLanguages)
    }

    /**
     * Sets status and text on the passed Document object in place. Nothing here writes the
     * document to storage.
     */
    private fun saveMetaData(
            document: Document,
            detectedText: String,
    ) {
        document.apply {
            ocrStatus = OcrStatus.DONE
            ocrText = detectedText
        }
        trackDocument(document)
    }


    /**
     * Only logs, and only when a language has been assigned to the document.
     */
    private fun trackDocument(document: Document) {
        if (document.language != null) {
            logger.d(OCR_LOG_TAG, "Document language assigned: ${document.language?.ocrBlobLanguageTag}")
        }
    }

    /**
     * A document without a language gets no timing log. For example, a start of 10000 ms and a
     * current elapsedRealtime of 12500 ms give (12500 - 10000) / 1000f = 2.5 sec; the float
     * divisor keeps the fraction.
     */
    private fun trackDuration(document: Document, ocrStartedMillis: Long) {
        document.language ?: return
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val totalOcrDurationSec = (elapsedRealtime - ocrStartedMillis) / 1000f
        logger.d(OCR_LOG_TAG, "Ocr total: $totalOcrDurationSec sec")
    }

    /**
     * Without an OCR license this returns ComponentUnavailableError before any work starts, and
     * the document is left untouched.
     */
    override fun composeDocument(document: Document, input: PdfGeneratorInput): Result<Unit> {
        if (!sapManager.checkLicenseStatus(Feature.OCR)) {
            return Result.ComponentUnavailableError("OCR feature is not available due to license restrictions")
        }

        return try {
            // The start time is taken before the blob lookup, so the logged duration includes that
            // lookup as well as OCR.
            val ocrStarted = SystemClock.elapsedRealtime()
            val availableLanguages = blobManager.allLanguagesWithAvailableOcrBlobs

            if (availableLanguages.isEmpty()) {
                logger.d(OCR_LOG_TAG, "OCR languages blobs are not available - abort OCR")
                throw OcrBlobException("OCR languages blobs are not available")
            }
            // If an exception is raised here, saveMetaData never runs, so the document keeps its
            // previous ocrStatus and ocrText.
            val detectedText = createPDF(document, input, availableLanguages)
            saveMetaData(document, detectedText)
            trackDuration(document, ocrStarted)
            Result.Success(Unit)
        } catch (e: IOException) {
            // The fallback's Result becomes this method's result, so an IOException never reaches
            // the caller.
            simpleComposer.composeDocument(document, input)
        }
    }

    private companion object {
        /**
         * The same tag is used for every log line in this class.
         */
        const val OCR_LOG_TAG = "OCR"
    }
}
