/*
 * Builds an OCR-backed PDF one input item per call, passing each image to an OCR PDF generator and
 * keeping the recognized text and Page objects from that call. On the first call, generateNextPage
 * opens the output stream and begins rendering. It then picks a loader by EngineInput variant
 * (bitmap, URI, stored page, document page or ImageRef) and, after the last index, ends rendering
 * and closes the stream. detectedText and detectedOcrPages reflect only the latest call, because
 * each call resets them first.
 */
package io.gallero.sdk.ocr.pdf

import android.graphics.Bitmap
import android.net.Uri

import io.gallero.sdk.entity.Document
import io.gallero.sdk.exceptions.files.FileAccessException
import io.gallero.sdk.image.EncryptionMode
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.PathImageLoadOptions
import io.gallero.sdk.ocr.Page
import io.gallero.sdk.ocr.GalleroOcrEngineManager
import io.gallero.sdk.ocr.GalleroOcrEngineManager.EngineInput
import io.gallero.sdk.pdfgeneration.OcrPdfGenerator
import io.gallero.sdk.pdfgeneration.PdfConfiguration
import io.gallero.sdk.persistence.document.DocumentStoreStrategy
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileType
import io.gallero.sdk.persistence.page.legacy.PageFileStorage

import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.security.NoSuchAlgorithmException

class TldrGenerationIteratorImpl(
        documentStoreStrategy: DocumentStoreStrategy,
        private val pageFileStorage: PageFileStorage,
        private val fileIOProcessor: FileIOProcessor,
        val document: Document,
        private val engineInput: EngineInput
) : GenerationIterator {
    /**
     * This is null when creation fails; generateNextPage then throws.
     */
    private val corePdfGenerator: OcrPdfGenerator? = OcrPdfGenerator.createOcrPdfGenerator().getOrNull()
    /**
     * Creates the document's directory during construction so the default document file under it
     * can be opened later; the result of mkdirs is ignored.
     */
    init {
        val documentDir = documentStoreStrategy.getDocumentDir(document.id)
        documentDir.mkdirs()
    }

    /**
     * An output file given in the input takes precedence; otherwise the store's path for the
     * document id and name is used.
     */
    val documentFile: File = engineInput.outputFile
            ?: documentStoreStrategy.getDocumentFile(document.id, document.name)

    var fileOutputStream: OutputStream? = null
    /**
     * Index of the next input item to process. It stays 0 until the first page is handled, so
     * lastProcessedPosition reads -1 before any page.
     */
    private var currentPosition: Int = 0
    var detectedTextBuilder: StringBuilder = StringBuilder()
    private var ocrPages: MutableList<Page> = mutableListOf()

    /**
     * For example, after three successful calls currentPosition is 3 and this returns 2.
     */
    override val lastProcessedPosition: Int
        get() = currentPosition - 1

    override val detectedText: String
        get() = detectedTextBuilder.toString()

    override val detectedOcrPages: MutableList<Page>
        get() = ocrPages

    /**
     * Runs Tldr processing for the specific bitmap page.
     */
    private fun generateFromBitmap(bitmap: Bitmap, sourceOcrPage: Page?) {
        val imageRef = ImageRef.fromBitmap(bitmap)
        // use closes the ImageRef after addPage, and the bitmap is recycled afterwards. A missing
        // generator or a failed addPage gives null, which adds empty text and no Page.
        val recognizedPage = imageRef.use {
            corePdfGenerator?.addPage(imageRef, sourceOcrPage)?.getOrNull()
        }
        bitmap.recycle()
        detectedTextBuilder.append(recognizedPage?.text ?: "")
        recognizedPage?.let(ocrPages::add)
    }

    /**
     * Runs Tldr processing for the specific file URI.
     */
    private fun generateFromFileURI(fileURI: Uri, inputEncrypted: Boolean, sourceOcrPage: Page?) {
        val imageFile = File(fileURI.path)
        generateFromImageFile(imageFile, inputEncrypted, sourceOcrPage)
    }

    /**
     * Runs Tldr processing for the specific image file.
     */
    private fun generateFromImageFile(imageFile: File, inputEncrypted: Boolean, sourceOcrPage: Page?) {
        // A missing file is skipped: no page is added and no Page is recorded. A plain file is
        // read without decryption.
        if (imageFile.exists()) {
            val imageRef = ImageRef.fromPath(imageFile.absolutePath, PathImageLoadOptions(
                    encryptionMode = if (inputEncrypted) EncryptionMode.AUTO else EncryptionMode.DISABLED))
            val recognizedPage = imageRef.use {
                corePdfGenerator?.addPage(imageRef, sourceOcrPage)?.getOrNull()
            }
            detectedTextBuilder.append(recognizedPage?.text ?: "")
            recognizedPage?.let(ocrPages::add)
        }
    }

    private fun generateFromImageRef(image: ImageRef, sourceOcrPage: Page?) {
        // Unlike the bitmap and file paths, this does not close the ImageRef, so the input keeps
        // ownership of it.
        val recognizedPage = corePdfGenerator?.addPage(image, sourceOcrPage)?.getOrNull()
        detectedTextBuilder.append(recognizedPage?.text ?: "")
        recognizedPage?.let(ocrPages::add)
    }

    /**
     * Runs OCR processing for the specific page.
     */
    @Throws(FileAccessException::class)
    private fun generateFromPage(page: io.gallero.sdk.persistence.page.legacy.Page, sourceOcrPage: Page?) {
        // Prefers the processed DOCUMENT image and falls back to ORIGINAL. If neither exists,
        // generateFromImageFile skips the page. Decryption follows the file processor's encryption
        // setting.
        val documentFile = File(pageFileStorage.getImageURI(page.pageId, PageFileType.DOCUMENT).path)
        val originalFile = File(pageFileStorage.getImageURI(page.pageId, PageFileType.ORIGINAL).path)
        val imageFile = if (documentFile.exists()) documentFile else originalFile
        generateFromImageFile(imageFile, fileIOProcessor.useEncryption, sourceOcrPage)
    }

    /**
     * Same DOCUMENT-then-ORIGINAL fallback as the legacy overload, using the URIs carried on the
     * page itself.
     */
    private fun generateFromPage(page: io.gallero.sdk.docprocessing.Page, sourceOcrPage: Page?) {
        val documentFile = File(page.documentFileUri.path)
        val originalFile = File(page.originalFileUri.path)
        val imageFile = if (documentFile.exists()) documentFile else originalFile
        generateFromImageFile(imageFile, fileIOProcessor.useEncryption, sourceOcrPage)
    }

    /**
     * Assigns new objects rather than clearing the old ones, so a list a caller took from
     * detectedOcrPages earlier keeps the previous call's pages.
     */
    private fun resetDataHolders() {
        detectedTextBuilder = StringBuilder()
        ocrPages = mutableListOf()
    }

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    override fun generateNextPage(): Boolean {
        // The reset runs before the generator check, so a call that throws also leaves empty
        // results behind.
        resetDataHolders()
        if (corePdfGenerator == null) {
            throw IOException("OCR PDF generator is unavailable")
        }
        // Runs only while no page has been handled yet. If openFileOutputStream gives null,
        // beginRender is skipped.
        if (currentPosition == 0) {
            fileOutputStream = fileIOProcessor.openFileOutputStream(documentFile)
            fileOutputStream?.let {
                corePdfGenerator.beginRender(it, engineInput.pdfConfig ?: PdfConfiguration.default())
            }
        }

        // For empty input (size 0), the first call begins and immediately ends rendering, closes
        // the stream and returns false. Once the last page has been handled, later calls return
        // false without touching the stream again.
        if (currentPosition >= engineInput.size) {
            if (currentPosition == 0) {
                corePdfGenerator.endRender()
                fileOutputStream?.close()
            }
            return false
        }

        when (engineInput) {
            is GalleroOcrEngineManager.PagesInput -> {
                generateFromPage(
                    page = engineInput.pages[currentPosition],
                    sourceOcrPage = engineInput.sourceOcrPages.getOrNull(currentPosition)
                )
            }
            is GalleroOcrEngineManager.BitmapInput -> {
                generateFromBitmap(
                    bitmap = engineInput.bitmap,
                    sourceOcrPage = engineInput.sourceOcrPages.getOrNull(currentPosition)
                )
            }
            is GalleroOcrEngineManager.UrisInput -> {
                generateFromFileURI(
                    fileURI = engineInput.uris[currentPosition],
                    inputEncrypted = engineInput.encryptedInput,
                    sourceOcrPage = engineInput.sourceOcrPages.getOrNull(currentPosition)
                )
            }
            is GalleroOcrEngineManager.DocumentInput -> {
                generateFromPage(
                    page = engineInput.document.pages[currentPosition],
                    sourceOcrPage = engineInput.sourceOcrPages.getOrNull(currentPosition)
                )
            }
            is GalleroOcrEngineManager.ImageRefsInput -> {
                generateFromImageRef(
                    image = engineInput.images[currentPosition],
                    sourceOcrPage = engineInput.sourceOcrPages.getOrNull(currentPosition)
                )
            }
        }

        // For example, with size 3, the call at position 2 ends rendering and closes the stream,
        // then the position becomes 3 and the next call returns false.
        if (currentPosition == engineInput.size - 1) {
            corePdfGenerator.endRender()
            fileOutputStream?.close()
        }
        // Advanced only after the item was handled; an exception thrown above leaves the position
        // unchanged.
        currentPosition++
        return true
    }

    /**
     * Closes the stream when iteration stops before the last page. After a full run this closes a
     * stream that endRender's step already closed.
     */
    override fun recycle() {
        fileOutputStream?.close()
    }
}
