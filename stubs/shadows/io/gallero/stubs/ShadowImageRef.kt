// Stands in for the native methods of io.gallero.sdk.image.ImageRef (loading, encoding, saving, references).
package io.gallero.stubs

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.common.Result
import io.gallero.sdk.image.BasicImageLoadOptions
import io.gallero.sdk.image.BufferImageLoadOptions
import io.gallero.sdk.image.BufferLoadMode
import io.gallero.sdk.image.CanvasColor
import io.gallero.sdk.image.ColorConversion
import io.gallero.sdk.image.EncodeImageOptions
import io.gallero.sdk.image.EncodingFormat
import io.gallero.sdk.image.EncryptionMode
import io.gallero.sdk.image.ImageInfo
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageSourceType
import io.gallero.sdk.image.PathImageLoadOptions
import io.gallero.sdk.image.PathLoadMode
import io.gallero.sdk.image.RawImageLoadOptions
import io.gallero.sdk.image.SaveImageOptions
import io.gallero.sdk.persistence.fileio.CoreStreamProvider
import java.io.File
import java.nio.ByteBuffer
import java.util.UUID
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * Answers ImageRef's natives from [StubImagePool]: images are decoded with Android's codecs and
 * kept as ARGB bitmaps.
 */
@Implements(ImageRef::class)
class ShadowImageRef {

    @RealObject
    private lateinit var real: ImageRef

    @Implementation
    fun encodeImage(options: EncodeImageOptions): Result<ByteArray> = when (val pixels = StubImagePool.pixelsOf(real.uniqueId)) {
        is Result.Success -> Result.Success(StubImagePool.encode(pixels.data, options.format, options.quality))
        is Result.Failure -> pixels
    }

    /** The format follows the file name (.png gives PNG, anything else JPEG). */
    @Implementation
    fun saveImage(path: String, options: SaveImageOptions): Result<Unit> {
        val pixels = StubImagePool.pixelsOf(real.uniqueId)
        if (pixels is Result.Failure) return pixels
        val format = if (path.endsWith(".png", ignoreCase = true)) EncodingFormat.PNG else EncodingFormat.JPEG
        val provider = StubImagePool.provider(options.encryptionMode, options.encrypter)
        if (options.encryptionMode == EncryptionMode.REQUIRED && provider == null) {
            return Result.InvalidArgumentError("Encryption is required but no encrypter is set")
        }
        return try {
            File(path).parentFile?.mkdirs()
            StubImagePool.writeFile(File(path), StubImagePool.encode(pixels.getOrThrow(), format, options.quality), provider)
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.IoError(e.message ?: "Cannot write $path")
        }
    }

    @Implementation
    fun toBitmap(): Result<Bitmap> = when (val pixels = StubImagePool.pixelsOf(real.uniqueId)) {
        is Result.Success -> Result.Success(pixels.data.copy(Bitmap.Config.ARGB_8888, true))
        is Result.Failure -> pixels
    }

    @Implementation
    fun info(): Result<ImageInfo> = when (val pixels = StubImagePool.pixelsOf(real.uniqueId)) {
        is Result.Success -> pixels.data.let { Result.Success(ImageInfo(it.height, it.width, it.allocationByteCount)) }
        is Result.Failure -> pixels
    }

    @Implementation
    fun hibernate(): Result<Unit> = StubImagePool.hibernate(real.uniqueId)

    companion object {

        @JvmStatic
        @Implementation
        fun clear(uniqueId: UUID) = StubImagePool.remove(uniqueId)

        @JvmStatic
        @Implementation
        fun acquireStrongReference(uniqueId: UUID): Boolean =
            StubImagePool.get(uniqueId)?.let { it.strong++; true } ?: false

        @JvmStatic
        @Implementation
        fun releaseStrongReference(uniqueId: UUID): Boolean {
            val entry = StubImagePool.get(uniqueId) ?: return false
            if (entry.strong <= 0) return false
            entry.strong--
            StubImagePool.releaseIfUnused(entry)
            return true
        }

        /** Turns one serialized reference (taken by serialize()) into a strong one. */
        @JvmStatic
        @Implementation
        fun upgradeSerializedReference(uniqueId: UUID): Boolean {
            val entry = StubImagePool.get(uniqueId) ?: return false
            if (entry.serialized <= 0) return false
            entry.serialized--
            entry.strong++
            return true
        }

        @JvmStatic
        @Implementation
        fun acquireSerializedReference(uniqueId: UUID): Boolean =
            StubImagePool.get(uniqueId)?.let { it.serialized++; true } ?: false

        @JvmStatic
        @Implementation
        fun releaseAllImages() = StubImagePool.removeAll()

        @JvmStatic
        @Implementation
        fun setStorageCryptingProvider(storageCryptingProvider: CoreStreamProvider): Result<Unit> {
            StubImagePool.cryptingProvider = storageCryptingProvider
            return Result.Success(Unit)
        }

        @JvmStatic
        @Implementation
        fun setHibernationCacheDirPath(cacheDirPath: String): Result<Unit> {
            val dir = File(cacheDirPath)
            if (!dir.isDirectory && !dir.mkdirs()) return Result.IoError("Cannot create $cacheDirPath")
            StubImagePool.hibernationDir = dir
            return Result.Success(Unit)
        }

        @JvmStatic
        @Implementation
        fun setHibernationJpegQuality(quality: Int) {
            StubImagePool.hibernationJpegQuality = quality
        }

        /** EAGER decodes now; LAZY on first use; LAZY_WITH_COPY reads the bytes now and decodes on first use. */
        @JvmStatic
        @Implementation
        fun fromPath(path: String, options: PathImageLoadOptions): ImageRef {
            val file = File(path)
            if (!file.isFile) return ImageRef(null, false)
            val provider = StubImagePool.provider(options.encryptionMode, options.decrypter)
            val mode = options.encryptionMode
            val finish = { bitmap: Bitmap? -> bitmap?.let { finish(it, options.cropRect, options.canvasColor, options.colorConversion) } }
            return when (options.loadMode) {
                PathLoadMode.LAZY_WITH_COPY -> {
                    val copy = File.createTempFile("gallero_copy_", null).also { file.copyTo(it, overwrite = true) }
                    StubImagePool.add(ImageSourceType.FILE, path, false) {
                        finish(StubImagePool.readFile(copy, provider, mode)).also { copy.delete() }
                    }
                }
                else -> StubImagePool.add(ImageSourceType.FILE, path, options.loadMode == PathLoadMode.EAGER) {
                    finish(StubImagePool.readFile(file, provider, mode))
                }
            }
        }

        @JvmStatic
        @Implementation
        fun fromBitmap(bitmap: Bitmap, options: BasicImageLoadOptions): ImageRef {
            val copy = bitmap.copy(Bitmap.Config.ARGB_8888, false)
            return StubImagePool.add(ImageSourceType.PLATFORM_IMAGE, null, true) {
                finish(copy, options.cropRect, options.canvasColor, null)
            }
        }

        @JvmStatic
        @Implementation
        fun fromEncodedBuffer(encodedBuffer: ByteArray, options: BufferImageLoadOptions): ImageRef {
            val bytes = encodedBuffer.copyOf()
            return StubImagePool.add(ImageSourceType.BUFFER, null, options.loadMode == BufferLoadMode.EAGER) {
                StubImagePool.decode(bytes)?.let { finish(it, options.cropRect, options.canvasColor, options.colorConversion) }
            }
        }

        @JvmStatic
        @Implementation
        fun fromEncodedDirectBuffer(encodedBuffer: ByteBuffer, options: BufferImageLoadOptions): ImageRef {
            val bytes = ByteArray(encodedBuffer.limit())
            encodedBuffer.duplicate().apply { rewind() }.get(bytes)
            return fromEncodedBuffer(bytes, options)
        }

        @JvmStatic
        @Implementation
        fun registerPlatformImageDecoders() {
            StubImagePool.platformDecodersRegistered = true
        }

        /** NV21: the Y plane, then V and U interleaved at half resolution. */
        @JvmStatic
        @Implementation
        fun fromNv21(nv21: ByteArray, width: Int, height: Int, options: RawImageLoadOptions): ImageRef {
            if (width <= 0 || height <= 0 || nv21.size < width * height * 3 / 2) return ImageRef(null, false)
            val pixels = IntArray(width * height) { i ->
                val x = i % width
                val y = i / width
                val uv = width * height + (y / 2) * width + (x / 2) * 2
                StubPixels.yuvToArgb(nv21[i].toInt() and 0xFF, nv21[uv + 1].toInt() and 0xFF, nv21[uv].toInt() and 0xFF)
            }
            return fromRaw(StubPixels.bitmap(width, height, pixels), options)
        }

        @JvmStatic
        @Implementation
        fun fromYUV420Native(
            bufferY: ByteBuffer, rowStrideY: Int, pixelStrideY: Int,
            bufferU: ByteBuffer, rowStrideU: Int, pixelStrideU: Int,
            bufferV: ByteBuffer, rowStrideV: Int, pixelStrideV: Int,
            width: Int, height: Int, options: RawImageLoadOptions
        ): ImageRef {
            if (width <= 0 || height <= 0) return ImageRef(null, false)
            val pixels = IntArray(width * height) { i ->
                val x = i % width
                val y = i / width
                StubPixels.yuvToArgb(
                    bufferY.get(y * rowStrideY + x * pixelStrideY).toInt() and 0xFF,
                    bufferU.get((y / 2) * rowStrideU + (x / 2) * pixelStrideU).toInt() and 0xFF,
                    bufferV.get((y / 2) * rowStrideV + (x / 2) * pixelStrideV).toInt() and 0xFF
                )
            }
            return fromRaw(StubPixels.bitmap(width, height, pixels), options)
        }

        /** A camera frame: cropped in frame coordinates, mirrored to its origin, then turned by its orientation. */
        private fun fromRaw(frame: Bitmap, options: RawImageLoadOptions): ImageRef {
            val r = options.cropRect
            val cropped = StubPixels.crop(frame, r.left, r.top, r.right, r.bottom) ?: return ImageRef(null, false)
            val image = StubPixels.rotate(StubPixels.flip(cropped, options.origin), options.orientation)
            return StubImagePool.add(ImageSourceType.CAMERA, null, true) {
                StubPixels.applyLoadOptions(image, options.canvasColor, ColorConversion.ANY_COLOR)
            }
        }

        private fun finish(
            bitmap: Bitmap,
            cropRect: Rect,
            canvasColor: CanvasColor,
            colorConversion: ColorConversion?
        ): Bitmap? {
            val cropped = StubPixels.crop(bitmap, cropRect.left, cropRect.top, cropRect.right, cropRect.bottom) ?: return null
            return StubPixels.applyLoadOptions(cropped, canvasColor, colorConversion ?: ColorConversion.ANY_COLOR)
        }
    }
}
