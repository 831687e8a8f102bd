/*
 * Generates PDFs carrying OCR text from page images, behind many public overloads that differ only
 * in how pages arrive (file or content URIs, image refs, legacy pages, a processing document),
 * where the PDF is written, and whether existing OCR pages are supplied. Each overload first
 * requires the OCR and PDF-creation licenses and, unless OCR pages are supplied, checks that the
 * configured languages are installed. It then wraps its input in an engine input and calls the
 * private generate. That method creates a fresh pending Document, drives a page iterator chosen by
 * engine mode, and stores the joined text on the document. If OCR throws an IOException, it
 * composes the same input into a PDF without OCR instead. URI overloads turn content URIs into
 * in-memory image refs; when any exist, they route the whole input through generateFromImageRefs
 * and close those refs themselves.
 */
package io.gallero.sdk.ocr.pdf

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.SystemClock
import androidx.core.net.toFile
import androidx.core.net.toUri
import io.gallero.common.Result
import io.gallero.common.ReturnBlockScope
import io.gallero.sap.SapManager
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.di.DependencyCheckUtils
import io.gallero.sdk.docprocessing.compose.BitmapInput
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
import io.gallero.sdk.image.BufferImageLoadOptions
import io.gallero.sdk.image.BufferLoadMode
import io.gallero.sdk.image.EncryptionMode
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.PathImageLoadOptions
import io.gallero.sdk.image.PathLoadMode
import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.ocr.OcrEngineManager
import io.gallero.sdk.ocr.OcrResult
import io.gallero.sdk.ocr.Page
import io.gallero.sdk.ocr.GalleroOcrEngineManager
import io.gallero.sdk.ocr.intelligence.OcrSettings
import io.gallero.sdk.pdf.PdfGenerator
import io.gallero.sdk.pdfgeneration.PdfConfiguration
import io.gallero.sdk.persistence.document.DocumentStoreStrategy
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.legacy.PageFileStorage
import io.gallero.sdk.util.FileChooserUtils
import io.gallero.sdk.util.filterContentUrisAndConvertToImageRefs
import io.gallero.sdk.util.log.LoggerProvider
import java.io.File
import java.io.IOException
import java.security.NoSuchAlgorithmException
import java.util.UUID

/**
 * Every field is a val fixed at construction, including ocrConfig, whose engine mode and languages
 * apply to each call that reads it. Each generation call builds its own pending Document and
 * iterator, so page state is not carried from one run to the next.
 */
internal class GalleroOcrPdfGenerator(private val context: Context,
                                      private val fileIOProcessor: FileIOProcessor,
                                      private val documentStoreStrategy: DocumentStoreStrategy,
                                      @Suppress("DEPRECATION") private val pageFileStorage: PageFileStorage,
                                      private val bitmapBinarizer: BitmapBinarizer,
                                      private val blobManager: BlobManager,
                                      private val composerCache: ComposerCache,
                                      private val simpleComposer: SimpleComposer,
                                      private val ocrSettings: OcrSettings,
                                      private val sapManager: SapManager,
                                      private val ocrConfig: OcrEngineManager.OcrConfig) : PdfGenerator, OcrPdfGenerator {
    private val logger = LoggerProvider.getLogger()

    /**
     * Language availability is checked only for Tesseract, since the Gallero OCR engine needs no
     * language blobs. For example, requested {de, en} with installed {en} yields missing {de}, and
     * the call fails before any work starts.
     */
    private fun checkMissingLangs(ocrConfig: OcrEngineManager.OcrConfig): Result<Unit> {
        if (ocrConfig.engineMode == OcrEngineManager.EngineMode.GALLERO_OCR) {
            return Result.Success(Unit) // langs are not checked for GalleroOCR
        }
        val missingLangs = ocrConfig.languages - getInstalledLanguages()
        if (missingLangs.isNotEmpty()) return Result.ComponentUnavailableError("$missingLangs Provided set of languages was not presented on device")
        return Result.Success(Unit)
    }

    /**
     * Passes only when the SDK reports the P2 dependency set and both the OCR and PDF-creation
     * features are licensed. The && chain stops at the first false, so later license queries are
     * skipped. Any miss yields InvalidLicenseError, which every public overload returns before
     * touching its input.
     */
    private fun checkOcrFeaturePackage(): Result<Unit> =
            if (DependencyCheckUtils.isSdkP2() && sapManager.checkLicenseStatusSilently(Feature.OCR) && sapManager.checkLicenseStatusSilently(Feature.PDF_CREATION)) {
                Result.Success(Unit)
            } else {
                Result.InvalidLicenseError()
            }

    /**
     * Pulls pages from the chosen iterator until generateNextPage returns false, then packs the
     * document, the output file and the detected pages into an OcrResult. Exceptions from the
     * iterator, IOException included, propagate to the private generate, which turns an
     * IOException into the non-OCR compose path.
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    private fun createPDFWithOCR(languages: Set<Language>?,
                                 document: Document,
                                 engineInput: GalleroOcrEngineManager.EngineInput): OcrResult {

        logger.d(TAG, "Starting OCR with languages: $languages")

        // The when is an expression over the engine mode with no else branch, so each mode needs
        // its own iterator here.
        val pdfGenerationIterator: GenerationIterator = when (engineInput.engineMode) {
            // languages!! is not reached with null, because the private generate returns
            // ComponentUnavailableError first for Tesseract with a null or empty set.
            OcrEngineManager.EngineMode.TESSERACT -> TesseractGenerationIteratorImpl(documentStoreStrategy,
                    pageFileStorage,
                    fileIOProcessor,
                    blobManager,
                    composerCache,
                    bitmapBinarizer,
                    document,
                    engineInput,
                    languages!!,
                    ocrSettings)

            // The Gallero engine iterator takes neither languages nor the blob manager, composer
            // cache, binarizer or OCR settings.
            OcrEngineManager.EngineMode.GALLERO_OCR -> TldrGenerationIteratorImpl(documentStoreStrategy,
                    pageFileStorage,
                    fileIOProcessor,
                    document,
                    engineInput)
        }
        // The return value, including detectedOcrPages, is computed before finally runs recycle,
        // so any read of iterator state must stay inside the try. recycle also runs when the loop
        // throws.
        try {
            while (pdfGenerationIterator.generateNextPage()) {
                logger.d(TAG, "Page generated: " + pdfGenerationIterator.detectedText)
            }
            // Without an explicit output file, the PDF is the store's file for the pending
            // document's id and name. For example, id abc gives the name abc.pdf.
            val pdfFile = engineInput.outputFile ?: documentStoreStrategy.getDocumentFile(document.id, document.name)
            return OcrResult(document, pdfFile, pdfGenerationIterator.detectedOcrPages)
        } finally {
            pdfGenerationIterator.recycle()
        }
    }

    /**
     * Keeps URIs whose scheme is not content; a null scheme counts as non-content, because
     * Kotlin's nullable equals yields false for it. Each kept URI is resolved to a file path
     * through FileChooserUtils and back to a URI. URIs that resolve to no path are dropped, so the
     * page count can be lower than the input count.
     */
    private fun filterNonContentUris(imageFileUris: List<Uri>): List<Uri> {
        return imageFileUris
                .filter { !it.scheme.equals(ContentResolver.SCHEME_CONTENT) }
                .mapNotNull { FileChooserUtils.getPath(context, it, fileIOProcessor)?.toUri() }
    }

    private fun getInstalledLanguages() = blobManager.allLanguagesWithAvailableOcrBlobs

    /**
     * Builds file-backed image refs from each non-content URI's raw path, without
     * FileChooserUtils, and drops URIs that have no path. The encryption flag maps to AUTO when
     * the sources are encrypted, else DISABLED.
     */
    private fun getNonContentImageRefs(imageFileUris: List<Uri>, sourceFilesEncrypted: Boolean): List<ImageRef> {
        return imageFileUris
                .filter { !it.scheme.equals(ContentResolver.SCHEME_CONTENT) }
                .mapNotNull { it.path }
                .map {
                    ImageRef.fromPath(it, PathImageLoadOptions(
                            loadMode = PathLoadMode.LAZY,
                            encryptionMode = if (sourceFilesEncrypted) EncryptionMode.AUTO else EncryptionMode.DISABLED
                    ))
                }
    }

    /**
     * Each call gets a fresh random id and a name derived from it, for example id 1b2c gives
     * 1b2c.pdf. This way separate runs do not target the same stored file name.
     */
    private fun getPendingDocument() : Document = Document().apply {
        id = UUID.randomUUID().toString()
        name = "$id.pdf"
        ocrStatus = OcrStatus.PENDING
    }

    /**
     * Reached only after a full OCR run, so in the IOException compose path the document keeps
     * OcrStatus.PENDING and no ocrText.
     */
    private fun saveMetaData(document: Document, text: String) {
        document.ocrStatus = OcrStatus.DONE
        document.ocrText = text
        trackDocument(document)
    }

    /**
     * Only logs the language tag when one is set; the document itself is left unchanged.
     */
    private fun trackDocument(document: Document) {
        val language = document.language
        if (language != null) {
            logger.d(TAG, "Document language assigned: " + language.ocrBlobLanguageTag)
        }
    }

    /**
     * elapsedRealtime is monotonic, so clock changes during a run don't skew the figure. For
     * example, a 2500 ms run logs as 2.5 sec.
     */
    private fun trackDuration(ocrStartedMillis: Long) {
        val total = SystemClock.elapsedRealtime() - ocrStartedMillis
        logger.d(TAG, "Ocr total: " + total / 1000f + " sec")
    }

    /**
     * Splits the URIs by scheme. Content URIs become in-memory image refs, and the rest stay
     * file-based. With no content refs, OCR runs on the resolved file URIs. Otherwise both kinds
     * are merged into image refs and passed to generateFromImageRefs, which runs the license and
     * language checks again. The outer catch turns any throwable, including one rethrown after
     * closing refs, into IoError.
     */
    override fun generate(imageFileUris: List<Uri>, sourceFilesEncrypted: Boolean, pdfConfig: PdfConfiguration): Result<File> {
        val featureCheck = checkOcrFeaturePackage()
        if (featureCheck is Result.Failure) return featureCheck
        val langsCheck = checkMissingLangs(ocrConfig)
        if (langsCheck is Result.Failure) return langsCheck

        try {
            val bufferImageRefsResult = filterContentUrisAndConvertToImageRefs(
                    context.contentResolver,
                    imageFileUris,
                    BufferImageLoadOptions(loadMode = BufferLoadMode.LAZY))
            // A failure while reading content URIs is returned before any OCR starts; otherwise
            // getOrNull yields the converted list.
            if (bufferImageRefsResult is Result.Failure) return bufferImageRefsResult
            val bufferImageRefs = bufferImageRefsResult.getOrNull()

            // A null or empty list means no content URI was converted, so every URI goes the file
            // route. An empty input list also takes this branch, with an empty URI list.
            if (bufferImageRefs.isNullOrEmpty()) {
                val ocrResult = generate(
                        languages = ocrConfig.languages,
                        document = getPendingDocument(),
                        engineInput = GalleroOcrEngineManager.UrisInput(
                                uris = filterNonContentUris(imageFileUris),
                                encryptedInput = sourceFilesEncrypted,
                                engineMode = ocrConfig.engineMode,
                                pdfConfig = pdfConfig))
                return try {
                    // getOrReturn yields the OcrResult on success. A Result.Failure thrown here is
                    // caught below and returned unchanged, and any other throwable becomes
                    // UnknownError. A run that leaves no PDF file becomes IoError.
                    val sandwichedPdfDocumentFile = ReturnBlockScope().getOrReturn(ocrResult).sandwichedPdfDocumentFile
                    if (sandwichedPdfDocumentFile != null) {
                        Result.Success(sandwichedPdfDocumentFile)
                    } else {
                        Result.IoError("Failed to generate PDF with OCR")
                    }
                } catch (failure: Result.Failure) {
                    failure
                } catch (t: Throwable) {
                    Result.UnknownError(t.message ?: "Unknown error")
                }
            } else {
                // File-based refs come first and content refs follow, so with mixed input the page
                // order follows that grouping rather than the order of imageFileUris. For example,
                // [content A, file B] yields pages [B, A].
                val finalImageRefs = getNonContentImageRefs(imageFileUris, sourceFilesEncrypted) + bufferImageRefs
                // If the run throws, every ref is closed before rethrowing. Close errors are
                // attached as suppressed exceptions, so the original cause stays primary.
                val result = try {
                    generateFromImageRefs(finalImageRefs.toList(), pdfConfig)
                } catch (t: Throwable) {
                    finalImageRefs.forEach { imageRef ->
                        try {
                            imageRef.close()
                        } catch (closeError: Throwable) {
                            t.addSuppressed(closeError)
                        }
                    }
                    throw t
                }
                // failures on closing the image refs after a finished run are not reported
                finalImageRefs.forEach { imageRef ->
                    try {
                        imageRef.close()
                    } catch (ignored: Throwable) {
                    }
                }
                // result may still be a Failure; it is returned only after all refs are closed.
                return result
            }

        } catch (t: Throwable) {
            return Result.IoError(t.message ?: "IO error")
        }
    }

    /**
     * Runs OCR directly over the caller's image refs and writes to the store's file for a new
     * pending document. The URI overloads pass their own refs here and close them after this
     * returns.
     */
    @Throws(NoSuchAlgorithmException::class)
    override fun generateFromImageRefs(images: List<ImageRef>, pdfConfig: PdfConfiguration): Result<File> {
        val featureCheck = checkOcrFeaturePackage()
        if (featureCheck is Result.Failure) return featureCheck
        val langsCheck = checkMissingLangs(ocrConfig)
        if (langsCheck is Result.Failure) return langsCheck

        val ocrResult = generate(
                languages = ocrConfig.languages,
                document = getPendingDocument(),
                engineInput = GalleroOcrEngineManager.ImageRefsInput(
                        images = images,
                        engineMode = ocrConfig.engineMode,
                        pdfConfig = pdfConfig))
        return try {
            // Same unwrapping as the URI path: a thrown Result.Failure is returned as is, any
            // other throwable becomes UnknownError, and a missing PDF file becomes IoError.
            val sandwichedPdfDocumentFile = ReturnBlockScope().getOrReturn(ocrResult).sandwichedPdfDocumentFile
            if (sandwichedPdfDocumentFile != null) {
                Result.Success(sandwichedPdfDocumentFile)
            } else {
                Result.IoError("Failed to generate PDF with OCR")
            }
        } catch (failure: Result.Failure) {
            failure
        } catch (t: Throwable) {
            Result.UnknownError(t.message ?: "Unknown error")
        }
    }

    /**
     * Writes to the given outputFile and reports only success or failure. The PDF file is not
     * checked for null on success.
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(NoSuchAlgorithmException::class)
    override fun generateFromImageRefs(
            images: List<ImageRef>,
            outputFile: File,
            pdfConfig: PdfConfiguration
    ): Result<Unit> {
        val featureCheck = checkOcrFeaturePackage()
        if (featureCheck is Result.Failure) return featureCheck
        val langsCheck = checkMissingLangs(ocrConfig)
        if (langsCheck is Result.Failure) return langsCheck

        val ocrResult = generate(
                languages = ocrConfig.languages,
                document = getPendingDocument(),
                engineInput = GalleroOcrEngineManager.ImageRefsInput(
                        images = images,
                        engineMode = ocrConfig.engineMode,
                        pdfConfig = pdfConfig,
                        outputFile = outputFile))
        // any successful OCR run is reported as success
        if (ocrResult is Result.Success) {
            return Result.Success(Unit)
        }
        // Reached only for a non-success result; the unchecked cast just retypes it for the Unit
        // return.
        return ocrResult as Result<Unit>
    }

    /**
     * Accepts existing OCR pages, so no language check runs and the language set is empty. The
     * engine is forced to GALLERO_OCR, so the empty set does not trip the Tesseract guard in the
     * private generate, and the Gallero iterator receives the pages.
     */
    @Throws(NoSuchAlgorithmException::class)
    override fun generateFromImageRefs(
            images: List<ImageRef>,
            pdfConfig: PdfConfiguration,
            sourceOcrPages: List<Page>
    ): Result<File> {
        val featureCheck = checkOcrFeaturePackage()
        if (featureCheck is Result.Failure) return featureCheck

        val ocrResult = generate(
                languages = emptySet(),
                document = getPendingDocument(),
                engineInput = GalleroOcrEngineManager.ImageRefsInput(
                        images = images,
                        engineMode = OcrEngineManager.EngineMode.GALLERO_OCR,
                        pdfConfig = pdfConfig,
                        sourceOcrPages = sourceOcrPages))
        return try {
            val sandwichedPdfDocumentFile = ReturnBlockScope().getOrReturn(ocrResult).sandwichedPdfDocumentFile
            if (sandwichedPdfDocumentFile != null) {
                Result.Success(sandwichedPdfDocumentFile)
            } else {
                Result.IoError("Failed to generate PDF with OCR")
            }
        } catch (failure: Result.Failure) {
            failure
        } catch (t: Throwable) {
            Result.UnknownError(t.message ?: "Unknown error")
        }
    }

    /**
     * Uses the same split as the Result<File> URI overload but writes to outputFile and has no
     * outer catch. Exceptions from converting content URIs, or rethrown after closing refs, reach
     * the caller instead of becoming IoError.
     */
    @Throws(NoSuchAlgorithmException::class)
    override fun generate(imageFileUris: List<Uri>, outputFile: File, sourceFilesEncrypted: Boolean, pdfConfig: PdfConfiguration): Result<Unit> {
        val featureCheck = checkOcrFeaturePackage()
        if (featureCheck is Result.Failure) return featureCheck
        val langsCheck = checkMissingLangs(ocrConfig)
        if (langsCheck is Result.Failure) return langsCheck

        val bufferImageRefsResult = filterContentUrisAndConvertToImageRefs(
                context.contentResolver,
                imageFileUris,
                BufferImageLoadOptions(loadMode = BufferLoadMode.LAZY))
        if (bufferImageRefsResult is Result.Failure) return bufferImageRefsResult
        val bufferImageRefs = bufferImageRefsResult.getOrNull()

        if (bufferImageRefs.isNullOrEmpty()) {
            val ocrResult = generate(
                    languages = ocrConfig.languages,
                    document = getPendingDocument(),
                    engineInput = GalleroOcrEngineManager.UrisInput(
                            uris = filterNonContentUris(imageFileUris),
                            encryptedInput = sourceFilesEncrypted,
                            engineMode = ocrConfig.engineMode,
                            pdfConfig = pdfConfig,
                            outputFile = outputFile))
            return try {
                // This file route still requires a non-null PDF file even though an output file
                // was given. The image-ref forms, by contrast, report any successful run as
                // success.
                if (ReturnBlockScope().getOrReturn(ocrResult).sandwichedPdfDocumentFile != null) {
                    Result.Success(Unit)
                } else {
                    Result.IoError("Failed to generate PDF with OCR")
                }
            } catch (failure: Result.Failure) {
                failure
            } catch (t: Throwable) {
                Result.UnknownError(t.message ?: "Unknown error")
            }
        } else {
            val finalImageRefs = getNonContentImageRefs(imageFileUris, sourceFilesEncrypted) + bufferImageRefs
            val result = try {
                // Delegates to the outputFile image-ref overload, which runs the license and
                // language checks a second time.
                generateFromImageRefs(finalImageRefs.toList(), outputFile, pdfConfig)
            } catch (t: Throwable) {
                finalImageRefs.forEach { imageRef ->
                    try {
                        imageRef.close()
                    } catch (closeError: Throwable) {
                        t.addSuppressed(closeError)
                    }
                }
                throw t
            }
            // failures on closing the image refs after a finished run are not reported
            finalImageRefs.forEach { imageRef ->
                try {
                    imageRef.close()
                } catch (ignored: Throwable) {
                }
            }
            return result
        }
    }

    /**
     * Same flow as the other outputFile image-ref form, but it carries the supplied OCR pages into
     * the engine input and skips the language check.
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(NoSuchAlgorithmException::class)
    override fun generateFromImageRefs(
            images: List<ImageRef>,
            outputFile: File,
            pdfConfig: PdfConfiguration,
            sourceOcrPages: List<Page>
    ): Result<Unit> {
        val featureCheck = checkOcrFeaturePackage()
        if (featureCheck is Result.Failure) return featureCheck

        val ocrResult = generate(
                languages = emptySet(),
                document = getPendingDocument(),
                engineInput = GalleroOcrEngineManager.ImageRefsInput(
                        images = images,
                        engineMode = ocrConfig.engineMode,
                        pdfConfig = pdfConfig,
                        outputFile = outputFile,
                        sourceOcrPages = sourceOcrPages))
        // any successful OCR run is reported as success
        if (ocrResult is Result.Success) {
            return Result.Success(Unit)
        }
        return ocrResult as Result<Unit>
    }

    /**
     * Combines the URI splitting of the overloads above with supplied OCR pages and no language
     * check. Unlike the outputFile overload without OCR pages, it has an outer catch, so any
     * throwable becomes IoError.
     */
    override fun generate(
            imageFileUris: List<Uri>,
            outputFile: File,
            sourceFilesEncrypted: Boolean,
            pdfConfig: PdfConfiguration,
            sourceOcrPages: List<Page>
    ): Result<Unit> {
        val featureCheck = checkOcrFeaturePackage()
        if (featureCheck is Result.Failure) return featureCheck

        try {
            val bufferImageRefsResult = filterContentUrisAndConvertToImageRefs(
                    context.contentResolver,
                    imageFileUris,
                    BufferImageLoadOptions(loadMode = BufferLoadMode.LAZY))
            if (bufferImageRefsResult is Result.Failure) return bufferImageRefsResult
            val bufferImageRefs = bufferImageRefsResult.getOrNull()

            if (bufferImageRefs.isNullOrEmpty()) {
                val ocrResult = generate(
                        languages = emptySet(),
                        document = getPendingDocument(),
                        engineInput = GalleroOcrEngineManager.UrisInput(
                                uris = filterNonContentUris(imageFileUris),
                                encryptedInput = sourceFilesEncrypted,
                                pdfConfig = pdfConfig,
                                outputFile = outputFile,
                                sourceOcrPages = sourceOcrPages))
                return try {
                    if (ReturnBlockScope().getOrReturn(ocrResult).sandwichedPdfDocumentFile != null) {
                        Result.Success(Unit)
                    } else {
                        Result.IoError("Failed to generate PDF with OCR")
                    }
                } catch (failure: Result.Failure) {
                    failure
                } catch (t: Throwable) {
                    Result.UnknownError(t.message ?: "Unknown error")
                }
            } else {
                val finalImageRefs = getNonContentImageRefs(imageFileUris, sourceFilesEncrypted) + bufferImageRefs
                val result = try {
                    // Mixed input goes through the image-ref form that takes both outputFile and
                    // OCR pages; the refs are closed here afterwards.
                    generateFromImageRefs(finalImageRefs.toList(), outputFile, pdfConfig, sourceOcrPages)
                } catch (t: Throwable) {
                    finalImageRefs.forEach { imageRef ->
                        try {
                            imageRef.close()
                        } catch (closeError: Throwable) {
                            t.addSuppressed(closeError)
                        }
                    }
                    throw t
                }
                // failures on closing the image refs after a finished run are not reported
                finalImageRefs.forEach { imageRef ->
                    try {
                        imageRef.close()
                    } catch (ignored: Throwable) {
                    }
                }
                return result
            }
        } catch (t: Throwable) {
            return Result.IoError(t.message ?: "IO error")
        }
    }

    /**
     * Legacy page objects go into PagesInput unchanged. No output file is set, so the PDF lands in
     * the store's file for the pending document.
     */
    @Suppress("DEPRECATION")
    @Deprecated("Use generateFromDocument() instead")
    @Throws(NoSuchAlgorithmException::class)
    override fun generate(pages: List<io.gallero.sdk.persistence.page.legacy.Page>, pdfConfig: PdfConfiguration): Result<File> {
        val featureCheck = checkOcrFeaturePackage()
        if (featureCheck is Result.Failure) return featureCheck
        val langsCheck = checkMissingLangs(ocrConfig)
        if (langsCheck is Result.Failure) return langsCheck
        val ocrResult = generate(
                languages = ocrConfig.languages,
                document = getPendingDocument(),
                engineInput = GalleroOcrEngineManager.PagesInput(
                        pages = pages,
                        engineMode = ocrConfig.engineMode,
                        pdfConfig = pdfConfig))
        return try {
            val sandwichedPdfDocumentFile = ReturnBlockScope().getOrReturn(ocrResult).sandwichedPdfDocumentFile
            if (sandwichedPdfDocumentFile != null) {
                Result.Success(sandwichedPdfDocumentFile)
            } else {
                Result.IoError("Failed to generate PDF with OCR")
            }
        } catch (failure: Result.Failure) {
            failure
        } catch (t: Throwable) {
            Result.UnknownError(t.message ?: "Unknown error")
        }
    }

    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    @Deprecated("Use generateFromDocument() instead")
    @Throws(NoSuchAlgorithmException::class)
    override fun generate(pages: List<io.gallero.sdk.persistence.page.legacy.Page>, outputFile: File, pdfConfig: PdfConfiguration): Result<Unit> {
        val featureCheck = checkOcrFeaturePackage()
        if (featureCheck is Result.Failure) return featureCheck
        val langsCheck = checkMissingLangs(ocrConfig)
        if (langsCheck is Result.Failure) return langsCheck
        val ocrResult = generate(
                languages = ocrConfig.languages,
                document = getPendingDocument(),
                engineInput = GalleroOcrEngineManager.PagesInput(
                        pages = pages,
                        engineMode = ocrConfig.engineMode,
                        pdfConfig = pdfConfig,
                        outputFile = outputFile))
        // any successful OCR run is reported as success
        if (ocrResult is Result.Success) {
            return Result.Success(Unit)
        }
        return ocrResult as Result<Unit>
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(NoSuchAlgorithmException::class)
    override fun generate(document: io.gallero.sdk.docprocessing.Document, pdfConfig: PdfConfiguration): Result<Unit> {
        val featureCheck = checkOcrFeaturePackage()
        if (featureCheck is Result.Failure) return featureCheck
        val langsCheck = checkMissingLangs(ocrConfig)
        if (langsCheck is Result.Failure) return langsCheck
        // androidx toFile throws IllegalArgumentException unless pdfUri has the file scheme. It
        // runs while the engine input is being built, before the private generate starts its try,
        // so nothing here catches it.
        val ocrResult = generate(
                languages = ocrConfig.languages,
                document = getPendingDocument(),
                engineInput = GalleroOcrEngineManager.UrisInput(
                        uris = document.pages.map { it.documentFileUri },
                        encryptedInput = fileIOProcessor.useEncryption,
                        engineMode = ocrConfig.engineMode,
                        pdfConfig = pdfConfig,
                        outputFile = document.pdfUri.toFile()))
        // any successful OCR run is reported as success
        if (ocrResult is Result.Success) {
            return Result.Success(Unit)
        }
        return ocrResult as Result<Unit>
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(NoSuchAlgorithmException::class)
    override fun generate(document: io.gallero.sdk.docprocessing.Document, outputFile: File, pdfConfig: PdfConfiguration): Result<Unit> {
        val featureCheck = checkOcrFeaturePackage()
        if (featureCheck is Result.Failure) return featureCheck
        val langsCheck = checkMissingLangs(ocrConfig)
        if (langsCheck is Result.Failure) return langsCheck
        val ocrResult = generate(
                languages = ocrConfig.languages,
                document = getPendingDocument(),
                engineInput = GalleroOcrEngineManager.UrisInput(
                        uris = document.pages.map { it.documentFileUri },
                        encryptedInput = fileIOProcessor.useEncryption,
                        engineMode = ocrConfig.engineMode,
                        pdfConfig = pdfConfig,
                        outputFile = outputFile))
        // any successful OCR run is reported as success
        if (ocrResult is Result.Success) {
            return Result.Success(Unit)
        }
        return ocrResult as Result<Unit>
    }

    /**
     * Mirrors the first URI overload with supplied OCR pages and no language check. Its mixed
     * branch delegates to the Result<File> image-ref form, which forces GALLERO_OCR.
     */
    override fun generate(
            imageFileUris: List<Uri>,
            sourceFilesEncrypted: Boolean,
            pdfConfig: PdfConfiguration,
            sourceOcrPages: List<Page>
    ): Result<File> {
        val featureCheck = checkOcrFeaturePackage()
        if (featureCheck is Result.Failure) return featureCheck

        try {
            val bufferImageRefsResult = filterContentUrisAndConvertToImageRefs(
                    context.contentResolver,
                    imageFileUris,
                    BufferImageLoadOptions(loadMode = BufferLoadMode.LAZY))
            if (bufferImageRefsResult is Result.Failure) return bufferImageRefsResult
            val bufferImageRefs = bufferImageRefsResult.getOrNull()

            if (bufferImageRefs.isNullOrEmpty()) {
                val ocrResult = generate(
                        languages = emptySet(),
                        document = getPendingDocument(),
                        engineInput = GalleroOcrEngineManager.UrisInput(
                                uris = filterNonContentUris(imageFileUris),
                                encryptedInput = sourceFilesEncrypted,
                                pdfConfig = pdfConfig,
                                sourceOcrPages = sourceOcrPages))
                return try {
                    val sandwichedPdfDocumentFile = ReturnBlockScope().getOrReturn(ocrResult).sandwichedPdfDocumentFile
                    if (sandwichedPdfDocumentFile != null) {
                        Result.Success(sandwichedPdfDocumentFile)
                    } else {
                        Result.IoError("Failed to generate PDF with OCR")
                    }
                } catch (failure: Result.Failure) {
                    failure
                } catch (t: Throwable) {
                    Result.UnknownError(t.message ?: "Unknown error")
                }
            } else {
                val finalImageRefs = getNonContentImageRefs(imageFileUris, sourceFilesEncrypted) + bufferImageRefs
                val result = try {
                    // These refs are closed here after the delegate returns, whether it succeeded
                    // or threw.
                    generateFromImageRefs(finalImageRefs.toList(), pdfConfig, sourceOcrPages)
                } catch (t: Throwable) {
                    finalImageRefs.forEach { imageRef ->
                        try {
                            imageRef.close()
                        } catch (closeError: Throwable) {
                            t.addSuppressed(closeError)
                        }
                    }
                    throw t
                }
                // failures on closing the image refs after a finished run are not reported
                finalImageRefs.forEach { imageRef ->
                    try {
                        imageRef.close()
                    } catch (ignored: Throwable) {
                    }
                }
                return result
            }
        } catch (t: Throwable) {
            return Result.IoError(t.message ?: "IO error")
        }
    }

    @Suppress("DEPRECATION")
    @Deprecated("Use generateWithOcrPagesFromDocument() instead")
    @Throws(NoSuchAlgorithmException::class)
    override fun generate(
            pages: List<io.gallero.sdk.persistence.page.legacy.Page>,
            pdfConfig: PdfConfiguration,
            sourceOcrPages: List<Page>
    ): Result<File> {
        // Only the license is checked, because the OCR pages are supplied and the language set
        // passed on is empty.
        val featureCheck = checkOcrFeaturePackage()
        if (featureCheck is Result.Failure) return featureCheck
        val ocrResult = generate(
                languages = emptySet(),
                document = getPendingDocument(),
                engineInput = GalleroOcrEngineManager.PagesInput(
                        pages = pages,
                        pdfConfig = pdfConfig,
                        sourceOcrPages = sourceOcrPages))
        return try {
            val sandwichedPdfDocumentFile = ReturnBlockScope().getOrReturn(ocrResult).sandwichedPdfDocumentFile
            if (sandwichedPdfDocumentFile != null) {
                Result.Success(sandwichedPdfDocumentFile)
            } else {
                Result.IoError("Failed to generate PDF with OCR")
            }
        } catch (failure: Result.Failure) {
            failure
        } catch (t: Throwable) {
            Result.UnknownError(t.message ?: "Unknown error")
        }
    }

    @Suppress("DEPRECATION")
    @Deprecated("Use generateWithOcrPagesFromDocument() instead")
    @Throws(NoSuchAlgorithmException::class)
    override fun generate(
            pages: List<io.gallero.sdk.persistence.page.legacy.Page>,
            outputFile: File,
            pdfConfig: PdfConfiguration,
            sourceOcrPages: List<Page>
    ): Result<Unit> {
        val featureCheck = checkOcrFeaturePackage()
        if (featureCheck is Result.Failure) return featureCheck
        val ocrResult = generate(
                languages = emptySet(),
                document = getPendingDocument(),
                engineInput = GalleroOcrEngineManager.PagesInput(
                        pages = pages,
                        pdfConfig = pdfConfig,
                        outputFile = outputFile,
                        sourceOcrPages = sourceOcrPages))
        return try {
            // Reports success only when a PDF file comes back, unlike the processing-document
            // forms below, which accept any successful run.
            if (ReturnBlockScope().getOrReturn(ocrResult).sandwichedPdfDocumentFile != null) {
                Result.Success(Unit)
            } else {
                Result.IoError("Failed to generate PDF with OCR")
            }
        } catch (failure: Result.Failure) {
            failure
        } catch (t: Throwable) {
            Result.UnknownError(t.message ?: "Unknown error")
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(NoSuchAlgorithmException::class)
    override fun generate(
            document: io.gallero.sdk.docprocessing.Document,
            pdfConfig: PdfConfiguration,
            sourceOcrPages: List<Page>
    ): Result<Unit> {
        // Builds its input the same way as the document overload without OCR pages, including the
        // toFile conversion of pdfUri, but passes an empty language set and the supplied OCR
        // pages.
        val featureCheck = checkOcrFeaturePackage()
        if (featureCheck is Result.Failure) return featureCheck
        val ocrResult = generate(
                languages = emptySet(),
                document = getPendingDocument(),
                engineInput = GalleroOcrEngineManager.UrisInput(
                        uris = document.pages.map { it.documentFileUri },
                        encryptedInput = fileIOProcessor.useEncryption,
                        pdfConfig = pdfConfig,
                        outputFile = document.pdfUri.toFile(),
                        sourceOcrPages = sourceOcrPages))
        // any successful OCR run is reported as success
        if (ocrResult is Result.Success) {
            return Result.Success(Unit)
        }
        return ocrResult as Result<Unit>
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(NoSuchAlgorithmException::class)
    override fun generate(
            document: io.gallero.sdk.docprocessing.Document,
            outputFile: File,
            pdfConfig: PdfConfiguration,
            sourceOcrPages: List<Page>
    ): Result<Unit> {
        // Same as the overload above, but the output goes to the given file, so document.pdfUri is
        // not read.
        val featureCheck = checkOcrFeaturePackage()
        if (featureCheck is Result.Failure) return featureCheck
        val ocrResult = generate(
                languages = emptySet(),
                document = getPendingDocument(),
                engineInput = GalleroOcrEngineManager.UrisInput(
                        uris = document.pages.map { it.documentFileUri },
                        encryptedInput = fileIOProcessor.useEncryption,
                        pdfConfig = pdfConfig,
                        outputFile = outputFile,
                        sourceOcrPages = sourceOcrPages))
        // any successful OCR run is reported as success
        if (ocrResult is Result.Success) {
            return Result.Success(Unit)
        }
        return ocrResult as Result<Unit>
    }

    /**
     * This is the single run path behind every public overload. It guards Tesseract against a
     * missing language set, runs OCR and stores the text on the document, and on IOException
     * composes a PDF without OCR from the same input. Other exceptions, such as
     * NoSuchAlgorithmException, propagate to the caller. The finally logs the duration on every
     * exit, including the early return.
     */
    @Throws(NoSuchAlgorithmException::class)
    private fun generate(languages: Set<Language>?,
                         document: Document,
                         engineInput: GalleroOcrEngineManager.EngineInput): Result<OcrResult> {
        // Replaced by the OCR run's result, or by the fallback's when OCR fails with an IOException.
        var pdfGenerator = OcrResult(null, null, listOf())
        val ocrStartedMillis = SystemClock.elapsedRealtime()
        try {
            // The check sits inside the try so the finally still logs the duration. For example,
            // Tesseract with languages = {} returns ComponentUnavailableError before any iterator
            // is created.
            if (engineInput.engineMode == OcrEngineManager.EngineMode.TESSERACT && (languages == null || languages.isEmpty())) {
                logger.d(TAG, "OCR languages blobs are not available - abort OCR")
                return Result.ComponentUnavailableError("OCR languages blobs are not available")
            }

            pdfGenerator = createPDFWithOCR(languages, document, engineInput)
            // Page texts are joined with no separator, so pages Hello and World are stored as
            // HelloWorld.
            saveMetaData(document, pdfGenerator.ocrPages.joinToString("") { it.text })

        } catch (e: IOException) {
            // Only IOException leads to the compose path, and the exception is logged first. The
            // caller then receives a success whose result holds no OCR pages.
            logger.logException(e)
            // fall back to composing the PDF without OCR
            val input: PdfGeneratorInput = when (engineInput) {
                is GalleroOcrEngineManager.BitmapInput -> BitmapInput(engineInput.bitmap, engineInput.pdfConfig, engineInput.outputFile)
                is GalleroOcrEngineManager.PagesInput -> PagesInput(engineInput.pages, engineInput.pdfConfig, engineInput.outputFile)
                is GalleroOcrEngineManager.UrisInput -> UrisInput(engineInput.uris, engineInput.encryptedInput, engineInput.pdfConfig, engineInput.outputFile)
                is GalleroOcrEngineManager.DocumentInput -> DocumentInput(engineInput.document, engineInput.pdfConfig, engineInput.outputFile)
                is GalleroOcrEngineManager.ImageRefsInput -> ImageRefsInput(engineInput.images, engineInput.pdfConfig, engineInput.outputFile)
            }
            // The composer writes to the input's outputFile, else to the store's file for the
            // document. Its failure is returned; its PDF carries no OCR pages.
            val composed = simpleComposer.composeDocument(document, input)
            if (composed is Result.Failure) return composed
            // Reports the file the composer wrote, resolved the same way as in createPDFWithOCR.
            // The Result<File> overloads therefore see a non-null file and return it as success.
            pdfGenerator = OcrResult(document, input.outputFile ?: documentStoreStrategy.getDocumentFile(document.id, document.name), listOf())
        } finally {
            trackDuration(ocrStartedMillis)
        }
        return Result.Success(pdfGenerator)
    }

    companion object {
        private const val TAG = "OCR"
    }
}
