/*
 * Builds a searchable PDF with Tesseract, one input image per generateNextPage call, and collects
 * the recognised text and a block/line/word tree for the page just handled. Each call takes the
 * input at currentPosition from one of the engine input variants and sends it down a bitmap, file
 * or ImageRef path. That path can binarize the image, gives Tesseract the image to recognise plus
 * an image for the PDF page, then calls prepareOcrPages to read the results. The PDF is opened on
 * the first call and closed after the last input. recycle must run afterwards to release the
 * native engine and renderer.
 */
package io.gallero.sdk.ocr.pdf

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri

import com.googlecode.leptonica.android.Pix
import com.googlecode.leptonica.android.ReadFile
import com.googlecode.tesseract.android.ResultIterator
import com.googlecode.tesseract.android.TessBaseAPI
import com.googlecode.tesseract.android.TessPdfRenderer

import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.docprocessing.compose.ComposerCache
import io.gallero.sdk.entity.Document
import io.gallero.sdk.entity.Language
import io.gallero.sdk.exceptions.imageprocessing.BitmapAccessException
import io.gallero.sdk.image.EncodeImageOptions
import io.gallero.sdk.image.EncodingFormat
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ocr.Block
import io.gallero.sdk.ocr.Line
import io.gallero.sdk.ocr.OcrElement
import io.gallero.sdk.ocr.Page
import io.gallero.sdk.ocr.GalleroOcrEngineManager
import io.gallero.sdk.ocr.Word
import io.gallero.sdk.ocr.intelligence.OcrSettings
import io.gallero.sdk.ocr.utils.OcrUtils
import io.gallero.sdk.persistence.document.DocumentStoreStrategy
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileType
import io.gallero.sdk.persistence.page.legacy.PageFileStorage
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.pathWithoutExtension
import io.gallero.tools.utils.kotlin.ensureDir

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID

import kotlin.reflect.KClass

/**
 * The document, languages and documentStoreStrategy are used only during construction to pick the
 * output file and set up the engine.
 */
class TesseractGenerationIteratorImpl(
    documentStoreStrategy: DocumentStoreStrategy,
    private val pageFileStorage: PageFileStorage,
    private val fileIOProcessor: FileIOProcessor,
    private val blobManager: BlobManager,
    private val composerCache: ComposerCache,
    private val bitmapBinarizer: BitmapBinarizer,
    document: Document,
    private val engineInput: GalleroOcrEngineManager.EngineInput,
    languages: Collection<Language>,
    private val ocrSettings: OcrSettings
) : GenerationIterator {

    /**
     * The PDF target: engineInput.outputFile if set, else the document store's file. The
     * unencrypted renderer receives this path without its extension as its output base.
     */
    val documentFile: File
    /**
     * Index of the next input to process. It advances after every handled input, including ones
     * skipped for decode or binarization failure.
     */
    private var currentPosition = 0
    private val tessBaseAPI: TessBaseAPI
    private val tessPdfRenderer: TessPdfRenderer

    /**
     * This and detectedTextBuilder are replaced at the start of each generateNextPage, so they
     * only ever hold the latest page's results.
     */
    private var ocrPages: MutableList<Page> = mutableListOf()
    var detectedTextBuilder: StringBuilder = StringBuilder()

    init {
        // The document directory is created before the renderer may write its file there.
        documentStoreStrategy.getDocumentDir(document.id).mkdirs()

        val bytesOutputFile = engineInput.outputFile
        documentFile = bytesOutputFile ?: documentStoreStrategy.getDocumentFile(document.id, document.name)
        tessBaseAPI = initTessApi(Language.languageCodes(languages))

        // With encryption the renderer gets no output path and keeps the PDF in memory.
        // generateNextPage later fetches it with getOutputBuffer and writes it through
        // fileIOProcessor.
        tessPdfRenderer = when (fileIOProcessor.useEncryption) {
            true -> TessPdfRenderer(tessBaseAPI) // save in memory
            else -> TessPdfRenderer(tessBaseAPI, documentFile.pathWithoutExtension())
        }
    }

    /**
     * Reads text, confidence and box of the iterator's current element at the given level and
     * normalises the box by the thresholded image size. For example, box (100,50,300,80) on a
     * 1000x500 image gives (0.1,0.1,0.3,0.16). Null text becomes "".
     */
    private fun <T> extractBlock(resultIterator: ResultIterator, pageIterator: Int, thresholdedImage: Pix?, type: KClass<out T>): T where T: OcrElement {
        val blockText = resultIterator.getUTF8Text(pageIterator) ?: ""
        val bboxIntArray = resultIterator.getBoundingBox(pageIterator)
        val boundingBox: Rect
        val rectF: RectF
        val polygon: List<PointF>

        // Any box array not of length 4 yields an empty polygon. A missing thresholded image also
        // gives an empty polygon.
        if (bboxIntArray.size == 4) {
            boundingBox = Rect(bboxIntArray[0], bboxIntArray[1], bboxIntArray[2], bboxIntArray[3])
            if (thresholdedImage != null) {
                rectF = RectF(bboxIntArray[0].toFloat()/thresholdedImage.width,
                    bboxIntArray[1].toFloat()/thresholdedImage.height,
                    bboxIntArray[2].toFloat()/thresholdedImage.width,
                    bboxIntArray[3].toFloat()/thresholdedImage.height
                )
                // Corners run clockwise from top-left in normalised coordinates.
                polygon = listOf(
                        PointF(rectF.left, rectF.top),
                        PointF(rectF.right, rectF.top),
                        PointF(rectF.right, rectF.bottom),
                        PointF(rectF.left, rectF.bottom)
                )
            }
            else {
                polygon = emptyList()
            }
        } else {
            boundingBox = Rect()
            rectF = RectF()
            polygon = emptyList()
        }

        // The element class is chosen from the KClass, and the result is cast unchecked to T.
        // Children stay empty because OcrUtils.buildTreeStructure links levels later.
        return when (type) {
            Block::class -> Block(blockText, resultIterator.confidence(pageIterator), polygon, emptyList()) as T
            Line::class -> Line(blockText, resultIterator.confidence(pageIterator), polygon, emptyList()) as T
            Word::class -> Word(blockText, resultIterator.confidence(pageIterator), polygon, emptyList()) as T
            else -> {
                throw IllegalArgumentException("Unsupported block type: $type")
            }
        }
    }

    /**
     * A null bitmap or a failed binarization returns without adding a PDF page or OCR result. When
     * binarizing, the binarized Pix is recognised and the original bitmap supplies the PDF page
     * image. That image is passed as a Pix when encrypted, or otherwise as a PNG temp file.
     */
    private fun generateFromBitmap(bitmap: Bitmap?, useFileIOProcessor: Boolean, tempFileName: String) {
        if (bitmap == null) return
        val generatedBitmap: Bitmap?
        val image: Pix

        if (ocrSettings.binarizeImage) {
            generatedBitmap = bitmapBinarizer.binarizeBitmap(bitmap, false).getOrNull() ?: return
            image = ReadFile.readBitmap(generatedBitmap)
            if (useFileIOProcessor && fileIOProcessor.useEncryption) {
                val imageRGB = ReadFile.readBitmap(bitmap)
                tessBaseAPI.addPageToDocument(image, imageRGB, tessPdfRenderer)
                imageRGB.recycle()
            } else {
                // The original bitmap is compressed to PNG in memory, then written to a temp file
                // in the composer cache.
                val tempImageFile = writePDFTempImageFile(tempFileName, ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray())
                val resultBool = tessBaseAPI.addPageToDocument(image, tempImageFile.path, tessPdfRenderer)
                if (!resultBool) {
                    throw Error("Failed to generation document.")
                }
                tempImageFile.delete()
            }
            generatedBitmap.recycle()
            // The caller's bitmap is recycled here and can't be reused after this call.
            bitmap.recycle()

        } else {
            // Without binarization the page is added with an empty image path.
            image = ReadFile.readBitmap(bitmap)
            bitmap.recycle()
            tessBaseAPI.addPageToDocument(image, "", tessPdfRenderer)
        }

        // Results are read before the Pix is recycled, while the engine still holds this page's
        // recognition.
        prepareOcrPages()
        image.recycle()
    }

    private fun generateFromFileURI(fileURI: Uri, useFileIOProcessor: Boolean) {
        // Only the URI's path is used, so the URI must point to a local file path.
        val file: File = File(fileURI.path)
        val tempFileName = UUID.randomUUID().toString()
        generateFromImageFile(file, useFileIOProcessor, tempFileName)
    }

    /**
     * A missing file is skipped silently. An image read through fileIOProcessor that can't be
     * decoded throws, while plain decoding failure is skipped silently.
     */
    private fun generateFromImageFile(imageFile: File, useFileIOProcessor: Boolean, tempFileName: String) {
        if (!imageFile.exists()) return

        val bitmap: Bitmap?
        val generatedBitmap: Bitmap?
        val image: Pix


        if (useFileIOProcessor) {
            bitmap = fileIOProcessor.readImage(imageFile)
                    ?: throw BitmapAccessException("Cannot decode an image for PDF page.")
        } else {
            bitmap = BitmapFactory.decodeFile(imageFile.path) ?: return
        }

        if (ocrSettings.binarizeImage) {
            generatedBitmap = bitmapBinarizer.binarizeBitmap(bitmap, false).getOrNull() ?: return
            image = ReadFile.readBitmap(generatedBitmap)
            // The binarized bitmap is recycled right after conversion; only the Pix is used from
            // here.
            generatedBitmap.recycle()

            if (useFileIOProcessor && fileIOProcessor.useEncryption) {
                val imageRGB  = ReadFile.readBitmap(bitmap)
                tessBaseAPI.addPageToDocument(image, imageRGB, tessPdfRenderer)
                imageRGB.recycle()
            } else {
                // When unencrypted, the source file is copied to a temp file that serves as the
                // PDF page image and is deleted after use.
                val tempImageFile = writePDFTempImageFile(tempFileName, imageFile)
                val resultBool = tessBaseAPI.addPageToDocument(image, tempImageFile.path, tessPdfRenderer)
                if (!resultBool) {
                    throw Error("Failed to generation document.")
                }
                tempImageFile.delete()
            }
            bitmap.recycle()

        } else {
            image = ReadFile.readBitmap(bitmap)
            bitmap.recycle()

            // Encrypted input gets an empty image path; plain input passes its own file path, so
            // no copy is made.
            if (useFileIOProcessor && fileIOProcessor.useEncryption) {
                tessBaseAPI.addPageToDocument(image, "", tessPdfRenderer)
            } else {
                tessBaseAPI.addPageToDocument(image, imageFile.path, tessPdfRenderer)
            }
        }


        prepareOcrPages()
        image.recycle()
    }

    /**
     * Both the binarized and original ImageRefs are encoded to PNG bytes and loaded with readMem.
     * Any encoding failure returns without adding a page.
     */
    private fun generateFromImageRef(image: ImageRef, useFileIOProcessor: Boolean, tempFileName: String) {
        val imageByteArray: ByteArray?
        val generatedImage: ImageRef?
        val pix: Pix

        if (ocrSettings.binarizeImage) {
            generatedImage = bitmapBinarizer.binarizeImageRef(image).getOrNull()
                    ?: return
            imageByteArray = generatedImage.encodeImage(EncodeImageOptions(format = EncodingFormat.PNG)).getOrNull()
                    ?: return
            pix = ReadFile.readMem(imageByteArray)

            if (useFileIOProcessor && fileIOProcessor.useEncryption) {
                val imageByteArrayRGB = image.encodeImage(EncodeImageOptions(format = EncodingFormat.PNG)).getOrNull()
                        ?: return
                val imageRGB = ReadFile.readMem(imageByteArrayRGB)
                tessBaseAPI.addPageToDocument(pix, imageRGB, tessPdfRenderer)
                imageRGB.recycle()
            } else {
                val imageByteArrayRGB = image.encodeImage(EncodeImageOptions(format = EncodingFormat.PNG)).getOrNull()
                        ?: run { pix.recycle(); return }
                val tempImageFile = writePDFTempImageFile(tempFileName, imageByteArrayRGB)
                val resultBool = tessBaseAPI.addPageToDocument(pix, tempImageFile.path, tessPdfRenderer)
                if (!resultBool) {
                    throw Error("Failed to generation document.")
                }
                tempImageFile.delete()
            }

        } else {
            imageByteArray = image.encodeImage(EncodeImageOptions(format = EncodingFormat.PNG)).getOrNull()
                    ?: return
            pix = ReadFile.readMem(imageByteArray)
            tessBaseAPI.addPageToDocument(pix, "", tessPdfRenderer)
        }

        prepareOcrPages()
        pix.recycle()
    }

    /**
     * Prefers the DOCUMENT image and falls back to ORIGINAL when the former file is absent. The
     * page id names the temp file.
     */
    private fun generateFromPage(page: io.gallero.sdk.persistence.page.legacy.Page) {
        val docPageImageURI = File(pageFileStorage.getImageURI(page.pageId, PageFileType.DOCUMENT).path)
        val cropPageImageURI = File(pageFileStorage.getImageURI(page.pageId, PageFileType.ORIGINAL).path)
        val fileUri = if (!docPageImageURI.exists()) cropPageImageURI else docPageImageURI
        generateFromImageFile(fileUri, true, page.pageId)
    }

    /**
     * Same fallback for this page type: the document image is used if present, else the original,
     * and the uuid names the temp file.
     */
    private fun generateFromPage(page: io.gallero.sdk.docprocessing.Page) {
        val docPageImageFile = File(page.documentFileUri.path)
        val originalPageImageFile = File(page.originalFileUri.path)
        val pageFile = if (!docPageImageFile.exists()) originalPageImageFile else docPageImageFile
        generateFromImageFile(pageFile, true, page.uuid)
    }

    /**
     * The level argument follows Tesseract's iterator levels, as called from prepareOcrPages: 0
     * block, 2 text line, 3 word. The first element is added before next is checked, so the list
     * always holds at least one entry.
     */
    private fun <T: OcrElement> getOcrElements(tessBaseAPI: TessBaseAPI, pageIterator: Int, type: KClass<out T>): List<T> {
        val ocrElementList: MutableList<T> = mutableListOf()
        val thresholdedImage: Pix? = tessBaseAPI.thresholdedImage

        val resultIterator = tessBaseAPI.resultIterator
        resultIterator.begin()
        ocrElementList.add(extractBlock(resultIterator, pageIterator, thresholdedImage, type))
        while (resultIterator.next(pageIterator)) {
            ocrElementList.add(extractBlock(resultIterator, pageIterator, thresholdedImage, type))
        }
        // The thresholded image and iterator are fetched fresh on each call and freed natively
        // here.
        thresholdedImage?.recycle()
        resultIterator.delete()
        return ocrElementList
    }

    private fun initTessApi(languageCodes: List<String>): TessBaseAPI {
        val tessBaseAPI = TessBaseAPI()
        val trainedDataDir = blobManager.ocrBlobsDirectory
        // Language codes are joined with '+', e.g. [eng, deu] becomes "eng+deu". Trained data is
        // read from the OCR blobs directory.
        tessBaseAPI.init(trainedDataDir.toString(), languageCodes.joinToString("+"))
        // Automatic page segmentation with orientation and script detection.
        tessBaseAPI.pageSegMode = TessBaseAPI.PageSegMode.PSM_AUTO_OSD
        return tessBaseAPI
    }

    /**
     * Appends the page text and adds a Page with confidence 0.0 and a full-page polygon. Its
     * children come from three separate iterator passes.
     */
    private fun prepareOcrPages() {
        detectedTextBuilder.append(tessBaseAPI.utF8Text)

        val ocrBlocks = getOcrElements(tessBaseAPI, 0, Block::class)
        val ocrTextLines = getOcrElements(tessBaseAPI, 2, Line::class)
        val ocrTextWords = getOcrElements(tessBaseAPI, 3, Word::class)
        ocrPages.add(Page(tessBaseAPI.utF8Text, 0.0, PolygonHelper.getFullPolygon(), OcrUtils.buildTreeStructure(ocrBlocks, ocrTextLines, ocrTextWords)))
    }

    private fun resetDataHolders() {
        detectedTextBuilder = StringBuilder()
        ocrPages = mutableListOf()
    }

    /**
     * Returns the live list, which the next generateNextPage replaces.
     */
    override val detectedOcrPages: List<Page> get() = ocrPages

    override val detectedText: String get() {
        return detectedTextBuilder.toString()
    }

    /**
     * Gives -1 before the first page. After input 0 is processed it gives 0, and it stays at the
     * last index once generation returns false.
     */
    override val lastProcessedPosition: Int get() = currentPosition - 1


    /**
     * Returns true for each handled input and false once all are done. With size 3, calls one to
     * three return true, the third closes the PDF, and the fourth returns false.
     */
    override fun generateNextPage(): Boolean {
        resetDataHolders()

        if (currentPosition == 0) {
            // Opens the PDF on the very first call, before the size check.
            tessBaseAPI.beginDocument(tessPdfRenderer)
        }

        if (currentPosition >= engineInput.size) {
            return false
        }

        when (engineInput) {
            is GalleroOcrEngineManager.PagesInput -> {
                val pagePosition = engineInput.pages[currentPosition]
                generateFromPage(pagePosition)
            }
            is GalleroOcrEngineManager.UrisInput -> {
                val filePathPosition = engineInput.uris[currentPosition]
                generateFromFileURI(filePathPosition, engineInput.encryptedInput)
            }
            is GalleroOcrEngineManager.ImageRefsInput -> {
                val imageByteArrayPosition = engineInput.images[currentPosition]
                val tempFileName = UUID.randomUUID().toString()
                generateFromImageRef(imageByteArrayPosition, true, tempFileName)
            }
            is GalleroOcrEngineManager.BitmapInput -> {
                val bitmapInput = engineInput.bitmap
                val tempFileName = UUID.randomUUID().toString()
                generateFromBitmap(bitmapInput, true, tempFileName)
            }
            is GalleroOcrEngineManager.DocumentInput -> {
                val pageDocument = engineInput.document.pages[currentPosition]
                generateFromPage(pageDocument)
            }
        }

        // After the last input the PDF is finalised. In encrypted mode the in-memory buffer is
        // then written to documentFile.
        if (currentPosition == engineInput.size - 1) {
            tessBaseAPI.endDocument(tessPdfRenderer)

            if (fileIOProcessor.useEncryption) {
                val data = tessBaseAPI.getOutputBuffer(tessPdfRenderer)
                fileIOProcessor.write(data, documentFile)
            }
        }

        currentPosition++
        return true
    }


    /**
     * Clears the composer cache that holds the temp images, then ends the engine and recycles the
     * renderer.
     */
    override fun recycle() {
        composerCache.clear()
        tessBaseAPI.end()
        tessPdfRenderer.recycle()
    }

    @Suppress("DEPRECATION")
    private companion object {
        @Deprecated("This will go away in future versions of the SDK")
        const val PDF_TEMP_IMAGE_FILE_SUFFIX = "_pdf_image"
    }


    private fun writePDFTempImageFile(tempFileName: String, image: ByteArray): File {
        val parentDirPath = composerCache.cacheDir.ensureDir()
        // createTempFile adds random characters between the "gallero_" prefix and the
        // name-plus-suffix. The cache directory is created first if needed.
        val imageFile = File.createTempFile("gallero_", tempFileName + PDF_TEMP_IMAGE_FILE_SUFFIX, parentDirPath).also {
            it.writeBytes(image)
        }
        return imageFile
    }
    private fun writePDFTempImageFile(tempFileName: String, imageFile: File): File {
        val parentDirPath = composerCache.cacheDir.ensureDir()
        val outputImageFile = File.createTempFile("gallero_", tempFileName + PDF_TEMP_IMAGE_FILE_SUFFIX, parentDirPath).also {
            // overwrite is needed because createTempFile already created the empty target file.
            imageFile.copyTo(it, overwrite = true)
        }
        return outputImageFile
    }
}
