package io.gallero.sdk.persistence.fileio

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import io.gallero.sdk.image.EncodeImageOptions
import io.gallero.sdk.image.ImageRef
import java.io.File

/**
 * Reads and writes the page images of the SDK's storage, encrypted or not according to
 * [useEncryption].
 */
interface ImageFileIOProcessor {

    /** Whether files written through this processor are encrypted. */
    val useEncryption: Boolean

    /** Decodes the image in [source]; null when it can't be decoded. */
    fun readImage(source: File, options: BitmapFactory.Options? = null): Bitmap?

    /** Decodes the image at the file URI [fileUri]; null when it can't be decoded. */
    fun readImage(fileUri: Uri, options: BitmapFactory.Options? = null): Bitmap?

    /** Compresses [bitmap] into [destination], replacing it. */
    fun writeImage(bitmap: Bitmap, compressFormat: Bitmap.CompressFormat, quality: Int, destination: File)

    /** Writes [image] into [destination], replacing it. */
    fun writeImage(image: ImageRef, encodeImageOptions: EncodeImageOptions, destination: File)
}
