// Stands in for the native image processing engine behind GalleroSdkImageProcessor: rotation, perspective crop, the ParametricFilters.
package io.gallero.stubs

import android.graphics.Bitmap
import android.graphics.PointF
import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.imageprocessing.BrightnessFilter
import io.gallero.sdk.imageprocessing.ColorDocumentFilter
import io.gallero.sdk.imageprocessing.ContrastFilter
import io.gallero.sdk.imageprocessing.CustomBinarizationFilter
import io.gallero.sdk.imageprocessing.GalleroBinarizationFilter
import io.gallero.sdk.imageprocessing.GalleroSdkImageProcessor
import io.gallero.sdk.imageprocessing.GrayscaleFilter
import io.gallero.sdk.imageprocessing.LegacyFilter
import io.gallero.sdk.imageprocessing.ParametricFilter
import io.gallero.sdk.imageprocessing.WhiteBlackPointFilter
import io.gallero.sdk.process.ImageFilterType
import io.gallero.stubs.StandInPixels.Pixels
import io.gallero.stubs.StandInPixels.luminanceHistogram
import io.gallero.stubs.StandInPixels.markNativeReady
import io.gallero.stubs.StandInPixels.percentile
import io.gallero.stubs.StandInPixels.pixelsOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import kotlin.math.hypot
import kotlin.math.roundToInt

@Implements(GalleroSdkImageProcessor::class)
class ShadowGalleroSdkImageProcessor {

    @RealObject
    lateinit var realObject: GalleroSdkImageProcessor

    @Implementation
    fun initNative(): Result<Unit> {
        markNativeReady(realObject)
        return Result.Success.UNIT
    }

    @Implementation
    fun disposeNative() {
    }

    @Implementation
    fun rotateNative(image: ImageRef, rotation: ImageRotation): Result<ImageRef> =
        transform(image) { pixelsOf(StubPixels.rotate(it.toBitmap(), rotation)) }

    @Implementation
    fun cropNative(image: ImageRef, polygon: List<PointF>): Result<ImageRef> {
        if (polygon.size != 4) return Result.InvalidArgumentError("A crop polygon needs 4 points, got ${polygon.size}")
        return transform(image) { cropToQuad(it, polygon) }
    }

    @Implementation
    fun applyFiltersNative(image: ImageRef, filters: List<ParametricFilter>): Result<ImageRef> =
        transform(image) { source -> filters.fold(source) { pixels, filter -> applyFilter(pixels, filter) } }
}

/** Pixel helpers shared by the image stand-ins (image processor, document scanner, quality analyzer); luminance and Otsu threshold are PixImage's. */
object StandInPixels {
    /** ARGB pixels of one image, row by row. */
    class Pixels(val width: Int, val height: Int, val argb: IntArray) {
        fun luminance(index: Int): Int = PixImage.luminance(argb[index])

        fun toBitmap(): Bitmap = StubPixels.bitmap(width, height, argb)
    }

    fun pixelsOf(bitmap: Bitmap): Pixels = Pixels(bitmap.width, bitmap.height, StubPixels.argb(bitmap))

    /** Reads the pixels an [ImageRef] holds (decoding it through its own stand-in). */
    fun pixelsOf(image: ImageRef): Result<Pixels> = when (val bitmap = image.toBitmap()) {
        is Result.Success -> Result.Success(pixelsOf(bitmap.data))
        is Result.Failure -> bitmap
    }

    /** Lets SelfDisposable see the native side as set up, so it reuses it and disposes it later. */
    fun markNativeReady(instance: SelfDisposable) {
        ReflectionHelpers.setField(SelfDisposable::class.java, instance, "nativeImplPtr", 1L)
    }

    fun luminanceHistogram(pixels: Pixels): IntArray {
        val histogram = IntArray(256)
        for (i in pixels.argb.indices) histogram[pixels.luminance(i)]++
        return histogram
    }

    /** The luminance below which [fraction] of the pixels lie. */
    fun percentile(histogram: IntArray, fraction: Double): Int {
        val target = histogram.sum() * fraction
        var count = 0
        for (level in 0..255) {
            count += histogram[level]
            if (count >= target) return level
        }
        return 255
    }
}

/** Reads [image], runs [work] on its pixels and returns the outcome as a new image. */
private fun transform(image: ImageRef, work: (Pixels) -> Pixels): Result<ImageRef> = try {
    when (val pixels = pixelsOf(image)) {
        is Result.Success -> Result.Success(ImageRef.fromBitmap(work(pixels.data).toBitmap()))
        is Result.Failure -> pixels
    }
} catch (e: IllegalArgumentException) {
    Result.InvalidArgumentError(e.message ?: "Invalid argument")
}

/**
 * Straightens the quadrilateral [polygon] (normalized, clockwise from top-left) into a
 * rectangle as wide as its longer horizontal edge and as high as its longer vertical edge: each
 * output pixel is sampled (bilinearly) where the perspective mapping of the rectangle onto the
 * quadrilateral puts it.
 */
private fun cropToQuad(source: Pixels, polygon: List<PointF>): Pixels {
    val corners = polygon.map { PointF(it.x * source.width, it.y * source.height) }
    fun distance(a: PointF, b: PointF) = hypot((a.x - b.x).toDouble(), (a.y - b.y).toDouble())
    val width = maxOf(distance(corners[0], corners[1]), distance(corners[3], corners[2])).roundToInt().coerceAtLeast(1)
    val height = maxOf(distance(corners[0], corners[3]), distance(corners[1], corners[2])).roundToInt().coerceAtLeast(1)
    val mapping = homography(
        listOf(0.0 to 0.0, width.toDouble() to 0.0, width.toDouble() to height.toDouble(), 0.0 to height.toDouble()),
        corners.map { it.x.toDouble() to it.y.toDouble() },
    )
    val out = IntArray(width * height)
    for (v in 0 until height) for (u in 0 until width) {
        val x = u + 0.5
        val y = v + 0.5
        val d = mapping[6] * x + mapping[7] * y + 1.0
        val sx = (mapping[0] * x + mapping[1] * y + mapping[2]) / d - 0.5
        val sy = (mapping[3] * x + mapping[4] * y + mapping[5]) / d - 0.5
        out[v * width + u] = sample(source, sx, sy)
    }
    return Pixels(width, height, out)
}

/** The 8 coefficients of the projective mapping taking each of [from] to the matching [to]. */
private fun homography(from: List<Pair<Double, Double>>, to: List<Pair<Double, Double>>): DoubleArray {
    val a = Array(8) { DoubleArray(9) }
    for (i in 0 until 4) {
        val (x, y) = from[i]
        val (u, v) = to[i]
        a[2 * i] = doubleArrayOf(x, y, 1.0, 0.0, 0.0, 0.0, -x * u, -y * u, u)
        a[2 * i + 1] = doubleArrayOf(0.0, 0.0, 0.0, x, y, 1.0, -x * v, -y * v, v)
    }
    for (col in 0 until 8) {
        val pivot = (col until 8).maxByOrNull { kotlin.math.abs(a[it][col]) }!!
        require(kotlin.math.abs(a[pivot][col]) > 1e-9) { "The crop polygon is degenerate" }
        val swap = a[col]; a[col] = a[pivot]; a[pivot] = swap
        for (row in 0 until 8) if (row != col) {
            val factor = a[row][col] / a[col][col]
            for (k in col..8) a[row][k] -= factor * a[col][k]
        }
    }
    return DoubleArray(8) { a[it][8] / a[it][it] }
}

/** Bilinear sample at ([x], [y]), clamped to the image. */
private fun sample(source: Pixels, x: Double, y: Double): Int {
    val cx = x.coerceIn(0.0, (source.width - 1).toDouble())
    val cy = y.coerceIn(0.0, (source.height - 1).toDouble())
    val x0 = cx.toInt()
    val y0 = cy.toInt()
    val x1 = minOf(x0 + 1, source.width - 1)
    val y1 = minOf(y0 + 1, source.height - 1)
    val fx = cx - x0
    val fy = cy - y0
    var color = 0
    for (shift in intArrayOf(24, 16, 8, 0)) {
        fun channel(px: Int, py: Int) = (source.argb[py * source.width + px] shr shift) and 0xff
        val top = channel(x0, y0) * (1 - fx) + channel(x1, y0) * fx
        val bottom = channel(x0, y1) * (1 - fx) + channel(x1, y1) * fx
        color = color or ((top * (1 - fy) + bottom * fy).roundToInt().coerceIn(0, 255) shl shift)
    }
    return color
}

/** Maps each colour channel through [curve]; alpha is kept. */
private fun Pixels.mapChannels(curve: (Int) -> Double): Pixels {
    val table = IntArray(256) { curve(it).roundToInt().coerceIn(0, 255) }
    return Pixels(width, height, IntArray(argb.size) { i ->
        val c = argb[i]
        (c and 0xff000000.toInt()) or (table[(c shr 16) and 0xff] shl 16) or (table[(c shr 8) and 0xff] shl 8) or table[c and 0xff]
    })
}

/** Sets each pixel to grey level [level] of its luminance; alpha is kept. */
private fun Pixels.mapLuminance(level: (index: Int, luminance: Int) -> Int): Pixels =
    Pixels(width, height, IntArray(argb.size) { i ->
        val l = level(i, luminance(i)).coerceIn(0, 255)
        (argb[i] and 0xff000000.toInt()) or (l shl 16) or (l shl 8) or l
    })

private fun applyFilter(pixels: Pixels, filter: ParametricFilter): Pixels = when (filter) {
    is GrayscaleFilter -> pixels.mapLuminance { _, l -> l }
    is GalleroBinarizationFilter -> {
        val threshold = PixImage.otsuThreshold(IntArray(pixels.argb.size) { pixels.luminance(it) })
        pixels.mapLuminance { _, l -> if (l > threshold) 255 else 0 }
    }
    is CustomBinarizationFilter -> adaptiveBinarization(pixels, filter.radius, filter.sensitivity)
    is ColorDocumentFilter -> {
        val histogram = luminanceHistogram(pixels)
        val black = percentile(histogram, 0.05)
        val white = percentile(histogram, 0.9)
        if (white <= black) pixels else pixels.mapChannels { (it - black) * 255.0 / (white - black) }
    }
    is BrightnessFilter -> pixels.mapChannels { it + filter.brightness * 255 }
    is ContrastFilter -> pixels.mapChannels { (it - 128) * (1 + filter.contrast) + 128 }
    is WhiteBlackPointFilter -> {
        val black = filter.blackPoint * 255
        val white = filter.whitePoint * 255
        pixels.mapChannels { if (white <= black) (if (it > black) 255.0 else 0.0) else (it - black) * 255 / (white - black) }
    }
    is LegacyFilter -> when (ImageFilterType.values().firstOrNull { it.code == filter.filterType }) {
        ImageFilterType.NONE -> pixels
        ImageFilterType.GRAYSCALE -> applyFilter(pixels, GrayscaleFilter())
        ImageFilterType.BINARIZED -> applyFilter(pixels, GalleroBinarizationFilter())
        ImageFilterType.COLOR_DOCUMENT -> applyFilter(pixels, ColorDocumentFilter())
        null -> throw IllegalArgumentException("Unknown legacy filter type: ${filter.filterType}")
    }
}

/** Black where a pixel is darker than (1 - sensitivity) times the mean of its square of side 2 * radius + 1. */
private fun adaptiveBinarization(pixels: Pixels, radius: Int, sensitivity: Double): Pixels {
    val w = pixels.width
    val h = pixels.height
    val integral = LongArray((w + 1) * (h + 1))
    for (y in 0 until h) {
        var row = 0L
        for (x in 0 until w) {
            row += pixels.luminance(y * w + x)
            integral[(y + 1) * (w + 1) + x + 1] = integral[y * (w + 1) + x + 1] + row
        }
    }
    return pixels.mapLuminance { i, l ->
        val x = i % w
        val y = i / w
        val x0 = maxOf(0, x - radius)
        val y0 = maxOf(0, y - radius)
        val x1 = minOf(w, x + radius + 1)
        val y1 = minOf(h, y + radius + 1)
        val sum = integral[y1 * (w + 1) + x1] - integral[y0 * (w + 1) + x1] - integral[y1 * (w + 1) + x0] + integral[y0 * (w + 1) + x0]
        val mean = sum.toDouble() / ((x1 - x0) * (y1 - y0))
        if (l < mean * (1 - sensitivity)) 0 else 255
    }
}
