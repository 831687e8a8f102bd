package io.gallero.sdk.persistence.page

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.gallero.page.PageImageSource
import io.gallero.sdk.image.EncodeImageOptions
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import java.io.File
import java.io.IOException

/**
 * Writes page images to their files in the format and quality of the [PageStorageSettings], through
 * the image file processor, so the files are encrypted whenever the processor encrypts. Previews
 * are the same image scaled so its longer side is the settings' preview size.
 */
open class PageStorageProcessor(
    private val pageStorageSettings: PageStorageSettings,
    private val imageFileIOProcessor: ImageFileIOProcessor,
) {

    /**
     * How a new page is made from its source image: rotated by [imageOrientation] degrees and
     * scaled by [imageScale]; whether its document images and preview are written right away; the
     * largest size of its document image; where the image came from.
     */
    data class Configuration(
        val imageOrientation: Int = 0,
        val imageScale: Float = 1f,
        val createDocument: Boolean = true,
        val createPreview: Boolean = true,
        val documentImageSizeLimit: Size = Size(),
        val pageImageSource: PageImageSource = PageImageSource.UNDEFINED,
    ) {
        /**
         * A width and height limit; Int.MAX_VALUE means no limit.
         */
        data class Size(
            val width: Int = Int.MAX_VALUE,
            val height: Int = Int.MAX_VALUE,
        )

        companion object {
            /** The configuration with every default: no rotation, no scaling, no limit. */
            @JvmStatic
            fun DEFAULT(): Configuration = Configuration()
        }
    }

    /**
     * Writes [image] to [file]. With [compressionEnabled] false the image is written at full
     * quality instead of the settings' quality.
     */
    @Throws(IOException::class)
    fun saveBitmapTo(file: File, image: Bitmap, compressionEnabled: Boolean = true) {
        file.parentFile?.mkdirs()
        imageFileIOProcessor.writeImage(
            image,
            pageStorageSettings.imageFormat.compressFormat,
            quality(compressionEnabled),
            file,
        )
    }

    /**
     * Decodes the encoded [image] and writes it to [file] in the settings' format.
     */
    @Throws(IOException::class)
    fun saveByteArrayTo(file: File, image: ByteArray, compressionEnabled: Boolean = true) {
        val bitmap = decode(image)
        try {
            saveBitmapTo(file, bitmap, compressionEnabled)
        } finally {
            bitmap.recycle()
        }
    }

    /**
     * Writes [image] to [file] in the settings' format; the image itself is left open.
     */
    @Throws(IOException::class)
    fun saveImageRefTo(file: File, image: ImageRef, compressionEnabled: Boolean = true) {
        file.parentFile?.mkdirs()
        imageFileIOProcessor.writeImage(
            image,
            EncodeImageOptions(
                quality = quality(compressionEnabled),
                format = pageStorageSettings.imageFormat.encodingFormat,
            ),
            file,
        )
    }

    /**
     * Writes the preview of [image] to [targetFile] and returns the preview bitmap; [image] is
     * left to the caller.
     */
    @Throws(IOException::class)
    fun createPreviewTo(targetFile: File, image: Bitmap): Bitmap {
        val longerSide = image.width.coerceAtLeast(image.height)
        val scale = pageStorageSettings.previewTargetMax / longerSide.toDouble()
        val preview = Bitmap.createScaledBitmap(
            image,
            (image.width * scale).toInt().coerceAtLeast(1),
            (image.height * scale).toInt().coerceAtLeast(1),
            true,
        )
        saveBitmapTo(targetFile, preview)
        return preview
    }

    @Throws(IOException::class)
    fun createPreviewTo(targetFile: File, image: ByteArray): Bitmap {
        val bitmap = decode(image)
        return createPreviewTo(targetFile, bitmap).also {
            if (it !== bitmap) bitmap.recycle()
        }
    }

    @Throws(IOException::class)
    fun createPreviewTo(targetFile: File, image: ImageRef): Bitmap {
        val bitmap = image.toBitmap().getOrThrow()
        return createPreviewTo(targetFile, bitmap).also {
            if (it !== bitmap) bitmap.recycle()
        }
    }

    private fun quality(compressionEnabled: Boolean): Int =
        if (compressionEnabled) pageStorageSettings.imageQuality else FULL_QUALITY

    private fun decode(image: ByteArray): Bitmap =
        BitmapFactory.decodeByteArray(image, 0, image.size)
            ?: throw IOException("The image data could not be decoded")

    private companion object {
        const val FULL_QUALITY = 100
    }
}
