package io.gallero.sdk_wrapper.extensions

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.net.toFile
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.utils.SBStorageUtils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.RandomAccessFile
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.UUID

/**
 * Gives back an instance of [File] in case the [Uri] scheme is [ContentResolver.SCHEME_CONTENT]
 * which indicates that the data is owned by a content provider. Using this extension, the Uri data
 * will be copied to a temporary file in the [SBStorageUtils.tmpFilesDirectory] directory.
 *
 * In case the scheme is not [ContentResolver.SCHEME_CONTENT] or the input stream cannot be opened,
 * a [SBWrapperError.InvalidUri] exception will be thrown.
 *
 * @return [File]
 */
fun Uri.contentToFile(contentResolver: ContentResolver = SBWrapper.application!!.contentResolver): File {
    if (scheme != ContentResolver.SCHEME_CONTENT) {
        throw SBWrapperError.InvalidUri("$this", "Uri lacks 'content' scheme")
    }
    return contentResolver.openInputStream(this).let { inputStream: InputStream? ->
        if (inputStream == null) {
            throw SBWrapperError.InvalidUri("$this", "Input stream cannot be opened")
        }
        inputStream.use {
            val type = contentResolver.getType(this@contentToFile)
            // A null MIME type, or one with no known extension, makes the file name end in
            // ".null".
            val out = File(SBStorageUtils.tmpFilesDirectory, "${UUID.randomUUID()}.${MimeTypeMap.getSingleton().getExtensionFromMimeType(type)}")
            FileOutputStream(out).use { output ->
                val buffer = ByteArray(4 * 1024) // or other buffer size
                var read: Int
                while (inputStream.read(buffer).also { read = it } > 0) {
                    output.write(buffer, 0, read)
                }
                output.flush()
            }
            // The temporary file is not deleted here; the caller owns it.
            out
        }
    }
}

fun Uri.toBitmap(): Bitmap {
    return toImageRef().use { it.toBitmap().getOrThrow() }
}

fun Uri.toImageRef(contentResolver: ContentResolver = SBWrapper.application!!.contentResolver): ImageRef {
    return when (scheme) {
        // Only the file scheme reads by path. Every other scheme, including a missing one, goes
        // through the content resolver.
        ContentResolver.SCHEME_FILE -> path?.let { ImageRef.fromPath(it) }
            ?: throw SBWrapperError.InvalidPath("$this")
        else -> contentResolver.openInputStream(this)?.use { ImageRef.fromInputStream(it) }
            ?: throw SBWrapperError.InvalidUri("$this", "Input stream cannot be opened")
    }
}

/**
 * Generates a mini hash for the [Uri] of [File] locations while appending the hash as query
 * parameter. In case of any errors a fallback string of the [Uri] will be returned.
 *
 * @return [String]
 */
@Suppress("BlockingMethodInNonBlockingContext")
fun Uri.withHash(): String {
    return runCatching<String> {
        // toFile() throws for non-file URIs, so those return the plain string without a hash.
        val file = this.toFile()
        val digest = MessageDigest.getInstance("MD5")
        val sixteenK = 16384
        val bb = ByteBuffer.allocate(8)
        val fileSize = file.length()
        bb.putLong(fileSize)
        digest.update(bb.array())
        // The hash covers the 8-byte big-endian file size plus a 32768-byte window. For a
        // 100000-byte file the window starts at (100000 - 32768) / 2 = 33616.
        val mapSize = 2 * sixteenK
        RandomAccessFile(file, "r").use { rIS ->
            val buf = ByteArray(mapSize)
            // Files no larger than the window are read from the start, and the zeroed rest of the
            // buffer is still digested.
            if (fileSize > mapSize) {
                rIS.seek((fileSize - mapSize) / 2)
            }
            rIS.read(buf)
            digest.update(buf)
        }
        // Signum 1 keeps the value non-negative. Leading zero digits are dropped, so the hex can
        // be shorter than 32 characters.
        val bigInteger = BigInteger(1, digest.digest())
        buildUpon().appendQueryParameter("minihash", bigInteger.toString(16)).build().toString()
    }.fold(onSuccess = { hashedUri -> hashedUri }, onFailure = {
        LoggerProvider.getLogger().e(SBWrapper.loggerTag, it.message ?: "Error while hashing the URI")
        toString()
    })
}
