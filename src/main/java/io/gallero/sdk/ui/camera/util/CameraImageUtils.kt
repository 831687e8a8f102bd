/*
 * Turns camera frames into JPEG bytes, repacks YUV data between NV21 and other layouts, builds
 * crop rectangles and writes debug frames to disk. A YUV_420_888 ImageProxy is first copied into
 * an NV21 array by yuv420888toNv21, then encoded by nv21ToJpeg, which crops through YuvImage. A
 * JPEG ImageProxy is read straight from its single plane. calculateModifiedRect picks a crop rect
 * for each FrameCroppingMode, growing or squaring the finder rect and then shifting it to fit the
 * frame. saveFramesSequence keeps a bounded set of timestamped PNG files.
 */
package io.gallero.sdk.ui.camera.util

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.os.Environment
import android.util.Log
import android.util.Rational
import android.util.Size

import androidx.camera.core.ImageProxy

import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.FrameHandler.FrameCroppingMode
import io.gallero.sdk.camera.FrameHandler.FrameCroppingMode.CropToFinder
import io.gallero.sdk.camera.FrameHandler.FrameCroppingMode.CropWithPadding
import io.gallero.sdk.camera.FrameHandler.FrameCroppingMode.FullFrame
import io.gallero.sdk.camera.FrameHandler.FrameCroppingMode.SquareToFrameCropping
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk.exceptions.camera.CodecFailedException
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.SaveImageOptions
import io.gallero.sdk.util.ImageUtils
import io.gallero.tools.utils.kotlin.isEven

import java.io.ByteArrayOutputStream
import java.io.File

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object CameraImageUtils {
    @JvmStatic
    @Throws(CodecFailedException::class)
    fun imageToJpegByteArray(
        image: ImageProxy,
    ): ByteArray? {
        // The crop rect is passed on only when its size differs from the full image; a full-size
        // rect counts as no crop, whatever its offset.
        return when (image.format) {
            ImageFormat.YUV_420_888 -> nv21ToJpeg(
                yuv420888toNv21(image),
                image.width, image.height,
                if (Size(image.cropRect.width(), image.cropRect.height()) != Size(image.width, image.height)) image.cropRect else null
            )
            ImageFormat.JPEG -> {
                val planes = image.planes
                val buffer = planes[0].buffer
                // Rewinding lets the whole plane be read from the start. The copy takes capacity()
                // bytes, which is the complete encoded JPEG.
                buffer.rewind()
                val jpegByteArray = ByteArray(buffer.capacity())
                buffer.get(jpegByteArray)

                if (Size(image.cropRect.width(), image.cropRect.height()) != Size(image.width, image.height)) {
                    ImageUtils.cropByteArray(jpegByteArray, image.cropRect)
                } else {
                    jpegByteArray
                }
            }
            else -> {
                // Formats other than YUV_420_888 and JPEG give null rather than an exception.
                Log.w("CameraImageUtils", "Unrecognized image format: ${image.format}")
                null
            }
        }
    }

    @JvmStatic
    fun nv21ToYuv420888(nv21: ByteArray, width: Int, height: Int): ByteArray {
        // The output has the same layout size as the input: the Y plane is copied unchanged, then
        // width*height/4 chroma pairs follow. For 4x2: framesize 8, result 12 bytes, 2 pairs
        // swapped.
        val framesize = width * height
        val results = ByteArray(framesize * 3 / 2)

        System.arraycopy(nv21, 0, results, 0, framesize)
        // Swap every V/U pair of the interleaved chroma plane (one pair per 4 Y pixels).
        for (i in 0 until (framesize / 4)) {
            results[framesize + i * 2] = nv21[framesize + i * 2 + 1]
            results[framesize + i * 2 + 1] = nv21[framesize + i * 2]
        }

        return results
    }

    @JvmStatic
    @Throws(CodecFailedException::class)
    fun nv21ToJpeg(nv21: ByteArray, width: Int, height: Int, cropRect: Rect?): ByteArray {
        val out = ByteArrayOutputStream()
        // Passing null strides means rows are read as packed at exactly width bytes.
        val yuv = YuvImage(nv21, ImageFormat.NV21, width, height, null)
        val targetCropRect = cropRect ?: Rect(0, 0, width, height)

        // Quality is fixed at 100. A false return from the encoder becomes CodecFailedException
        // with ENCODE_FAILED.
        if (!yuv.compressToJpeg(targetCropRect, 100, out)) {
            throw CodecFailedException("YuvImage failed to encode jpeg.", CodecFailedException.FailureType.ENCODE_FAILED)
        }
        return out.toByteArray()
    }

    @JvmStatic
    fun yuv420888toNv21(image: ImageProxy): ByteArray {
        val yPlane = image.planes[0]
        val uPlane = image.planes[1]
        val vPlane = image.planes[2]

        val yBuffer = yPlane.buffer
        val uBuffer = uPlane.buffer
        val vBuffer = vPlane.buffer

        // Rewind the buffers - just to be sure.
        yBuffer.rewind()
        uBuffer.rewind()
        vBuffer.rewind()

        // ySize is whatever the Y buffer holds, which can include row padding. With width 640,
        // height 480 and rowStride 640 the array is 307200 + 153600 = 460800 bytes.
        val ySize = yBuffer.remaining()

        // The output holds the Y data followed by the interleaved chroma data,
        // which is half as big as width*height for a 420 image.
        val nv21 = ByteArray(ySize + image.width * image.height / 2)

        // Copy the Y plane row by row, skipping any row padding.
        var pos = 0
        for (row in 0 until image.height) {
            yBuffer.get(nv21, pos, image.width)
            pos += image.width
            // After reading width bytes, the position jumps to the start of the next row (position
            // - width + rowStride). With width 640 and rowStride 704 it moves from 640 to 704. The
            // cap at ySize keeps it valid after the last row, which may lack padding.
            yBuffer.position(minOf(ySize, yBuffer.position() - image.width + yPlane.rowStride))
        }

        // And now get the interleaved v/u buffer.
        // We're relying on the fact the incoming buffer is 420, so
        // we divide by 2 to get the u and v sizes. We then copy each
        // value into the final nv21 array, interleaving as we go.
        val uvHeight = image.height / 2
        val uvWidth = image.width / 2
        val vRowStride = vPlane.rowStride
        val uRowStride = uPlane.rowStride
        val vPixStride = vPlane.pixelStride
        val uPixStride = uPlane.pixelStride

        // Scratch buffers hold one full row of each chroma plane, padding included.
        val vArr = ByteArray(vRowStride)
        val uArr = ByteArray(uRowStride)

        // Read one row of each chroma plane, then step through it by the pixel stride.
        for (row in 0 until uvHeight) {
            // Each get advances the buffer by a whole row stride, so the next read starts at the
            // next chroma row. The minOf covers a last row shorter than the stride.
            vBuffer.get(vArr, 0, minOf(vRowStride, vBuffer.remaining()))
            uBuffer.get(uArr, 0, minOf(uRowStride, uBuffer.remaining()))
            var vPos = 0
            var uPos = 0
            for (colPos in 0 until uvWidth) {
                // V is written before U, the NV21 order. The pixel stride is 2 when the planes
                // share interleaved memory and 1 when they are planar.
                nv21[pos++] = vArr[vPos]
                nv21[pos++] = uArr[uPos]
                vPos += vPixStride
                uPos += uPixStride
            }
        }

        return nv21
    }

    /**
     * Swaps numerator and denominator, e.g. 4/3 becomes 3/4.
     */
    fun inverseRational(rational: Rational): Rational {
        return Rational(rational.denominator, rational.numerator)
    }

    @JvmStatic
    fun rotate(rational: Rational, rotation: Int): Rational {
        // Only 90 and 270 swap the aspect ratio; every other value returns the input unchanged.
        return when (rotation) {
            90, 270 -> inverseRational(rational)
            else -> rational
        }
    }

    fun calculateFinderRectWithPadding(
        width: Int,
        height: Int,
        changeOrientation: Boolean,
        origRect: Rect,
        padding: Int
    ): Rect {
        // A square rect is returned as is, with no padding added.
        if (origRect.width() == origRect.height()) return origRect

        val left = origRect.left - padding
        val top = origRect.top - padding
        val right = origRect.right + padding
        val bottom = origRect.bottom + padding
        // For 90/270 orientations the bounds use swapped dimensions, so the rect is checked in the
        // rotated frame.
        val currW = if (changeOrientation) height else width
        val currH = if (changeOrientation) width else height

        // The rect is shifted, not shrunk. With currW 100, left 5, right 60 and padding 10: left
        // -5 gives offset +5, so the result is 0..75. If both sides overflow, the offsets are
        // subtracted and partly cancel.
        val (leftOffset, topOffset) = if (left >= 0 && top >= 0 && right <= currW && bottom <= currH) {
            0 to 0
        } else {
            val requiredLeftOffset = if (left >= 0) 0 else abs(left)
            val requiredTopOffset = if (top >= 0) 0 else abs(top)

            val requiredRightOffset = if (right <= currW) 0 else right - currW
            val requiredBottomOffset = if (bottom <= currH) 0 else bottom - currH

            (requiredLeftOffset - requiredRightOffset) to (requiredTopOffset - requiredBottomOffset)
        }
        return Rect(left + leftOffset, top + topOffset, right + leftOffset, bottom + topOffset)
    }

    fun calculateSquareRect(
        width: Int,
        height: Int,
        changeOrientation: Boolean,
        origRect: Rect
    ): Rect {
        if (origRect.width() == origRect.height()) return origRect

        // Half the square side is the longer side of origRect, capped at the shorter image side.
        // min(width, height) is the same whichever way the image is turned. A 200x100 rect in
        // 1080x1920 gives 100, so the square is 200x200. An odd side loses one pixel to integer
        // division.
        val padding: Int =
            max(origRect.height(), origRect.width()).coerceAtMost(min(width, height)) / 2
        val centerX = origRect.centerX()
        val centerY = origRect.centerY()
        val left = centerX - padding
        val top = centerY - padding
        val right = centerX + padding
        val bottom = centerY + padding
        val currW = if (changeOrientation) height else width
        val currH = if (changeOrientation) width else height

        // Same shift-into-bounds step as the padding variant: the square keeps its size and moves
        // inward.
        val (leftOffset, topOffset) = if (left >= 0 && top >= 0 && right <= currW && bottom <= currH) {
            0 to 0
        } else {
            val requiredLeftOffset = if (left >= 0) 0 else abs(left)
            val requiredTopOffset = if (top >= 0) 0 else abs(top)

            val requiredRightOffset = if (right <= currW) 0 else right - currW
            val requiredBottomOffset = if (bottom <= currH) 0 else bottom - currH

            (requiredLeftOffset - requiredRightOffset) to (requiredTopOffset - requiredBottomOffset)
        }
        return Rect(left + leftOffset, top + topOffset, right + leftOffset, bottom + topOffset)
    }

    fun calculateModifiedRect(
        frameCroppingMode: FrameCroppingMode,
        finderRect: Rect,
        imageWidth: Int,
        imageHeight: Int,
        imageOrientation: Int
    ): Rect? {
        // A null result (FullFrame) means no crop. An orientation of 90 or 270 tells the helpers
        // to swap the image dimensions. CropToFinder returns the finder rect unchanged.
        return when (frameCroppingMode) {
            is CropWithPadding -> CameraImageUtils.calculateFinderRectWithPadding(
                imageWidth,
                imageHeight,
                changeOrientation = listOf(90, 270).contains(imageOrientation),
                origRect = finderRect,
                padding = frameCroppingMode.padding
            )
            is CropToFinder -> finderRect
            is SquareToFrameCropping -> calculateSquareRect(
                imageWidth, imageHeight,
                listOf(90, 270).contains(imageOrientation), finderRect
            )
            is FullFrame -> null
        }
    }


    /**
     * Convert Bitmap to NV21 byte array
     */
    @JvmStatic
    fun bitmapToNv21(src: Bitmap, width: Int, height: Int): ByteArray {
        // Dimensions must be even because each chroma pair covers a 2x2 pixel block. Odd sizes
        // raise IllegalStateException.
        check(width.isEven() && height.isEven()) { "bitmapToNv21 needs even width and height of image!" }
        // A larger bitmap is allowed; only its top-left width x height region is read.
        if((src.width < width) || (src.height < height)){
            throw CodecFailedException("Invalid source Bitmap image!")
        }
        var yIndex = 0
        var uvIndex = width * height
        val argb = IntArray(width * height)
        src.getPixels(argb, 0, width, 0, 0, width, height)

        val nv21 = ByteArray(width * height * 3 / 2)
        var index = 0
        for (y in 0 until height) {
            for (x in 0 until width) {
                val a = argb[index]
                // Alpha is dropped. Infix calls evaluate left to right, so each line is (a and
                // mask) shr n.
                val R = a and 0xff0000 shr 16
                val G = a and 0xff00 shr 8
                val B = a and 0xff shr 0
                // well known RGB to YUV algorithm
                val Y = (66 * R + 129 * G + 25 * B + 128 shr 8) + 16
                // Worked example, white (255,255,255): Y = ((220*255+128) shr 8) + 16 = 235, and V
                // and U both come out as 128.
                val V = (112 * R - 94 * G - 18 * B + 128 shr 8) + 128
                val U = (-38 * R - 74 * G + 112 * B + 128 shr 8) + 128
                // A plane of Y is followed by interleaved chroma samples, each sampled by a factor of 2
                //    meaning for every 4 Y pixels there is 1 pair of chroma samples.  Note the sampling is every other
                //    pixel AND every other scanline.
                nv21[yIndex++] = (if (Y < 0) 0 else if (Y > 255) 255 else Y).toByte()
                // index equals y*width + x and width is even, so index parity matches x. Chroma is
                // therefore sampled at the top-left pixel of each 2x2 block, and the size guard
                // keeps both writes inside the array.
                if (y % 2 == 0 && index % 2 == 0 && uvIndex <= nv21.size - 2) {
                    nv21[uvIndex++] =
                        (if (V < 0) 0 else if (V > 255) 255 else V).toByte()
                    nv21[uvIndex++] =
                        (if (U < 0) 0 else if (U > 255) 255 else U).toByte()
                }
                index++
            }
        }
        return nv21
    }

    /**
     * Writes the frame as <millis>_<handlerName>.png under Downloads/camera_frames. Once the
     * folder holds the configured count, the file with the oldest timestamp prefix is deleted
     * first.
     */
    fun saveFramesSequence(frame: ImageRef, frameHandlerName: String) {
        val directory: File =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val debugDir = File(directory, "camera_frames")
        if (!debugDir.exists()) {
            debugDir.mkdirs()
        }
        // When the current view type is not CameraX, a default CameraX configuration supplies the
        // count.
        val config = (GalleroCameraViewConfigurationProvider.cameraViewType as? CameraViewType.CameraX
            ?: CameraViewType.CameraX())
        val files = debugDir.listFiles()
        // Deletion happens only when the file count equals the limit exactly; with more files
        // present, none is removed.
        if (files != null && files.size == config.saveDebugFramesSequenceCount) {
            if (files.isNotEmpty()) {
                var older = files[0]
                for (i in 1..files.lastIndex) {
                    val newFile = files[i]
                    val currentFileTimeStamp =
                        newFile.name.substringBefore("_").toLongOrNull() ?: Long.MAX_VALUE
                    val olderFileTimeStamp =
                        older.name.substringBefore("_").toLongOrNull() ?: Long.MAX_VALUE
                    if (olderFileTimeStamp > currentFileTimeStamp) {
                        older = newFile
                    }
                }
                older!!.delete()
            }
        }
        val timeMillis = System.currentTimeMillis()
        val fileName = "${debugDir}/${timeMillis}_${frameHandlerName}.png"
        frame.saveImage(fileName, SaveImageOptions())
    }
}
