/*
 * Checks ImageProcessor, which wraps an ImageRef or an image file path and chains steps such as
 * applyFilter, rotate, crop and resize; the result is read with processedBitmap or
 * processedImageRef. Filters are checked by sampled pixels of two-tone test images, and the page
 * steps by the size and colours of the result. A failed step is checked by the error it leaves for
 * the rest of the chain, and the last test rebuilds each ParametricFilter from its JSON map.
 */
package io.gallero.sdk.process

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import io.gallero.common.Result
import io.gallero.common.toMap
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.imageprocessing.BrightnessFilter
import io.gallero.sdk.imageprocessing.ColorDocumentFilter
import io.gallero.sdk.imageprocessing.ContrastFilter
import io.gallero.sdk.imageprocessing.CustomBinarizationFilter
import io.gallero.sdk.imageprocessing.GalleroBinarizationFilter
import io.gallero.sdk.imageprocessing.GrayscaleFilter
import io.gallero.sdk.imageprocessing.LegacyFilter
import io.gallero.sdk.imageprocessing.ParametricFilter
import io.gallero.sdk.imageprocessing.WhiteBlackPointFilter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageProcessorTest {

    /** The image pool outlives a test class; leave it empty for the next. */
    @After
    fun releaseImages() = ImageRef.releaseAllImages()

    /** 100x60: left half the colour [left], right half [right]. */
    private fun twoTone(left: Int, right: Int): Bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888).also {
        Canvas(it).apply {
            drawColor(left)
            drawRect(50f, 0f, 100f, 60f, Paint().apply { color = right })
        }
    }

    private fun filtered(source: Bitmap, filter: ParametricFilter): Bitmap =
        ImageProcessor(ImageRef.fromBitmap(source)).applyFilter(filter).processedBitmap().getOrThrow()

    @Test
    fun eachFilterChangesThePixelsAsItsNameSays() {
        val source = twoTone(Color.rgb(230, 180, 120), Color.rgb(40, 50, 120))
        // (10, 30) lies in the left half and (90, 30) in the right.
        fun Bitmap.left() = getPixel(10, 30)
        fun Bitmap.right() = getPixel(90, 30)

        filtered(source, GrayscaleFilter()).let {
            assertEquals(Color.red(it.left()), Color.blue(it.left()))
            assertEquals(Color.red(it.right()), Color.green(it.right()))
        }
        filtered(source, GalleroBinarizationFilter()).let {
            assertEquals(Color.WHITE, it.left())
            assertEquals(Color.BLACK, it.right())
        }
        // 0.2 × 255 = 51 is added to each channel: 180 + 51 = 231, 120 + 51 = 171, and 230 + 51 is
        // clamped to 255.
        assertEquals(Color.rgb(255, 231, 171), filtered(source, BrightnessFilter(0.2)).left())
        assertEquals(Color.rgb(255, 255, 104), filtered(source, ContrastFilter(2.0)).left())
        // The expected pixel fits a stretch of 0.25 × 255 to 0.75 × 255 onto the full range. Green
        // (180 − 63.75) × 2 = 232.5 is asserted as 233, blue gives 112.5, asserted as 113, and red
        // goes past 255 and is clamped.
        assertEquals(Color.rgb(255, 233, 113), filtered(source, WhiteBlackPointFilter(0.25, 0.75)).left())
        filtered(source, ColorDocumentFilter()).let {
            assertEquals(255, Color.red(it.left()))
            assertTrue(Color.blue(it.right()) > Color.red(it.right()))
        }
        // LegacyFilter given the grayscale code has to match GrayscaleFilter.
        assertEquals(filtered(source, GrayscaleFilter()).right(), filtered(source, LegacyFilter(ImageFilterType.GRAYSCALE.code)).right())
    }

    @Test
    fun customBinarizationKeepsTextInAShadow() {
        // Dark text strokes on paper whose right half lies in shadow, darker than the lit text.
        val page = twoTone(Color.rgb(230, 230, 230), Color.rgb(90, 90, 90)).also {
            val ink = Paint().apply { color = Color.rgb(20, 20, 20) }
            Canvas(it).apply {
                drawRect(20f, 20f, 24f, 40f, ink)
                drawRect(70f, 20f, 74f, 40f, ink)
            }
        }

        val binary = filtered(page, CustomBinarizationFilter(radius = 8, sensitivity = 0.2))

        // (72, 30) is on the right stroke in the shadow, (85, 30) is shadowed paper, and (22, 30)
        // is the stroke on lit paper.
        assertEquals(Color.BLACK, binary.getPixel(72, 30))
        assertEquals(Color.WHITE, binary.getPixel(85, 30))
        assertEquals(Color.BLACK, binary.getPixel(22, 30))
    }

    @Test
    fun filtersOnAnImageFileWorkOnTheDecodedFile() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "page.png")
        file.outputStream().use { twoTone(Color.GRAY, Color.GRAY).compress(Bitmap.CompressFormat.PNG, 100, it) }

        val brighter = ImageProcessor(file.path).applyFilter(BrightnessFilter(0.1)).processedBitmap().getOrThrow()

        // BrightnessFilter(0.1) adds 0.1 × 255 = 25.5, which this check expects as 26 more on the
        // red channel.
        assertEquals(Color.red(Color.GRAY) + 26, Color.red(brighter.getPixel(50, 30)))
    }

    @Test
    fun pageStepsRotateThenCropToThePolygonThenResize() {
        // A 100x60 image whose right half is blue: turned clockwise, the blue half is at the bottom.
        val processor = ImageProcessor(ImageRef.fromBitmap(twoTone(Color.WHITE, Color.BLUE)))
            .rotate(90)
            .crop(listOf(PointF(0f, 0.5f), PointF(1f, 0.5f), PointF(1f, 1f), PointF(0f, 1f)))

        val cropped = processor.processedBitmap().getOrThrow()
        // Rotating the 100x60 image gives 60x100, and the polygon from y 0.5 to 1 keeps the lower
        // 50 rows.
        assertEquals(60, cropped.width)
        assertEquals(50, cropped.height)
        assertEquals(Color.BLUE, cropped.getPixel(30, 25))

        val resized = processor.resize(30).processedImageRef()!!.toBitmap().getOrThrow()
        // resize(30) scales the longer side of the cropped 60x50 image to 30.
        assertEquals(30, maxOf(resized.width, resized.height))
    }

    @Test
    fun aFailedStepEndsTheChain() {
        val processor = ImageProcessor(ImageRef.fromBitmap(twoTone(Color.WHITE, Color.BLACK)))
            .rotate(45)
            .applyFilter(GrayscaleFilter())

        // Rotating by 45 fails, so the chain holds no image; the filter after it leaves that error
        // as it is, and processedBitmap returns it.
        assertNull(processor.processedImageRef())
        assertTrue(processor.processedBitmap() is Result.InvalidArgumentError)
    }

    @Test
    fun filtersComeBackFromTheirJson() {
        val filters = listOf(CustomBinarizationFilter(7, 0.3), WhiteBlackPointFilter(0.1, 0.9), LegacyFilter(2), GrayscaleFilter())

        val restored = filters.map { ParametricFilter(it.toJson().toMap()) }

        // Equality is checked for the three filters that take parameters; the parameterless
        // GrayscaleFilter is checked by type only.
        assertEquals(filters.take(3), restored.take(3))
        assertTrue(restored[3] is GrayscaleFilter)
    }
}
