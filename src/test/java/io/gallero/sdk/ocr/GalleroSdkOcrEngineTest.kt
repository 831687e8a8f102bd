/*
 * Runs GalleroSdkOcrEngine on two lines of black text drawn on white and checks the recognized
 * words and the position of their boxes.
 */
package io.gallero.sdk.ocr

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import io.gallero.sdk.image.ImageRef
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GalleroSdkOcrEngineTest {

    @Test
    fun recognizesTheDrawnWordsWithTheirBoxes() {
        val bitmap = Bitmap.createBitmap(800, 300, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            val paint = Paint().apply { color = Color.BLACK; textSize = 60f; isAntiAlias = true }
            drawText("INVOICE TOTAL", 40f, 100f, paint)
            drawText("PAID", 40f, 220f, paint)
        }

        val page = ImageRef.fromBitmap(bitmap).use { GalleroSdkOcrEngine.create().getOrThrow().run(it) }.getOrThrow()

        // Words are the leaves of the page tree: blocks hold lines, and lines hold words.
        val words = page.blocks.flatMap { it.children }.flatMap { it.children }
        assertEquals(listOf("INVOICE", "TOTAL", "PAID"), words.map { it.text })
        assertTrue(page.text.contains("INVOICE TOTAL"))
        // "PAID" sits at the left of the lower line: x from 40/800, baseline at 220/300.
        val paid = words.last().polygon
        // Box coordinates are fractions of the image size, and the tolerance of 0.02 and the range
        // 0.70 to 0.78 leave room for the box to extend past the drawn glyphs.
        assertEquals(0.05f, paid.minOf { it.x }, 0.02f)
        assertTrue(paid.maxOf { it.y } in 0.70f..0.78f)
    }
}
