package io.gallero.sdk.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Rect
import android.util.Log
import android.util.Rational
import android.util.Size
import io.gallero.sdk.exceptions.camera.CodecFailedException
import io.gallero.sdk.image.ImageRotation
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlin.jvm.JvmStatic

/**
 * Provides utils to perform some work on the image.
 */
object ImageUtils {
  private const val TAG = "ImageUtils"

  /**
   * Create a crop rectangle from the aspect ratio.
   *
   * @param sourceSize The size of the source image.
   * @param aspectRatio The aspect ratio.
   * @return The crop rectangle.
   */
  @JvmStatic
  fun computeCropRectFromAspectRatio(sourceSize: Size, aspectRatio: Rational): Rect? {
    // Rejects zero, negative and NaN ratios, so the caller gets null instead of a rectangle.
    if (!isAspectRatioValid(aspectRatio)) {
      Log.w(TAG, "Invalid view ratio.")
      return null
    }
    val srcWidth = sourceSize.width
    val srcHeight = sourceSize.height
    val srcWidthF = srcWidth.toFloat()
    val srcHeightF = srcHeight.toFloat()

    // Get target view ratio, remember it may be larger than 1
    val viewRatioNumerator = aspectRatio.numerator
    val viewRatioDenominator = aspectRatio.denominator
    // Example: a 4000x3000 source (1.33) with 16:9 (1.78) keeps width 4000 and gets height 4000 /
    // 16 * 9 = 2250. With 1:1 it keeps height 3000 and gets width 3000.
    val targetRatio = aspectRatio.toFloat()
    val srcRatio = srcWidthF / srcHeightF
    // ratio > 1 (landscape) or ratio < 1 (portrait)
    var cropWidth = 0
    var cropHeight = 0
    // The crop region is the largest region of the source with the target aspect ratio.
    if (targetRatio > srcRatio) {
      // The target view is wider than the source, crop from top and bottom.
      cropWidth = srcWidth
      // Keep the width, crop the height.
      cropHeight = Math.round(srcWidthF / viewRatioNumerator * viewRatioDenominator)
    } else {
      // The target view is taller than the source, crop from left and right.
      cropHeight = srcHeight
      // Keep the height, crop the width.
      cropWidth = Math.round(srcHeightF / viewRatioDenominator * viewRatioNumerator)
    }
    // Centers the crop. Integer division puts an odd leftover pixel on the right or bottom. For
    // 4000x2250 inside 4000x3000, top is 375.
    val cropLeft = (srcWidth - cropWidth) / 2
    val cropTop = (srcHeight - cropHeight) / 2
    return Rect(cropLeft, cropTop, cropLeft + cropWidth, cropTop + cropHeight)
  }

  /**
   * Crop a JPEG byte array by a desired rectangle without decompressing the full image.
   *
   * @param data a JPEG byte array.
   * @param cropRect a rectangle contains the crop region mapping to the full size image.
   * @return a JPEG byte array.
   * @throws CodecFailedException If decoding or encoding failed.
   */
  @JvmStatic
  @Throws(CodecFailedException::class)
  fun cropByteArray(data: ByteArray, cropRect: Rect?): ByteArray {
    // A null rectangle returns the same array without re-encoding.
    if (cropRect == null) return data
    var bitmap: Bitmap? = null
    try {
      // Only the requested region is decoded, so a bitmap of the full image is never allocated.
      val decoder: BitmapRegionDecoder = BitmapRegionDecoder.newInstance(data, 0, data.size, false)
      try {
        bitmap = decoder.decodeRegion(cropRect, BitmapFactory.Options())
      } finally {
        decoder.recycle()
      }
    } catch (e: IllegalArgumentException) {
      throw CodecFailedException("Decode byte array failed with illegal argument." + e.message,
          CodecFailedException.FailureType.DECODE_FAILED)
    } catch (e: IOException) {
      throw CodecFailedException("Decode byte array failed.", CodecFailedException.FailureType.DECODE_FAILED)
    }
    // decodeRegion can return null instead of throwing, so null is reported as a decode failure
    // too.
    if (bitmap == null) {
      throw CodecFailedException("Decode byte array failed.", CodecFailedException.FailureType.DECODE_FAILED)
    }
    val output = ByteArrayOutputStream()
    // The region is re-encoded at maximum JPEG quality. This is still a lossy re-compression, not
    // a byte copy.
    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)) {
      throw CodecFailedException("Encode bitmap failed.", CodecFailedException.FailureType.ENCODE_FAILED)
    }
    bitmap.recycle()
    return output.toByteArray()
  }

  /**
   * True unless fitting the ratio to the source leaves both sides unchanged. For example,
   * 1920x1080 with 16:9 gives 1080 and 1920, so the result is false.
   */
  private fun isCropAspectRatioHasEffect(sourceSize: Size, cropAspectRatio: Rational): Boolean {
    val width = sourceSize.width
    val height = sourceSize.height
    return height != Math.round(
        (width.toFloat() / cropAspectRatio.numerator.toFloat()
            * cropAspectRatio.denominator.toFloat()))
        || width != Math.round(
        (height.toFloat() / cropAspectRatio.denominator.toFloat()
            * cropAspectRatio.numerator.toFloat()))
  }

  fun isAspectRatioValid(cropAspectRatio: Rational?): Boolean {
    return cropAspectRatio != null && cropAspectRatio.toFloat() > 0 && !cropAspectRatio.isNaN
  }

  /**
   * Unlike the one-argument overload, this also rejects a ratio the source already has, since
   * cropping would change nothing.
   */
  fun isAspectRatioValid(sourceSize: Size, cropAspectRatio: Rational?): Boolean {
    return (cropAspectRatio != null && cropAspectRatio.toFloat() > 0
        && isCropAspectRatioHasEffect(sourceSize, cropAspectRatio) && !cropAspectRatio.isNaN)
  }

  @JvmStatic
  fun Int.toImageRotation(): ImageRotation {
    return when (this) {
      0 -> ImageRotation.NONE
      90 -> ImageRotation.CLOCKWISE_90
      180 -> ImageRotation.CLOCKWISE_180
      // Only these four exact degree values are accepted, and 270 maps to counterclockwise 90.
      // Values such as -90 or 360 throw.
      270 -> ImageRotation.COUNTERCLOCKWISE_90
      else -> throw IllegalArgumentException("Unsupported rotation: $this")
    }
  }
}
