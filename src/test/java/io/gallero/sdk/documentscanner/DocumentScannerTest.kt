/*
 * Checks the ML document scanner built from its factory on drawn pages. The tests cover finding
 * corners and cropping, a blank image, a page that is too small and aspect ratios set after
 * creation. page fills a 400 by 300 bitmap with dark grey and draws a light quadrilateral through
 * the given corners in order. scan returns both the detection result and the crop, while run
 * returns the detection result alone. Images are released from the pool after each test.
 */
package io.gallero.sdk.documentscanner

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import io.gallero.common.Result
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.image.ImageRef
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DocumentScannerTest {

    /** The image pool outlives a test class; leave it empty for the next. */
    @After
    fun releaseImages() = ImageRef.releaseAllImages()

    /**
     * The corners run clockwise from the top left. Detected points are compared with them
     * pairwise, so the scanner must report corners in the same order.
     */
    private val corners = listOf(PointF(60f, 40f), PointF(340f, 55f), PointF(330f, 260f), PointF(70f, 250f))

    /** A light quadrilateral with [corners] on a dark 400x300 background. */
    private fun page(corners: List<PointF> = this.corners): ImageRef {
        val bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        val path = Path().apply {
            moveTo(corners[0].x, corners[0].y)
            corners.drop(1).forEach { lineTo(it.x, it.y) }
            close()
        }
        Canvas(bitmap).apply {
            drawColor(Color.rgb(30, 30, 30))
            drawPath(path, Paint().apply { color = Color.rgb(235, 235, 235) })
        }
        return ImageRef.fromBitmap(bitmap)
    }

    private fun scanner(configuration: DocumentScannerConfiguration = DocumentScannerConfiguration.default()) =
        DocumentScannerFactory(DocumentScannerEngineMode.ML).create(configuration).getOrThrow()

    @Test
    fun scanFindsTheCornersOfALightPageAndCropsIt() {
        val result = scanner().scan(page()).getOrThrow()

        assertEquals(DocumentDetectionStatus.OK, result.detectionResult.status)
        result.detectionResult.pointsNormalized.zip(corners).forEach { (found, drawn) ->
            assertEquals(drawn.x, found.x * 400, 4f)
            assertEquals(drawn.y, found.y * 300, 4f)
        }
        val cropped = result.croppedImage!!.toBitmap().getOrThrow()
        // 280 and 210 match the longer edge of each opposite pair: the top edge is about 280.4
        // against 260.2 at the bottom, and the left edge about 210.2 against 205.2 on the right.
        // Six pixels of tolerance allow for error in the corners.
        assertEquals(280.0, cropped.width.toDouble(), 6.0)
        assertEquals(210.0, cropped.height.toDouble(), 6.0)
        // The centre pixel must keep the page's exact red of 235, so the crop shows the page
        // rather than the dark background.
        assertEquals(235, Color.red(cropped.getPixel(cropped.width / 2, cropped.height / 2)))
    }

    @Test
    fun aBlankImageGivesNothingDetectedAndNoCrop() {
        // A uniform grey has no edges, unlike the background that page draws.
        val blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 200, 200)) }

        val result = scanner().scan(ImageRef.fromBitmap(blank)).getOrThrow()

        assertEquals(DocumentDetectionStatus.ERROR_NOTHING_DETECTED, result.detectionResult.status)
        assertTrue(result.detectionResult.pointsNormalized.isEmpty())
        assertNull(result.croppedImage)
    }

    @Test
    fun aSmallPageIsFoundButTooSmall() {
        // An 80 by 70 square in the middle covers about 4.7 percent of the 400 by 300 image.
        val small = listOf(PointF(170f, 120f), PointF(250f, 120f), PointF(250f, 190f), PointF(170f, 190f))

        val result = scanner().run(page(small)).getOrThrow()

        assertEquals(DocumentDetectionStatus.OK_BUT_TOO_SMALL, result.status)
        // OK_BUT_TOO_SMALL still carries all four corners.
        assertEquals(4, result.pointsNormalized.size)
    }

    @Test
    fun requiredAspectRatiosSetLaterGradeTheDetectedShape() {
        val scanner = scanner()
        val configuration = scanner.copyCurrentConfiguration()
        // A 1 to 3 ratio is far from the drawn page's roughly 280 by 210.
        configuration.parameters = configuration.parameters.copy(aspectRatios = listOf(AspectRatio(1.0, 3.0)))

        // The change takes effect only once setConfiguration accepts it.
        assertTrue(scanner.setConfiguration(configuration) is Result.Success)

        assertEquals(DocumentDetectionStatus.OK_BUT_BAD_ASPECT_RATIO, scanner.run(page()).getOrThrow().status)
    }
}
