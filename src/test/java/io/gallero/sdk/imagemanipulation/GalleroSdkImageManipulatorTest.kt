/*
 * Checks GalleroSdkImageManipulator's rotate, flip, crop and resize on a 3x2 test image by reading
 * back the width and row-major pixels of each result. Each operation returns a new ImageRef and
 * leaves the input as it was.
 */
package io.gallero.sdk.imagemanipulation

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import io.gallero.common.Result
import io.gallero.sdk.image.ImageOrigin
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rotate, resize, crop and flip of image references, the image operations behind the licence check. */
@RunWith(RobolectricTestRunner::class)
class GalleroSdkImageManipulatorTest {

    private val manipulator = GalleroSdkImageManipulator.create()

    /** 3x2: red, green, blue on top; black, white, yellow below. */
    private val image = ImageRef.fromBitmap(
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).apply {
            setPixels(intArrayOf(Color.RED, Color.GREEN, Color.BLUE, Color.BLACK, Color.WHITE, Color.YELLOW), 0, 3, 0, 0, 3, 2)
        }
    )

    /**
     * Closes the result's reference once its pixels are read and returns the width with the pixels
     * row by row, so (2, list) means a 2-wide image.
     */
    private fun pixelsOf(result: Result<ImageRef>): Pair<Int, List<Int>> = result.getOrThrow().use { ref ->
        val bitmap = ref.toBitmap().getOrThrow()
        bitmap.width to IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }.toList()
    }

    @After
    fun releaseAll() = ImageRef.releaseAllImages()

    @Test
    fun rotateTurnsThePixels() {
        // Turned clockwise, the left column read bottom to top becomes the top row: black, red.
        assertEquals(2 to listOf(Color.BLACK, Color.RED, Color.WHITE, Color.GREEN, Color.YELLOW, Color.BLUE),
            pixelsOf(manipulator.rotate(image, ImageRotation.CLOCKWISE_90)))
        // Turned counter-clockwise, the right column read top to bottom becomes the top row: blue,
        // yellow.
        assertEquals(2 to listOf(Color.BLUE, Color.YELLOW, Color.GREEN, Color.WHITE, Color.RED, Color.BLACK),
            pixelsOf(manipulator.rotate(image, ImageRotation.COUNTERCLOCKWISE_90)))
        // The input stays as it was.
        assertEquals(3, image.info().getOrThrow().width)
    }

    @Test
    fun cropAndFlipPickTheRightPixels() {
        // The rect is in pixels: x from 1 to 3 keeps columns 1 and 2.
        assertEquals(2 to listOf(Color.GREEN, Color.BLUE, Color.WHITE, Color.YELLOW), pixelsOf(manipulator.cropRect(image, RectF(1f, 0f, 3f, 2f))))
        // BOTTOM_RIGHT reverses both rows and columns, so the last pixel, yellow, comes first.
        assertEquals(3 to listOf(Color.YELLOW, Color.WHITE, Color.BLACK, Color.BLUE, Color.GREEN, Color.RED),
            pixelsOf(manipulator.flip(image, ImageOrigin.BOTTOM_RIGHT)))
        // A rect wholly outside the 3x2 image is rejected with an error.
        assertTrue(manipulator.cropRect(image, RectF(5f, 5f, 9f, 9f)) is Result.InvalidArgumentError)
    }

    @Test
    fun resizeScalesTheLongerSide() {
        // The longer side, 3, goes to 12, a factor of 4, so the height 2 becomes 8.
        manipulator.resize(image, 12).getOrThrow().use {
            val info = it.info().getOrThrow()
            assertEquals(12, info.width)
            assertEquals(8, info.height)
        }
        assertTrue(manipulator.resize(image, 0) is Result.InvalidArgumentError)
        // From here on the input counts as an invalid reference, which resize reports.
        image.close()
        assertTrue(manipulator.resize(image, 12) is Result.InvalidImageRefError)
    }
}
