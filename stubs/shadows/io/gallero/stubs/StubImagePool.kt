// Stands in for the native image core's pool of images behind ImageRef (ids, references, hibernation).
package io.gallero.stubs

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import io.gallero.common.Result
import io.gallero.sdk.image.CanvasColor
import io.gallero.sdk.image.ColorConversion
import io.gallero.sdk.image.EncodingFormat
import io.gallero.sdk.image.EncryptionMode
import io.gallero.sdk.image.ImageOrigin
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.image.ImageSourceType
import io.gallero.sdk.persistence.fileio.CoreStreamProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

/**
 * The pool the image references point into: each image has an id, a strong and a serialized
 * reference count, and its pixels (loaded now, on first use, or back from the hibernation cache).
 * An image leaves the pool when its last reference is released, or on clear / releaseAllImages.
 */
object StubImagePool {

    class Entry(val id: UUID, val sourceType: ImageSourceType, val filePath: String?, private var loader: (() -> Bitmap?)?) {
        val created: Long = System.currentTimeMillis()
        var strong = 0
        var serialized = 0
        var bitmap: Bitmap? = null
        var hibernated: File? = null

        /** The pixels, loading them on first use or back from hibernation; null when they can't be decoded. */
        fun pixels(): Bitmap? {
            bitmap?.let { return it }
            hibernated?.let { file ->
                bitmap = readFile(file, cryptingProvider, EncryptionMode.AUTO)
                file.delete()
                hibernated = null
                return bitmap
            }
            bitmap = loader?.invoke()
            loader = null
            return bitmap
        }
    }

    private val entries = LinkedHashMap<UUID, Entry>()

    var cryptingProvider: CoreStreamProvider? = null
    var hibernationDir: File = File(System.getProperty("java.io.tmpdir"), "gallero-hibernation")
    var hibernationJpegQuality = 90
    var platformDecodersRegistered = false
    var detailedProfiling = false

    /** Adds an image and hands out a strong reference to it; an eager load that fails gives an empty reference. */
    fun add(sourceType: ImageSourceType, filePath: String?, eager: Boolean, loader: () -> Bitmap?): ImageRef {
        val entry = Entry(UUID.randomUUID(), sourceType, filePath, loader)
        if (eager && entry.pixels() == null) return ImageRef(null, false)
        synchronized(this) { entries[entry.id] = entry }
        return ImageRef(entry.id, true)
    }

    fun get(id: UUID?): Entry? = synchronized(this) { id?.let { entries[it] } }

    fun all(): List<Entry> = synchronized(this) { entries.values.toList() }

    fun remove(id: UUID) {
        synchronized(this) { entries.remove(id) }?.let { drop(it) }
    }

    fun removeAll() {
        val all = synchronized(this) { entries.values.toList().also { entries.clear() } }
        all.forEach { drop(it) }
    }

    /** Removes the image once neither a strong nor a serialized reference holds it. */
    fun releaseIfUnused(entry: Entry) {
        if (entry.strong <= 0 && entry.serialized <= 0) remove(entry.id)
    }

    private fun drop(entry: Entry) {
        entry.hibernated?.delete()
        entry.hibernated = null
        entry.bitmap = null
    }

    /** The pixels of the image [id] or the failure the SDK reports for a dead reference. */
    fun pixelsOf(id: UUID?): Result<Bitmap> {
        val entry = get(id) ?: return Result.InvalidImageRefError("No image with id $id")
        val bitmap = entry.pixels() ?: return Result.InvalidDataError("The image $id can't be decoded")
        return Result.Success(bitmap)
    }

    /** Writes the pixels as JPEG into the hibernation cache and lets them go until next use. */
    fun hibernate(id: UUID?): Result<Unit> {
        val entry = get(id) ?: return Result.InvalidImageRefError("No image with id $id")
        if (entry.hibernated != null) return Result.Success(Unit)
        val bitmap = entry.pixels() ?: return Result.InvalidDataError("The image $id can't be decoded")
        hibernationDir.mkdirs()
        val file = File(hibernationDir, "${entry.id}.jpg")
        writeFile(file, encode(bitmap, EncodingFormat.JPEG, hibernationJpegQuality), cryptingProvider)
        entry.hibernated = file
        entry.bitmap = null
        return Result.Success(Unit)
    }

    fun encode(bitmap: Bitmap, format: EncodingFormat, quality: Int): ByteArray {
        val out = ByteArrayOutputStream()
        val compressFormat = if (format == EncodingFormat.PNG) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        bitmap.compress(compressFormat, if (quality in 0..100) quality else 90, out)
        return out.toByteArray()
    }

    /** The stream provider [mode] asks for: [given] or the pool's; DISABLED uses none. */
    fun provider(mode: EncryptionMode, given: CoreStreamProvider?): CoreStreamProvider? =
        if (mode == EncryptionMode.DISABLED) null else given ?: cryptingProvider

    fun writeFile(file: File, bytes: ByteArray, provider: CoreStreamProvider?) {
        val stream: OutputStream = provider?.openFileOutputStream(file) ?: file.outputStream()
        stream.use { it.write(bytes) }
    }

    /**
     * Decodes [file]; through [provider] when there is one. In AUTO mode a file that does not
     * decode through the provider is read as a plain file.
     */
    fun readFile(file: File, provider: CoreStreamProvider?, mode: EncryptionMode): Bitmap? {
        if (!file.isFile) return null
        if (provider != null) {
            val decoded = try {
                provider.openFileInputStream(file).use { decode(it.readBytes()) }
            } catch (e: Exception) {
                null
            }
            if (decoded != null || mode == EncryptionMode.REQUIRED) return decoded
        }
        return decode(file.readBytes())
    }

    fun readBytes(file: File, provider: CoreStreamProvider?): ByteArray {
        val stream: InputStream = provider?.openFileInputStream(file) ?: file.inputStream()
        return stream.use { it.readBytes() }
    }

    fun decode(bytes: ByteArray): Bitmap? =
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let { it.copy(Bitmap.Config.ARGB_8888, true) }
}

/**
 * Pixel work on ARGB_8888 bitmaps, done on int arrays so that every pixel lands exactly.
 */
object StubPixels {

    fun argb(bitmap: Bitmap): IntArray =
        IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }

    fun bitmap(width: Int, height: Int, pixels: IntArray): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { it.setPixels(pixels, 0, width, 0, 0, width, height) }

    /** The part of [src] inside left/top/right/bottom, clipped to the image; the whole image for an empty rect. */
    fun crop(src: Bitmap, left: Int, top: Int, right: Int, bottom: Int): Bitmap? {
        if (right <= left || bottom <= top) return src
        val l = left.coerceIn(0, src.width)
        val t = top.coerceIn(0, src.height)
        val r = right.coerceIn(0, src.width)
        val b = bottom.coerceIn(0, src.height)
        if (r <= l || b <= t) return null
        val pixels = IntArray((r - l) * (b - t))
        src.getPixels(pixels, 0, r - l, l, t, r - l, b - t)
        return bitmap(r - l, b - t, pixels)
    }

    fun rotate(src: Bitmap, rotation: ImageRotation): Bitmap {
        val w = src.width
        val h = src.height
        val p = argb(src)
        return when (rotation) {
            ImageRotation.NONE -> bitmap(w, h, p)
            ImageRotation.CLOCKWISE_180 -> bitmap(w, h, IntArray(w * h) { p[w * h - 1 - it] })
            // Turned clockwise: the new pixel (x, y) comes from (y, h - 1 - x) of the source.
            ImageRotation.CLOCKWISE_90 -> bitmap(h, w, IntArray(w * h) { i -> val x = i % h; val y = i / h; p[(h - 1 - x) * w + y] })
            ImageRotation.COUNTERCLOCKWISE_90 -> bitmap(h, w, IntArray(w * h) { i -> val x = i % h; val y = i / h; p[x * w + (w - 1 - y)] })
        }
    }

    /** Mirrored so that the corner [origin] of [src] becomes the top-left one. */
    fun flip(src: Bitmap, origin: ImageOrigin): Bitmap {
        val w = src.width
        val h = src.height
        val p = argb(src)
        val mirrorX = origin == ImageOrigin.TOP_RIGHT || origin == ImageOrigin.BOTTOM_RIGHT
        val mirrorY = origin == ImageOrigin.BOTTOM_LEFT || origin == ImageOrigin.BOTTOM_RIGHT
        return bitmap(w, h, IntArray(w * h) { i ->
            val x = i % w
            val y = i / w
            p[(if (mirrorY) h - 1 - y else y) * w + (if (mirrorX) w - 1 - x else x)]
        })
    }

    /** Transparent parts laid on [canvasColor], then turned to grey for [ColorConversion.GRAY]. */
    fun applyLoadOptions(src: Bitmap, canvasColor: CanvasColor, colorConversion: ColorConversion): Bitmap {
        val back = if (canvasColor == CanvasColor.BLACK) 0 else 255
        val p = argb(src)
        for (i in p.indices) {
            val c = p[i]
            val a = Color.alpha(c)
            var r = (Color.red(c) * a + back * (255 - a)) / 255
            var g = (Color.green(c) * a + back * (255 - a)) / 255
            var b = (Color.blue(c) * a + back * (255 - a)) / 255
            if (colorConversion == ColorConversion.GRAY) {
                val y = (r * 299 + g * 587 + b * 114) / 1000
                r = y; g = y; b = y
            }
            p[i] = Color.argb(255, r, g, b)
        }
        return bitmap(src.width, src.height, p)
    }

    /** BT.601 YUV (video range) to an opaque ARGB pixel. */
    fun yuvToArgb(y: Int, u: Int, v: Int): Int {
        val c = (y - 16).coerceAtLeast(0) * 1192
        val d = u - 128
        val e = v - 128
        val r = ((c + 1634 * e) shr 10).coerceIn(0, 255)
        val g = ((c - 833 * e - 400 * d) shr 10).coerceIn(0, 255)
        val b = ((c + 2066 * d) shr 10).coerceIn(0, 255)
        return Color.argb(255, r, g, b)
    }
}
