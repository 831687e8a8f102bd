package io.gallero.sdk.ocr.pdf

import com.googlecode.leptonica.android.Pix
import com.googlecode.leptonica.android.WriteFile
import com.googlecode.tesseract.android.TessBaseAPI
import com.googlecode.tesseract.android.TessPdfRenderer
import java.io.File
import java.util.Collections
import java.util.WeakHashMap

/**
 * The in-memory PDF rendering TesseractGenerationIteratorImpl uses when files are encrypted, built
 * on tess-two's path-based renderer: the renderer writes to a private temporary file, which
 * [getOutputBuffer] reads back and deletes once the document has ended.
 */
private val bufferFiles: MutableMap<TessPdfRenderer, File> = Collections.synchronizedMap(WeakHashMap())

/**
 * A renderer whose PDF is handed back by [getOutputBuffer] instead of staying at a path the
 * caller chose.
 */
internal fun TessPdfRenderer(api: TessBaseAPI): TessPdfRenderer {
    val base = File.createTempFile("tess-pdf", "")
    base.delete()
    // Tesseract appends ".pdf" to the base path itself.
    return TessPdfRenderer(api, base.path).also { bufferFiles[it] = File(base.path + ".pdf") }
}

/**
 * Adds [image] (the one recognized) as a page whose visible picture is [imageToWrite]; the
 * picture goes to Tesseract through a temporary PNG, deleted right after.
 */
internal fun TessBaseAPI.addPageToDocument(image: Pix, imageToWrite: Pix, renderer: TessPdfRenderer): Boolean {
    val picture = File.createTempFile("tess-page", ".png")
    return try {
        WriteFile.writeImpliedFormat(imageToWrite, picture) && addPageToDocument(image, picture.path, renderer)
    } finally {
        picture.delete()
    }
}

/**
 * The bytes of the PDF [renderer] wrote, after endDocument; empty for a renderer that was not
 * made by [TessPdfRenderer] (api) or wrote nothing.
 */
@Suppress("UnusedReceiverParameter")
internal fun TessBaseAPI.getOutputBuffer(renderer: TessPdfRenderer): ByteArray {
    val file = bufferFiles.remove(renderer) ?: return ByteArray(0)
    return try {
        if (file.exists()) file.readBytes() else ByteArray(0)
    } finally {
        file.delete()
    }
}
