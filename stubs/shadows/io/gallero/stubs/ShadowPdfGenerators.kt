// Stands in for the native PDF writers PdfGenerator and OcrPdfGenerator (pdfgeneration): Apache PDFBox writes the document, Tesseract reads the text layer.
package io.gallero.stubs

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.imageprocessing.PageBinarization
import io.gallero.sdk.ocr.Page
import io.gallero.sdk.pdfgeneration.OcrPdfGenerator
import io.gallero.sdk.pdfgeneration.PdfConfiguration
import io.gallero.sdk.pdfgeneration.PdfGenerator
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.OutputStream

/**
 * One document being written: to a stream, to a file, or into memory, as the begin call chose.
 */
internal class PdfRendering(private val configuration: PdfConfiguration) {
    private val writer = PdfPageWriter(
        configuration.pageSize.name,
        configuration.pageDirection.name,
        configuration.pageFit.name,
        configuration.dpi,
        configuration.jpegQuality,
        configuration.resamplingMethod.name,
        with(configuration.attributes) {
            mapOf("author" to author, "creator" to creator, "title" to title, "subject" to subject, "keywords" to keywords)
        }
    )
    var stream: OutputStream? = null
    var filePath: String? = null

    fun addPage(bitmap: Bitmap, binarization: PageBinarization, words: List<PdfPageWriter.Word> = emptyList()) {
        val binarize = when (binarization) {
            PageBinarization.ENABLED -> true
            PageBinarization.DISABLED -> false
            PageBinarization.ENABLED_IF_BINARIZATION_FILTER_SET -> configuration.binarizationFilter != null
        }
        writer.addPage(AwtImages.toBufferedImage(bitmap), binarize, words)
    }

    /** Writes the document where it goes; returns its bytes when it was kept in memory. */
    fun finish(): ByteArray {
        val bytes = writer.finish()
        stream?.let {
            it.write(bytes)
            it.flush()
            return ByteArray(0)
        }
        filePath?.let {
            File(it).writeBytes(bytes)
            return ByteArray(0)
        }
        return bytes
    }

    fun discard() = writer.discard()

    companion object {
        fun bitmapOf(image: ImageRef): Result<Bitmap> = image.toBitmap()

        fun bitmapOf(path: String): Result<Bitmap> =
            BitmapFactory.decodeFile(path)?.let { Result.Success(it) } ?: Result.IoError("Cannot decode image $path")

        fun bitmapOf(jpeg: ByteArray): Result<Bitmap> =
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)?.let { Result.Success(it) } ?: Result.InvalidDataError("Cannot decode JPEG")
    }
}

/** PdfGenerator's native half: one image per page, binarized as asked. */
@Implements(PdfGenerator::class)
class ShadowPdfGenerator {
    @RealObject
    private lateinit var realGenerator: PdfGenerator

    private var rendering: PdfRendering? = null

    @Implementation
    fun initNative(): Result<Unit> {
        realGenerator.nativeImplPtr = NativeHandles.put(this)
        return Result.Success.UNIT
    }

    @Implementation
    fun disposeNative() {
        rendering?.discard()
        rendering = null
        NativeHandles.remove(realGenerator.nativeImplPtr)
    }

    @Implementation
    fun beginRenderNative(stream: OutputStream, pdfConfig: PdfConfiguration): Result<Unit> {
        rendering?.discard()
        rendering = PdfRendering(pdfConfig).also { it.stream = stream }
        return Result.Success.UNIT
    }

    @Implementation
    fun beginRenderToFilePathNative(pdfFilePath: String?, pdfConfig: PdfConfiguration): Result<Unit> {
        rendering?.discard()
        rendering = PdfRendering(pdfConfig).also { it.filePath = pdfFilePath }
        return Result.Success.UNIT
    }

    @Implementation
    fun addPageNative(image: ImageRef, binarization: PageBinarization): Result<Unit> =
        addPage(PdfRendering.bitmapOf(image), binarization)

    @Implementation
    fun addPageImagePathNative(imagePath: String, binarization: PageBinarization): Result<Unit> =
        addPage(PdfRendering.bitmapOf(imagePath), binarization)

    @Implementation
    fun addPageJPEGNative(jpeg: ByteArray, binarization: PageBinarization): Result<Unit> =
        addPage(PdfRendering.bitmapOf(jpeg), binarization)

    @Implementation
    fun endRenderNative(): Result<ByteArray> {
        val current = rendering ?: return Result.IllegalStateError("No PDF rendering has begun")
        rendering = null
        return Result.Success(current.finish())
    }

    private fun addPage(bitmap: Result<Bitmap>, binarization: PageBinarization): Result<Unit> {
        val current = rendering ?: return Result.IllegalStateError("No PDF rendering has begun")
        return when (bitmap) {
            is Result.Success -> {
                current.addPage(bitmap.data, binarization)
                Result.Success.UNIT
            }
            is Result.Failure -> bitmap
        }
    }
}

/**
 * OcrPdfGenerator's native half: each page is the image with an invisible text layer over its
 * words, from the given OCR page or else recognized by Tesseract.
 */
@Implements(OcrPdfGenerator::class)
class ShadowOcrPdfGenerator {
    @RealObject
    private lateinit var realGenerator: OcrPdfGenerator

    private var rendering: PdfRendering? = null
    private var session: TesseractSession? = null

    @Implementation
    fun initNative(): Result<Unit> {
        ReflectionHelpers.setField(realGenerator, "nativeImplPtr", NativeHandles.put(this))
        return Result.Success.UNIT
    }

    @Implementation
    fun disposeNative() {
        rendering?.discard()
        rendering = null
        session?.end()
        session = null
        NativeHandles.remove(ReflectionHelpers.getField<Long>(realGenerator, "nativeImplPtr"))
    }

    @Implementation
    fun beginRenderNative(stream: OutputStream, pdfConfig: PdfConfiguration): Result<Unit> {
        rendering?.discard()
        rendering = PdfRendering(pdfConfig).also { it.stream = stream }
        return Result.Success.UNIT
    }

    @Implementation
    fun beginRenderToFilePathNative(pdfFilePath: String?, pdfConfig: PdfConfiguration): Result<Unit> {
        rendering?.discard()
        rendering = PdfRendering(pdfConfig).also { it.filePath = pdfFilePath }
        return Result.Success.UNIT
    }

    @Implementation
    fun addPageNative(image: ImageRef, sourceOcrPage: Page?, binarization: PageBinarization): Result<Page> =
        addPage(PdfRendering.bitmapOf(image), sourceOcrPage, binarization)

    @Implementation
    fun addPageImagePathNative(imagePath: String, sourceOcrPage: Page?, binarization: PageBinarization): Result<Page> =
        addPage(PdfRendering.bitmapOf(imagePath), sourceOcrPage, binarization)

    @Implementation
    fun addPageJPEGNative(jpeg: ByteArray, sourceOcrPage: Page?, binarization: PageBinarization): Result<Page> =
        addPage(PdfRendering.bitmapOf(jpeg), sourceOcrPage, binarization)

    @Implementation
    fun endRenderNative(): Result<ByteArray> {
        val current = rendering ?: return Result.IllegalStateError("No PDF rendering has begun")
        rendering = null
        return Result.Success(current.finish())
    }

    private fun addPage(bitmap: Result<Bitmap>, sourceOcrPage: Page?, binarization: PageBinarization): Result<Page> {
        val current = rendering ?: return Result.IllegalStateError("No PDF rendering has begun")
        val image = when (bitmap) {
            is Result.Success -> bitmap.data
            is Result.Failure -> return bitmap
        }
        val page = sourceOcrPage ?: run {
            val engine = session ?: OcrPages.openEngine()?.also { session = it }
                ?: return Result.ComponentUnavailableError("No OCR language data found")
            OcrPages.recognize(engine, image)
        }
        current.addPage(image, binarization, OcrPages.words(page).map { PdfPageWriter.Word(it.text, it.polygon) })
        return Result.Success(page)
    }
}
