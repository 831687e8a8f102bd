// Stand-in helper: pixels between Android bitmaps and the java.awt images that PDFBox and ImageIO read and write.
package io.gallero.stubs

import android.graphics.Bitmap
import java.awt.image.BufferedImage

/**
 * Conversions between Android [Bitmap]s and AWT [BufferedImage]s, and the black-and-white form
 * of an image that the PDF and TIFF stand-ins write when binarization is asked for.
 */
internal object AwtImages {

    /** The bitmap's pixels as an opaque RGB image (transparency is flattened onto white). */
    fun toBufferedImage(bitmap: Bitmap): BufferedImage {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_RGB)
        image.setRGB(0, 0, bitmap.width, bitmap.height, IntArray(pixels.size) { flattenOnWhite(pixels[it]) }, 0, bitmap.width)
        return image
    }

    /** Copies [image] into [bitmap]; both have the same size. */
    fun copyInto(image: BufferedImage, bitmap: Bitmap) {
        val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
        bitmap.setPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    }

    /** A 1-bit image: each pixel black or white by Otsu's threshold on the luminance. */
    fun binarize(image: BufferedImage): BufferedImage {
        val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
        val binary = PixImage(image.width, image.height, 32, pixels).thresholded()
        val result = BufferedImage(image.width, image.height, BufferedImage.TYPE_BYTE_BINARY)
        result.setRGB(0, 0, image.width, image.height, binary.pixels, 0, image.width)
        return result
    }

    private fun flattenOnWhite(color: Int): Int {
        val alpha = color ushr 24
        if (alpha == 0xff) return color
        fun blend(channel: Int) = (channel * alpha + 0xff * (0xff - alpha)) / 0xff
        return (0xff shl 24) or (blend(color shr 16 and 0xff) shl 16) or (blend(color shr 8 and 0xff) shl 8) or blend(color and 0xff)
    }
}
