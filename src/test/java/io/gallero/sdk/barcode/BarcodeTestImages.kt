/*
 * Builds test images of real barcodes with ZXing's writer, placed left to right on a white
 * background, and converts them for the file and PDF based tests. bitmapOf draws the codes.
 * bufferedImageOf and pngFile take its Bitmap and only copy or encode pixels that are already
 * drawn.
 */
package io.gallero.sdk.barcode

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import java.awt.image.BufferedImage
import java.io.File
import com.google.zxing.BarcodeFormat as ZxingFormat

/**
 * Test images: codes drawn by ZXing's writer, side by side on white with a gap between them.
 */
object BarcodeTestImages {

    fun bitmapOf(vararg codes: Pair<ZxingFormat, String>): Bitmap {
        val matrices = codes.map { (format, text) ->
            val twoD = format == ZxingFormat.QR_CODE || format == ZxingFormat.DATA_MATRIX || format == ZxingFormat.AZTEC
            // Matrix codes ask for a 200 by 200 box and linear codes for 320 by 120. MARGIN 4 sets
            // the quiet zone ZXing leaves around each symbol. The layout below uses each matrix's
            // own size rather than these requests.
            MultiFormatWriter().encode(text, format, if (twoD) 200 else 320, if (twoD) 200 else 120, mapOf(EncodeHintType.MARGIN to 4))
        }
        val gap = 60
        // Gaps go before, between and after the codes. For codes 200 and 320 wide, the width is
        // 200 + 320 + 60 * 3 = 700.
        val width = matrices.sumOf { it.width } + gap * (matrices.size + 1)
        // With no codes the height falls back to 100, which gives a blank image 60 wide and 220
        // high.
        val height = (matrices.maxOfOrNull { it.height } ?: 100) + 2 * gap
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        var left = gap
        for (matrix in matrices) {
            for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
                // Only dark modules are set; the earlier erase to white supplies the light ones.
                if (matrix[x, y]) bitmap.setPixel(left + x, gap + y, Color.BLACK)
            }
            // Each code starts one gap after the right edge of the previous one.
            left += matrix.width + gap
        }
        return bitmap
    }

    /** The same pixels as an AWT image, for PDFBox. */
    fun bufferedImageOf(bitmap: Bitmap): BufferedImage =
        BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_RGB).also { image ->
            for (y in 0 until bitmap.height) for (x in 0 until bitmap.width) image.setRGB(x, y, bitmap.getPixel(x, y))
        }

    /**
     * Always writes codes.png in directory, replacing any earlier file of that name. The quality
     * argument has no effect on lossless PNG.
     */
    fun pngFile(bitmap: Bitmap, directory: File): File =
        File(directory, "codes.png").also { file -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
}
