package io.gallero.sdk.ocr

import android.graphics.Bitmap
import android.net.Uri
import io.gallero.common.Result
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.entity.Language
import io.gallero.sdk.image.ImageRef
import java.io.File

/**
 * Use this service to extract the recognized Text from a given Set of Pages or Images.
 */
interface OcrEngineManager {

    /**
     * Chosen through OcrConfig.engineMode. A default OcrConfig uses GALLERO_OCR with an empty
     * language set.
     */
    enum class EngineMode {
        /**
         * Use Tesseract.
         */
        TESSERACT,

        /**
         * Use Gallero's own OCR engine.
         */
        GALLERO_OCR
    }

    /**
     * OCR configuration parameters.
     */
    data class OcrConfig @JvmOverloads constructor(var engineMode: EngineMode = EngineMode.GALLERO_OCR,
                         var languages: Set<Language> = emptySet())

    /**
     * Returns a path to the directory which contains the language data files used for OCR.
     */
    val languageDataPath: File

    /**
     * Returns all language data languages which are available.
     */
    val installedLanguages: Set<Language>

    /**
     * Sets OCR configuration. See [OcrConfig].
     */
    fun setOcrConfig(ocrConfig: OcrConfig)

    /**
     * Runs the OCR Engine against a document and returns a [Result] object containing [OcrResult].
     *
     * Granular access to [OcrResult] allows to e.g. analyze each word of the recognized document text.
     *
     * @param[document] a [Document] to perform OCR on.
     */
    fun recognizeFromDocument(document: Document): Result<OcrResult>

    /**
     * @see recognizeFromDocument
     * @param[pages] a list of [io.gallero.sdk.persistence.page.legacy.Page] objects to perform OCR on.
     */
    @Deprecated("Use generateFromDocument() instead")
    fun recognizeFromPages(pages: List<io.gallero.sdk.persistence.page.legacy.Page>): Result<OcrResult>

    /**
     * Runs OCR on list of files, specified as [imageFileUris].
     * @param sourceFilesEncrypted true - for internal use only. Set this to true if [imageFileUris] are representing
     *                             encrypted files.
     */
    fun recognizeFromUris(imageFileUris: List<Uri>,
                          sourceFilesEncrypted: Boolean = false): Result<OcrResult>

    /**
     * Run the OCR Engine on a list of Images.
     *
     * @param[images] a list of [ImageRef] objects to perform OCR on.
     */
    fun recognizeFromImageRefs(images: List<ImageRef>): Result<OcrResult>

    /**
     * @see recognizeFromDocument
     */
    fun recognizeFromBitmap(bitmap: Bitmap): Result<OcrResult>
}
