// Stands in for the native half (liblept) of tess-two's Leptonica classes Pix and ReadFile: images kept as Java pixel arrays.
package io.gallero.stubs

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.googlecode.leptonica.android.Pix
import com.googlecode.leptonica.android.ReadFile
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * A Leptonica image as the stand-ins keep it: ARGB pixels, with the bit depth it stands for
 * (32 for colour, 1 for a thresholded black-and-white image).
 */
internal class PixImage(val width: Int, val height: Int, val depth: Int, val pixels: IntArray) {

    /**
     * Black and white by Otsu's threshold on the luminance: the threshold that best separates
     * the grey-level histogram into two classes, as Tesseract thresholds an image.
     */
    fun thresholded(): PixImage {
        val gray = IntArray(pixels.size) { luminance(pixels[it]) }
        val threshold = otsuThreshold(gray)
        val binary = IntArray(gray.size) { if (gray[it] > threshold) WHITE else BLACK }
        return PixImage(width, height, 1, binary)
    }

    companion object {
        private const val WHITE = 0xffffffff.toInt()
        private const val BLACK = 0xff000000.toInt()

        fun fromBitmap(bitmap: Bitmap): PixImage {
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            return PixImage(bitmap.width, bitmap.height, 32, pixels)
        }

        fun luminance(color: Int): Int =
            ((color shr 16 and 0xff) * 299 + (color shr 8 and 0xff) * 587 + (color and 0xff) * 114) / 1000

        /** Otsu's threshold of grey levels 0..255: pixels above it are white. */
        fun otsuThreshold(gray: IntArray): Int {
            val histogram = IntArray(256)
            gray.forEach { histogram[it]++ }
            val total = gray.size.toDouble()
            val sumAll = histogram.indices.sumOf { it.toDouble() * histogram[it] }
            var sumBackground = 0.0
            var weightBackground = 0.0
            var bestVariance = -1.0
            var best = 127
            for (level in 0 until 256) {
                weightBackground += histogram[level]
                if (weightBackground == 0.0) continue
                val weightForeground = total - weightBackground
                if (weightForeground == 0.0) break
                sumBackground += level.toDouble() * histogram[level]
                val meanBackground = sumBackground / weightBackground
                val meanForeground = (sumAll - sumBackground) / weightForeground
                val variance = weightBackground * weightForeground * (meanBackground - meanForeground) * (meanBackground - meanForeground)
                if (variance > bestVariance) {
                    bestVariance = variance
                    best = level
                }
            }
            return best
        }
    }
}

/** Pix's native half: the image behind a handle. */
@Implements(Pix::class)
class ShadowPix {
    companion object {
        @JvmStatic
        @Implementation
        fun __staticInitializer__() {
            // Skips System.loadLibrary of tess-two's native libraries.
        }

        @JvmStatic
        @Implementation
        fun nativeGetWidth(nativePix: Long): Int = NativeHandles.get<PixImage>(nativePix)?.width ?: -1

        @JvmStatic
        @Implementation
        fun nativeGetHeight(nativePix: Long): Int = NativeHandles.get<PixImage>(nativePix)?.height ?: -1

        @JvmStatic
        @Implementation
        fun nativeGetDepth(nativePix: Long): Int = NativeHandles.get<PixImage>(nativePix)?.depth ?: -1

        /** The raw pixel data, 4 bytes (RGBA) per pixel. */
        @JvmStatic
        @Implementation
        fun nativeGetData(nativePix: Long): ByteArray? {
            val image = NativeHandles.get<PixImage>(nativePix) ?: return null
            val data = ByteArray(image.pixels.size * 4)
            image.pixels.forEachIndexed { index, color ->
                data[index * 4] = (color shr 16).toByte()
                data[index * 4 + 1] = (color shr 8).toByte()
                data[index * 4 + 2] = color.toByte()
                data[index * 4 + 3] = (color shr 24).toByte()
            }
            return data
        }

        @JvmStatic
        @Implementation
        fun nativeDestroy(nativePix: Long) {
            NativeHandles.remove(nativePix)
        }
    }
}

/** ReadFile's native half: decodes an image into a Pix. */
@Implements(ReadFile::class)
class ShadowReadFile {
    companion object {
        @JvmStatic
        @Implementation
        fun __staticInitializer__() {
            // Skips System.loadLibrary of tess-two's native libraries.
        }

        @JvmStatic
        @Implementation
        fun nativeReadBitmap(bitmap: Bitmap): Long = NativeHandles.put(PixImage.fromBitmap(bitmap))

        /** Decodes an encoded image (PNG, JPEG, ...); 0 when it cannot be decoded. */
        @JvmStatic
        @Implementation
        fun nativeReadMem(encodedData: ByteArray, size: Int): Long =
            BitmapFactory.decodeByteArray(encodedData, 0, size)?.let { NativeHandles.put(PixImage.fromBitmap(it)) } ?: 0L

        @JvmStatic
        @Implementation
        fun nativeReadFile(filePath: String): Long =
            BitmapFactory.decodeFile(filePath)?.let { NativeHandles.put(PixImage.fromBitmap(it)) } ?: 0L
    }
}
