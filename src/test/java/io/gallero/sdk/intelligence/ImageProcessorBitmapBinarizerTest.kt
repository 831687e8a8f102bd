/*
 * Checks that ImageProcessorBitmapBinarizer turns a beige page with a dark bar into black and
 * white, and that it recycles the input bitmap only when recycleSource is true.
 */
package io.gallero.sdk.intelligence

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import io.gallero.sdk.image.ImageRef
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageProcessorBitmapBinarizerTest {

    /** The image pool outlives a test class; leave it empty for the next. */
    @After
    fun releaseImages() = ImageRef.releaseAllImages()

    /**
     * A 40x40 page in a paper colour with a dark bar from x 10 to 30 and from y 10 to 14.
     */
    private fun page() = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).also {
        Canvas(it).apply {
            drawColor(Color.rgb(210, 200, 180))
            drawRect(10f, 10f, 30f, 14f, Paint().apply { color = Color.rgb(40, 40, 90) })
        }
    }

    @Test
    fun binarizesAndRecyclesTheSourceOnlyWhenAsked() {
        val binarizer = ImageProcessorBitmapBinarizer()
        val kept = page()
        val given = page()

        val fromKept = binarizer.binarizeBitmap(kept, recycleSource = false).getOrThrow()
        binarizer.binarizeBitmap(given, recycleSource = true).getOrThrow()

        // (20, 12) lies inside the bar and (5, 5) on the bare page.
        assertEquals(Color.BLACK, fromKept.getPixel(20, 12))
        assertEquals(Color.WHITE, fromKept.getPixel(5, 5))
        assertFalse(kept.isRecycled)
        assertTrue(given.isRecycled)
    }
}
