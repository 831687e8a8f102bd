/*
 * Grades drawn pages with the document quality analyzer built from its factory. The tests cover
 * crisp against faint, blurred text, a blank image, orientation output and a refused
 * configuration. textPage draws 18 rows of 6 bars, each 35 by 8 px, on a 300 by 400 page. With
 * blur set, each bar is drawn as rings that fade from paper to ink. Every test's images go into a
 * pool, which ImageRef.releaseAllImages empties after each test.
 */
package io.gallero.sdk.documentqualityanalyzer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DocumentQualityAnalyzerTest {

    /** The image pool outlives a test class; leave it empty for the next. */
    @After
    fun releaseImages() = ImageRef.releaseAllImages()

    /** Lines of "words" (bars [ink] on [paper]) like a printed page; [blur] smears each edge over that many pixels. */
    private fun textPage(ink: Int, paper: Int, blur: Int = 0): ImageRef {
        val bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap).apply { drawColor(paper) }
        val paint = Paint()
        for (line in 0 until 18) for (word in 0 until 6) {
            // Bars sit 45 px apart, leaving 10 px gaps, and rows sit 20 px apart. The last bar
            // ends at x 280 and y 368, inside the page.
            val left = 20f + word * 45f
            val top = 20f + line * 20f
            // Rings are drawn outermost first so that inner ones paint over them. With blur 4,
            // ring 4 is 4/5 of the way to paper and ring 0 is pure ink.
            for (ring in blur downTo 0) {
                paint.color = if (blur == 0) ink else blend(ink, paper, ring.toFloat() / (blur + 1))
                canvas.drawRect(left - ring, top - ring, left + 35 + ring, top + 8 + ring, paint)
            }
        }
        return ImageRef.fromBitmap(bitmap)
    }

    /**
     * Mixes each channel linearly: toB 0 gives a, 1 gives b, and 0.5 of black and white gives 127
     * after truncation.
     */
    private fun blend(a: Int, b: Int, toB: Float) = Color.rgb(
        (Color.red(a) + (Color.red(b) - Color.red(a)) * toB).toInt(),
        (Color.green(a) + (Color.green(b) - Color.green(a)) * toB).toInt(),
        (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * toB).toInt(),
    )

    private fun analyzer(configuration: DocumentQualityAnalyzerConfiguration = DocumentQualityAnalyzerConfiguration()) =
        DocumentQualityAnalyzerFactory().create(configuration).getOrThrow()

    @Test
    fun crispTextGradesHigherThanWashedOutBlurredText() {
        val analyzer = analyzer()

        val crisp = analyzer.run(textPage(Color.BLACK, Color.WHITE)).getOrThrow()
        // Grey 150 on grey 200 gives low contrast, and blur 4 spreads each edge over four extra
        // pixels.
        val poor = analyzer.run(textPage(Color.rgb(150, 150, 150), Color.rgb(200, 200, 200), blur = 4)).getOrThrow()

        assertTrue(crisp.documentFound)
        // This compares by enum order: >= GOOD accepts GOOD and any constant declared after it.
        assertTrue(crisp.quality!! >= DocumentQuality.GOOD)
        assertTrue(poor.documentFound)
        assertTrue(poor.quality!! <= DocumentQuality.POOR)
    }

    @Test
    fun aBlankImageShowsNoDocument() {
        val blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }

        val result = analyzer().run(ImageRef.fromBitmap(blank)).getOrThrow()

        assertFalse(result.documentFound)
        // With no document found, quality is null rather than a low grade.
        assertNull(result.quality)
    }

    @Test
    fun orientationIsReportedOnlyWhenAutoRotationIsOn() {
        val page = textPage(Color.BLACK, Color.WHITE)

        // The default configuration reports no orientation.
        assertNull(analyzer().run(page).getOrThrow().orientation)
        // With auto-rotation on, an upright page reports exactly 0.0.
        assertEquals(0.0, analyzer(DocumentQualityAnalyzerConfiguration(autoRotateImages = true)).run(page).getOrThrow().orientation!!, 0.0)
    }

    @Test
    fun aRefusedConfigurationLeavesTheCurrentOneInPlace() {
        val analyzer = analyzer(DocumentQualityAnalyzerConfiguration(imageMaxLongSidePx = 800))

        // A negative long side is refused with InvalidArgumentError, and the earlier 800 stays in
        // force.
        val result = analyzer.setConfiguration(DocumentQualityAnalyzerConfiguration(imageMaxLongSidePx = -1))

        assertTrue(result is Result.InvalidArgumentError)
        assertEquals(800, analyzer.copyCurrentConfiguration().imageMaxLongSidePx)
    }
}
