// Stands in for the native document detector behind GalleroSdkDocumentScanner: finds the page brighter than its surroundings and grades it.
package io.gallero.stubs

import android.graphics.Point
import android.graphics.PointF
import io.gallero.common.Result
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.documentscanner.DocumentDetectionScores
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.documentscanner.DocumentScannerConfiguration
import io.gallero.sdk.documentscanner.GalleroSdkDocumentScanner
import io.gallero.sdk.geometry.LineSegmentFloat
import io.gallero.sdk.geometry.LineSegmentInt
import io.gallero.sdk.image.ImageRef
import io.gallero.stubs.StandInPixels.markNativeReady
import io.gallero.stubs.StandInPixels.pixelsOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.ceil
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * Plain detection, the same for both engine modes: the image is sampled onto a grid of at most
 * 640 cells a side, split into dark and bright by Otsu's threshold, and the largest connected
 * bright region is the document; its corners are the region's extreme points along the two
 * diagonals. The scores and the status follow from that quadrilateral and the configuration.
 */
@Implements(GalleroSdkDocumentScanner::class)
class ShadowGalleroSdkDocumentScanner {

    @RealObject
    lateinit var realObject: GalleroSdkDocumentScanner

    private var configuration = DocumentScannerConfiguration()

    @Implementation
    fun initNative(configuration: DocumentScannerConfiguration): Result<Unit> {
        this.configuration = configuration.clone()
        markNativeReady(realObject)
        return Result.Success.UNIT
    }

    @Implementation
    fun disposeNative() {
    }

    @Implementation
    fun runNative(image: ImageRef): Result<DocumentDetectionResult> = when (val pixels = pixelsOf(image)) {
        is Result.Success -> Result.Success(detect(pixels.data))
        is Result.Failure -> pixels
    }

    private fun detect(pixels: StandInPixels.Pixels): DocumentDetectionResult {
        val step = max(1, ceil(max(pixels.width, pixels.height) / MAX_GRID_SIDE).toInt())
        val gridWidth = pixels.width / step
        val gridHeight = pixels.height / step
        val luminance = IntArray(gridWidth * gridHeight) { pixels.luminance((it / gridWidth) * step * pixels.width + (it % gridWidth) * step) }

        if (luminance.max() < DARK_IMAGE_LUMINANCE) return notFound(DocumentDetectionStatus.ERROR_TOO_DARK)
        val threshold = PixImage.otsuThreshold(luminance)
        val dark = luminance.filter { it <= threshold }
        val bright = luminance.filter { it > threshold }
        if (dark.isEmpty() || bright.isEmpty() || bright.average() - dark.average() < MIN_PAGE_CONTRAST) {
            return notFound(DocumentDetectionStatus.ERROR_NOTHING_DETECTED)
        }

        val region = largestRegion(luminance, gridWidth, gridHeight) { it > threshold }
        if (region.size < MIN_REGION_FRACTION * luminance.size) return notFound(DocumentDetectionStatus.ERROR_NOTHING_DETECTED)

        // Extremes along the diagonals: top-left minimizes x + y, bottom-right maximizes it,
        // top-right maximizes x - y, bottom-left minimizes it.
        val xs = region.map { it % gridWidth }
        val ys = region.map { it / gridWidth }
        val indices = region.indices
        val corners = listOf(
            indices.minBy { xs[it] + ys[it] },
            indices.maxBy { xs[it] - ys[it] },
            indices.maxBy { xs[it] + ys[it] },
            indices.minBy { xs[it] - ys[it] },
        ).map { Point(xs[it] * step + step / 2, ys[it] * step + step / 2) }
        val touchesBorder = xs.any { it == 0 || it == gridWidth - 1 } || ys.any { it == 0 || it == gridHeight - 1 }
        val documentBrightness = region.sumOf { luminance[it].toLong() } / region.size

        val scores = scores(corners, pixels.width, pixels.height)
        val parameters = configuration.parameters
        val status = when {
            touchesBorder && configuration.partiallyVisibleDocumentConfiguration.enabled -> DocumentDetectionStatus.ERROR_PARTIALLY_VISIBLE
            scores.sizeScore * 100 < parameters.acceptedSizeScore -> DocumentDetectionStatus.OK_BUT_TOO_SMALL
            scores.angleScore * 100 < parameters.acceptedAngleScore -> DocumentDetectionStatus.OK_BUT_BAD_ANGLES
            scores.aspectRatioScore * 100 < parameters.acceptedAspectRatioScore -> DocumentDetectionStatus.OK_BUT_BAD_ASPECT_RATIO
            documentBrightness < DARK_DOCUMENT_LUMINANCE -> DocumentDetectionStatus.OK_BUT_TOO_DARK
            else -> DocumentDetectionStatus.OK
        }
        return result(status, scores, corners, pixels.width, pixels.height)
    }

    private fun scores(corners: List<Point>, width: Int, height: Int): DocumentDetectionScores {
        val area = abs(corners.indices.sumOf { i ->
            val a = corners[i]
            val b = corners[(i + 1) % 4]
            a.x.toLong() * b.y - b.x.toLong() * a.y
        }) / 2.0
        val sizeScore = min(1.0, area / (width.toDouble() * height) / FULL_SIZE_AREA_FRACTION)

        // The worst corner: 90 degrees scores 1, a straight or folded corner 0.
        val angleScore = 1 - corners.indices.maxOf { i ->
            val p = corners[i]
            val a = corners[(i + 3) % 4]
            val b = corners[(i + 1) % 4]
            val ax = (a.x - p.x).toDouble()
            val ay = (a.y - p.y).toDouble()
            val bx = (b.x - p.x).toDouble()
            val by = (b.y - p.y).toDouble()
            val cosine = (ax * bx + ay * by) / (hypot(ax, ay) * hypot(bx, by)).coerceAtLeast(1e-9)
            abs(Math.toDegrees(acos(cosine.coerceIn(-1.0, 1.0))) - 90) / 90
        }

        fun length(a: Point, b: Point) = hypot((a.x - b.x).toDouble(), (a.y - b.y).toDouble())
        val documentWidth = (length(corners[0], corners[1]) + length(corners[3], corners[2])) / 2
        val documentHeight = (length(corners[0], corners[3]) + length(corners[1], corners[2])) / 2
        val ratio = documentWidth / documentHeight.coerceAtLeast(1e-9)
        // The best match among the wanted ratios, in either orientation; any shape passes when none is wanted.
        val aspectRatioScore = configuration.parameters.aspectRatios.maxOfOrNull { wanted ->
            val target = wanted.width / wanted.height
            max(min(ratio, target) / max(ratio, target), min(ratio, 1 / target) / max(ratio, 1 / target))
        } ?: 1.0

        val left = corners.minOf { it.x }
        val right = corners.maxOf { it.x }
        val top = corners.minOf { it.y }
        val bottom = corners.maxOf { it.y }
        val borderDistance = minOf(left, top, width - 1 - right, height - 1 - bottom).coerceAtLeast(0)
        val distanceScore = min(1.0, borderDistance / (BORDER_MARGIN_FRACTION * max(width, height)))
        val lineCoverageScore = if (borderDistance > 0) 1.0 else 0.5
        val widthScore = (right - left).toDouble() / width
        val heightScore = (bottom - top).toDouble() / height

        val totalScore = (sizeScore + angleScore + aspectRatioScore + distanceScore) / 4
        return DocumentDetectionScores(totalScore, distanceScore, angleScore, sizeScore, aspectRatioScore, lineCoverageScore, widthScore, heightScore)
    }

    private fun result(status: DocumentDetectionStatus, scores: DocumentDetectionScores, corners: List<Point>, width: Int, height: Int) =
        DocumentDetectionResult(
            status = status,
            detectionScores = scores,
            points = corners,
            horizontalLines = listOf(LineSegmentInt(corners[0], corners[1]), LineSegmentInt(corners[3], corners[2])),
            verticalLines = listOf(LineSegmentInt(corners[0], corners[3]), LineSegmentInt(corners[1], corners[2])),
            pointsNormalized = corners.map { normalize(it, width, height) },
            horizontalLinesNormalized = listOf(
                LineSegmentFloat(normalize(corners[0], width, height), normalize(corners[1], width, height)),
                LineSegmentFloat(normalize(corners[3], width, height), normalize(corners[2], width, height)),
            ),
            verticalLinesNormalized = listOf(
                LineSegmentFloat(normalize(corners[0], width, height), normalize(corners[3], width, height)),
                LineSegmentFloat(normalize(corners[1], width, height), normalize(corners[2], width, height)),
            ),
        )

    private fun normalize(point: Point, width: Int, height: Int) = PointF(point.x.toFloat() / width, point.y.toFloat() / height)

    private fun notFound(status: DocumentDetectionStatus) = DocumentDetectionResult(
        status = status,
        detectionScores = DocumentDetectionScores(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0),
        points = emptyList(),
        horizontalLines = emptyList(),
        verticalLines = emptyList(),
        pointsNormalized = emptyList(),
        horizontalLinesNormalized = emptyList(),
        verticalLinesNormalized = emptyList(),
    )

    /** Cell indices of the largest 4-connected region of cells passing [inside]. */
    private fun largestRegion(values: IntArray, width: Int, height: Int, inside: (Int) -> Boolean): List<Int> {
        val seen = BooleanArray(values.size)
        val queue = IntArray(values.size)
        var best = emptyList<Int>()
        for (start in values.indices) {
            if (seen[start] || !inside(values[start])) continue
            var head = 0
            var tail = 0
            queue[tail++] = start
            seen[start] = true
            while (head < tail) {
                val cell = queue[head++]
                val x = cell % width
                val y = cell / width
                for ((nx, ny) in listOf(x - 1 to y, x + 1 to y, x to y - 1, x to y + 1)) {
                    if (nx < 0 || ny < 0 || nx >= width || ny >= height) continue
                    val next = ny * width + nx
                    if (!seen[next] && inside(values[next])) {
                        seen[next] = true
                        queue[tail++] = next
                    }
                }
            }
            if (tail > best.size) best = queue.copyOfRange(0, tail).toList()
        }
        return best
    }

    private companion object {
        const val MAX_GRID_SIDE = 640.0

        /** An image whose brightest spot is darker than this shows nothing to detect. */
        const val DARK_IMAGE_LUMINANCE = 40

        /** A page must be at least this much brighter (on average) than its surroundings. */
        const val MIN_PAGE_CONTRAST = 30.0

        /** Smaller bright regions are specks, not documents. */
        const val MIN_REGION_FRACTION = 0.02

        /** A document covering this share of the image gets the full size score. */
        const val FULL_SIZE_AREA_FRACTION = 0.4

        /** A document this close to the border (as a share of the longer side) loses distance score. */
        const val BORDER_MARGIN_FRACTION = 0.02

        /** A document darker than this on average is reported as too dark. */
        const val DARK_DOCUMENT_LUMINANCE = 90
    }
}
