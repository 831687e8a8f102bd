/*
 * Runs text recognition on bitmaps, documents, image refs, legacy pages or URIs by wrapping each
 * source in an EngineInput subtype and handing it to an OcrPerformer picked from the current
 * engine mode. Every public recognize method first calls checkMissingLangs, then builds a new
 * performer and returns the Result of its recognize call. The mutable ocrConfig is the only shared
 * state: setOcrConfig replaces it, and later calls read the engine mode and languages from it. URI
 * input is split by scheme, and each group is turned into image refs or file paths before
 * recognition.
 */
package io.gallero.sdk.ocr

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import io.gallero.common.Result
import io.gallero.sap.SapManager
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.entity.Language
import io.gallero.sdk.exceptions.ocr.LanguageNotFoundException
import io.gallero.sdk.image.BufferImageLoadOptions
import io.gallero.sdk.image.BufferLoadMode
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.PathImageLoadOptions
import io.gallero.sdk.image.PathLoadMode
import io.gallero.sdk.ocr.intelligence.OcrPerformer
import io.gallero.sdk.ocr.intelligence.OcrSettings
import io.gallero.sdk.ocr.intelligence.TesseractOcrPerformer
import io.gallero.sdk.ocr.intelligence.TldrOcrPerformer
import io.gallero.sdk.ocr.pdf.BitmapBinarizer
import io.gallero.sdk.pdfgeneration.PdfConfiguration
import io.gallero.sdk.persistence.BlobStoreStrategy
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.legacy.PageFileStorage
import io.gallero.sdk.util.FileChooserUtils
import io.gallero.sdk.util.filterContentUrisAndConvertToImageRefs
import java.io.File
import java.io.InputStream
import java.io.OutputStream

/**
 * Constructor dependencies are handed unchanged to the performer built for each call; blobManager
 * answers only the language and directory queries, and context supplies the content resolver and
 * path lookup used for URIs.
 */
class GalleroOcrEngineManager(
    private val context: Context,
    private val blobManager: BlobManager,
    private val sapManager: SapManager,
    private val blobStoreStrategy: BlobStoreStrategy,
    private val pageFileStorage: PageFileStorage,
    private val fileIOProcessor: FileIOProcessor,
    private val ocrSettings: OcrSettings,
    private val bitmapBinarizer: BitmapBinarizer
) : OcrEngineManager {

    companion object {
        private const val CACHE_DIR = "galleroOcrEngine"
    }

    /**
     * Starts from OcrConfig defaults and is replaced whole by setOcrConfig; each recognize call
     * reads it once in checkMissingLangs and again when choosing and building the performer.
     */
    private var ocrConfig: OcrEngineManager.OcrConfig = OcrEngineManager.OcrConfig()

    /**
     * Runs before any input is wrapped, so a missing language surfaces as a thrown exception, not
     * as a Result, in every entry point including recognizeFromUris, where it sits outside the
     * try.
     */
    private fun checkMissingLangs() {
        // Only non-GALLERO_OCR modes need installed language blobs. Example: with languages {A, B}
        // and only A installed, the exception lists [B].
        if (ocrConfig.engineMode != OcrEngineManager.EngineMode.GALLERO_OCR) {
            // Set difference, so languages installed but not configured are ignored and an empty
            // configured set never throws.
            val missingLanguages = ocrConfig.languages - installedLanguages
            if (missingLanguages.isNotEmpty()) {
                throw LanguageNotFoundException("$missingLanguages Provided set of languages was not presented on device")
            }
        }
    }

    /**
     * Common view the performers receive; size counts images or pages, for example 3 for a
     * three-URI list or pageCount for a document.
     */
    sealed class EngineInput {
        abstract val engineMode: OcrEngineManager.EngineMode
        abstract val pdfConfig: PdfConfiguration?
        abstract val outputFile: File?
        abstract val sourceOcrPages: List<Page>
        abstract val size: Int
    }

    /**
     * encryptedInput carries the sourceFilesEncrypted flag from recognizeFromUris; the other entry
     * points never build this type.
     */
    data class UrisInput(
        val uris: List<Uri>,
        val encryptedInput: Boolean = false,
        override val engineMode: OcrEngineManager.EngineMode = OcrEngineManager.EngineMode.GALLERO_OCR,
        override val pdfConfig: PdfConfiguration? = null,
        override val outputFile: File? = null,
        override val sourceOcrPages: List<Page> = emptyList()
    ) : EngineInput() {
        override val size: Int
            get() = uris.size
    }

    data class BitmapInput(
        val bitmap: Bitmap,
        override val engineMode: OcrEngineManager.EngineMode = OcrEngineManager.EngineMode.GALLERO_OCR,
        override val pdfConfig: PdfConfiguration? = null,
        override val outputFile: File? = null,
        override val sourceOcrPages: List<Page> = emptyList()
    ) : EngineInput() {
        /**
         * Fixed at one because the input is a single bitmap; unlike the other subtypes it is
         * stored, not recomputed on each read.
         */
        override val size: Int = 1
    }

    data class DocumentInput(
        val document: Document,
        override val engineMode: OcrEngineManager.EngineMode = OcrEngineManager.EngineMode.GALLERO_OCR,
        override val pdfConfig: PdfConfiguration? = null,
        override val outputFile: File? = null,
        override val sourceOcrPages: List<Page> = emptyList()
    ) : EngineInput() {
        override val size: Int
            get() = document.pageCount
    }

    data class ImageRefsInput(
        val images: List<ImageRef>,
        override val engineMode: OcrEngineManager.EngineMode = OcrEngineManager.EngineMode.GALLERO_OCR,
        override val pdfConfig: PdfConfiguration? = null,
        override val outputFile: File? = null,
        override val sourceOcrPages: List<Page> = emptyList()
    ) : EngineInput() {
        override val size: Int
            get() = images.size
    }

    /**
     * The legacy page type is written in full to keep it apart from the unqualified Page used by
     * sourceOcrPages.
     */
    data class PagesInput(
        val pages: List<io.gallero.sdk.persistence.page.legacy.Page>,
        override val engineMode: OcrEngineManager.EngineMode = OcrEngineManager.EngineMode.GALLERO_OCR,
        override val pdfConfig: PdfConfiguration? = null,
        override val outputFile: File? = null,
        override val sourceOcrPages: List<Page> = emptyList()
    ) : EngineInput() {
        override val size: Int
            get() = pages.size
    }

    /**
     * The switch is on ocrConfig.engineMode; the languages argument reaches only the TESSERACT
     * performer.
     */
    private fun createOcrPerformer(engineInput: EngineInput, languages: Set<Language>): OcrPerformer =
        when (ocrConfig.engineMode) {
            OcrEngineManager.EngineMode.TESSERACT -> {
                TesseractOcrPerformer(
                    sapManager,
                    languages,
                    blobStoreStrategy,
                    pageFileStorage,
                    fileIOProcessor,
                    ocrSettings,
                    bitmapBinarizer,
                    engineInput
                )
            }
            OcrEngineManager.EngineMode.GALLERO_OCR -> {
                // This performer receives no language set, matching checkMissingLangs, which skips
                // GALLERO_OCR.
                TldrOcrPerformer(
                    sapManager,
                    pageFileStorage,
                    fileIOProcessor,
                    ocrSettings,
                    bitmapBinarizer,
                    engineInput
                )
            }
        }

    private fun saveStreamToFile(fileOutputStream: OutputStream, inputSteam: InputStream) {
        fileOutputStream.use { it.write(inputSteam.readBytes()) }
    }

    /**
     * Read from blobManager on every access, not cached here, so checkMissingLangs sees whatever
     * blobManager reports at call time.
     */
    override val installedLanguages: Set<Language>
        get() = blobManager.allLanguagesWithAvailableOcrBlobs

    override val languageDataPath: File
        get() = blobManager.ocrBlobsDirectory

    /**
     * Same sequence as the other recognize methods: language check, wrap the input with default
     * fields, then recognize on a fresh performer.
     */
    override fun recognizeFromBitmap(
        bitmap: Bitmap
    ): Result<OcrResult> {
        checkMissingLangs()

        val performer = createOcrPerformer(
            engineInput = BitmapInput(bitmap),
            languages = ocrConfig.languages
        )
        return performer.recognize()
    }

    /**
     * The document's pageCount becomes the input size the performer sees.
     */
    override fun recognizeFromDocument(
        document: Document
    ): Result<OcrResult> {
        checkMissingLangs()

        val performer = createOcrPerformer(
            engineInput = DocumentInput(document),
            languages = ocrConfig.languages
        )
        return performer.recognize()
    }

    override fun recognizeFromImageRefs(
        images: List<ImageRef>
    ): Result<OcrResult> {
        checkMissingLangs()

        val performer = createOcrPerformer(
            engineInput = ImageRefsInput(images),
            languages = ocrConfig.languages
        )
        return performer.recognize()
    }

    /**
     * Kept for legacy page lists; the flow matches the other entry points apart from the
     * PagesInput wrapper.
     */
    @Deprecated(message = "Use generateFromDocument() instead")
    override fun recognizeFromPages(
        pages: List<io.gallero.sdk.persistence.page.legacy.Page>
    ): Result<OcrResult> {
        checkMissingLangs()

        val performer = createOcrPerformer(
            engineInput = PagesInput(pages),
            languages = ocrConfig.languages
        )
        return performer.recognize()
    }

    /**
     * Unlike the other entry points, any Throwable after the language check is turned into
     * Result.UnknownError, including errors rethrown from the recognition block below.
     */
    override fun recognizeFromUris(imageFileUris: List<Uri>, sourceFilesEncrypted: Boolean): Result<OcrResult> {
        checkMissingLangs()

        return try {
            // Content-scheme URIs become lazily loaded buffer image refs; a Failure from this
            // conversion is returned unchanged.
            val imageRefsResult = filterContentUrisAndConvertToImageRefs(
                context.contentResolver,
                imageFileUris,
                BufferImageLoadOptions(loadMode = BufferLoadMode.LAZY)
            )
            if (imageRefsResult is Result.Failure) {
                return imageRefsResult
            }

            val imageRefs = imageRefsResult.getOrNull()

            val contentUris = imageFileUris.filter { it.scheme != "content" }

            // With no refs from content URIs, the remaining URIs are mapped to paths and sent as
            // UrisInput; a URI for which getPath returns null is dropped, so the input can be
            // shorter than the list passed in, and the local imageFileUris hides the parameter of
            // the same name.
            if (imageRefs.isNullOrEmpty()) {
                val imagePaths = contentUris.mapNotNull {
                    FileChooserUtils.getPath(context, it, fileIOProcessor)
                }
                val imageFileUris = imagePaths.map { Uri.parse(it) }
                return createOcrPerformer(
                    engineInput = UrisInput(imageFileUris, sourceFilesEncrypted),
                    languages = ocrConfig.languages
                ).recognize()
            }

            // Refs built from URI paths come first, then the content refs, so for input [content
            // A, file B] recognition sees [B, A].
            val allImageRefs = contentUris.mapNotNull { it.path }
                .map {
                    ImageRef.fromPath(
                        it, PathImageLoadOptions(loadMode = PathLoadMode.LAZY)
                    )
                } + imageRefs

            // All image refs are closed after recognition; close errors after a successful run are ignored
            val result = try {
                // Goes through the public method, so checkMissingLangs runs a second time with the
                // same config.
                recognizeFromImageRefs(allImageRefs.toList())
            } catch (e: Throwable) {
                // On failure every ref is still closed, and each close error is attached to the
                // original as suppressed before it is rethrown to the outer catch.
                allImageRefs.forEach { imageRef ->
                    try {
                        imageRef.close()
                    } catch (closeError: Throwable) {
                        e.addSuppressed(closeError)
                    }
                }
                throw e
            }
            allImageRefs.forEach { imageRef ->
                try {
                    imageRef.close()
                } catch (closeError: Throwable) {
                }
            }
            result
        } catch (e: Throwable) {
            // A null exception message becomes the fixed text Unknown error.
            Result.UnknownError(e.message ?: "Unknown error")
        }
    }

    override fun setOcrConfig(ocrConfig: OcrEngineManager.OcrConfig) {
        // Later recognize calls use the new value for both the language check and the choice of
        // performer.
        this.ocrConfig = ocrConfig
    }
}
