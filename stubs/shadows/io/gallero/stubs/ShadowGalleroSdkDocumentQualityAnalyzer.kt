// Stands in for the native document quality analyzer behind GalleroSdkDocumentQualityAnalyzer: grades contrast, sharpness and text-like edge density.
package io.gallero.stubs

import io.gallero.common.Result
import io.gallero.sdk.documentqualityanalyzer.DocumentQuality
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzerConfiguration
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzerResult
import io.gallero.sdk.documentqualityanalyzer.GalleroSdkDocumentQualityAnalyzer
import io.gallero.sdk.image.ImageRef
import io.gallero.stubs.StandInPixels.markNativeReady
import io.gallero.stubs.StandInPixels.percentile
import io.gallero.stubs.StandInPixels.pixelsOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * Plain grading: the image (scaled down to imageMaxLongSidePx) is graded from its contrast (the
 * spread of its luminance), the sharpness of its edges (how steep the steepest tenth of them are
 * against that spread) and how many edges it has (text leaves many). An image with hardly any
 * edges shows no document. Orientation, when asked for, only tells upright text (0) from
 * sideways text (90) by whether the dark pixels form rows or columns.
 */
@Implements(GalleroSdkDocumentQualityAnalyzer::class)
class ShadowGalleroSdkDocumentQualityAnalyzer {

    @RealObject
    lateinit var realObject: GalleroSdkDocumentQualityAnalyzer

    private var configuration = DocumentQualityAnalyzerConfiguration()

    @Implementation
    fun initNative(configuration: DocumentQualityAnalyzerConfiguration): Result<Unit> {
        if (configuration.imageMaxLongSidePx < 0) return Result.InvalidArgumentError("imageMaxLongSidePx must not be negative")
        this.configuration = configuration.clone()
        markNativeReady(realObject)
        return Result.Success.UNIT
    }

    @Implementation
    fun disposeNative() {
    }

    @Implementation
    fun runNative(image: ImageRef): Result<DocumentQualityAnalyzerResult> = when (val pixels = pixelsOf(image)) {
        is Result.Success -> Result.Success(analyze(pixels.data))
        is Result.Failure -> pixels
    }

    private fun analyze(pixels: StandInPixels.Pixels): DocumentQualityAnalyzerResult {
        val longSide = max(pixels.width, pixels.height)
        val limit = configuration.imageMaxLongSidePx
        val step = if (limit in 1 until longSide) ceil(longSide.toDouble() / limit).toInt() else 1
        val width = pixels.width / step
        val height = pixels.height / step
        val luminance = IntArray(width * height) { pixels.luminance((it / width) * step * pixels.width + (it % width) * step) }
        val histogram = IntArray(256).also { h -> luminance.forEach { h[it]++ } }
        val range = max(1, percentile(histogram, 0.95) - percentile(histogram, 0.05))

        // Gradient of each cell towards its right and lower neighbours.
        val gradient = IntArray(luminance.size) { i ->
            val x = i % width
            val y = i / width
            if (x == width - 1 || y == height - 1) 0
            else abs(luminance[i + 1] - luminance[i]) + abs(luminance[i + width] - luminance[i])
        }
        val edgeThreshold = max(MIN_EDGE_GRADIENT, (EDGE_SHARE_OF_RANGE * range).toInt())
        val edges = gradient.filter { it > edgeThreshold }
        val edgeDensity = edges.size.toDouble() / luminance.size

        val tileScores = tileScores(luminance, gradient, width, height, edgeThreshold)
        val documentFound = edgeDensity >= MIN_TEXT_EDGE_DENSITY
        val quality = if (documentFound) grade(score(range, edges, edgeDensity)) else null
        val orientation = if (documentFound && configuration.autoRotateImages) orientation(luminance, width, height, PixImage.otsuThreshold(luminance)) else null

        return DocumentQualityAnalyzerResult(
            documentFound = documentFound,
            quality = quality,
            orientation = orientation?.first,
            orientationConfidence = orientation?.second,
            cumulativeQualityHistogram = cumulative(tileScores.map { grade(it).ordinal }, DocumentQuality.values().size),
            cumulativeContrastHistogram = cumulative(contrastBins(luminance, width, height), CONTRAST_BINS),
            cumulativeTextSizeHistogram = cumulative(textSizeBins(luminance, width, height, PixImage.otsuThreshold(luminance), step), TEXT_SIZE_BINS.size + 1),
        )
    }

    /** Contrast, sharpness and edge density, each 0..1, weighted 2:2:1 (edges alone do not make text readable). */
    private fun score(range: Int, edges: List<Int>, edgeDensity: Double): Double {
        val contrast = range / 255.0
        val steepest = if (edges.isEmpty()) 0 else edges.sorted()[(edges.size * 9) / 10]
        val sharpness = min(1.0, steepest.toDouble() / range)
        val density = min(1.0, edgeDensity / FULL_TEXT_EDGE_DENSITY)
        return 0.4 * contrast + 0.4 * sharpness + 0.2 * density
    }

    private fun grade(score: Double): DocumentQuality = when {
        score >= 0.8 -> DocumentQuality.EXCELLENT
        score >= 0.65 -> DocumentQuality.GOOD
        score >= 0.5 -> DocumentQuality.REASONABLE
        score >= 0.35 -> DocumentQuality.POOR
        else -> DocumentQuality.VERY_POOR
    }

    /** The score of each tile that has edges, graded as the whole image is. */
    private fun tileScores(luminance: IntArray, gradient: IntArray, width: Int, height: Int, edgeThreshold: Int): List<Double> =
        tiles(width, height).mapNotNull { cells ->
            val tileRange = max(1, cells.maxOf { luminance[it] } - cells.minOf { luminance[it] })
            val edges = cells.map { gradient[it] }.filter { it > edgeThreshold }
            if (edges.isEmpty()) null else score(tileRange, edges, edges.size.toDouble() / cells.size)
        }

    /** Each tile's luminance spread, in [CONTRAST_BINS] equal bins of 0..255. */
    private fun contrastBins(luminance: IntArray, width: Int, height: Int): List<Int> =
        tiles(width, height).map { cells ->
            val spread = cells.maxOf { luminance[it] } - cells.minOf { luminance[it] }
            min(CONTRAST_BINS - 1, spread * CONTRAST_BINS / 256)
        }

    /** Heights (in image pixels) of the vertical runs of dark cells, binned by [TEXT_SIZE_BINS]. */
    private fun textSizeBins(luminance: IntArray, width: Int, height: Int, threshold: Int, step: Int): List<Int> {
        val bins = mutableListOf<Int>()
        for (x in 0 until width) {
            var run = 0
            for (y in 0..height) {
                if (y < height && luminance[y * width + x] <= threshold) {
                    run++
                } else if (run > 0) {
                    bins += TEXT_SIZE_BINS.indexOfFirst { run * step <= it }.let { if (it < 0) TEXT_SIZE_BINS.size else it }
                    run = 0
                }
            }
        }
        return bins
    }

    /** Upright (0) when the dark cells vary more from row to row than from column to column, else sideways (90). */
    private fun orientation(luminance: IntArray, width: Int, height: Int, threshold: Int): Pair<Double, Double> {
        val rows = DoubleArray(height)
        val columns = DoubleArray(width)
        for (i in luminance.indices) if (luminance[i] <= threshold) {
            rows[i / width]++
            columns[i % width]++
        }
        fun spread(profile: DoubleArray): Double {
            val mean = profile.average()
            return if (mean == 0.0) 0.0 else profile.sumOf { (it - mean) * (it - mean) } / profile.size / (mean * mean)
        }
        val rowSpread = spread(rows)
        val columnSpread = spread(columns)
        val confidence = if (rowSpread + columnSpread == 0.0) 0.0 else abs(rowSpread - columnSpread) / (rowSpread + columnSpread)
        return (if (rowSpread >= columnSpread) 0.0 else 90.0) to confidence
    }

    /** Cell indices of each [TILE]-sided square of the grid. */
    private fun tiles(width: Int, height: Int): List<List<Int>> =
        (0 until height step TILE).flatMap { top ->
            (0 until width step TILE).map { left ->
                (top until min(height, top + TILE)).flatMap { y -> (left until min(width, left + TILE)).map { x -> y * width + x } }
            }
        }

    /** Entry i counts the values at most i. */
    private fun cumulative(values: List<Int>, bins: Int): List<Int> {
        val counts = IntArray(bins)
        values.forEach { counts[it]++ }
        return counts.runningReduce { total, count -> total + count }
    }

    private companion object {
        const val MIN_EDGE_GRADIENT = 6
        const val EDGE_SHARE_OF_RANGE = 0.15
        const val MIN_TEXT_EDGE_DENSITY = 0.002
        const val FULL_TEXT_EDGE_DENSITY = 0.05
        const val TILE = 32
        const val CONTRAST_BINS = 5
        val TEXT_SIZE_BINS = listOf(4, 8, 16, 32)
    }
}
