/*
 * Performs the same file operations as the encrypted processor but without encryption, so streams,
 * reads and writes go straight to the files. Here copy and copyRaw are the same byte-for-byte
 * copy, and move is a copy followed by deleting the source. A missing source raises
 * SourceFileDoesNotExistException rather than being logged.
 */
package io.gallero.sdk.persistence.fileio

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import io.gallero.sdk.exceptions.crypto.SourceFileDoesNotExistException
import io.gallero.sdk.image.EncodeImageOptions
import io.gallero.sdk.image.EncryptionMode
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.SaveImageOptions
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import java.io.File
import java.io.InputStream
import java.io.OutputStream

/**
 * Default implementation for [FileIOProcessor].
 */
class DefaultFileIOProcessor(val context: Context) : FileIOProcessor {

    /**
     * Starts as false and can only be set inside this class, and nothing shown here changes it.
     */
    override var useEncryption: Boolean = false
        private set
    private val logger: Logger = LoggerProvider.getLogger()

    override fun copy(source: File, destination: File) {
        copyRaw(source, destination)
    }

    override fun copyRaw(source: File, destination: File) {
        if (!source.exists()) throw SourceFileDoesNotExistException()
        // With overwrite = true, an existing destination is replaced instead of causing a failure.
        source.copyTo(destination, overwrite = true)
    }

    override fun move(source: File, destination: File) {
        // If the copy throws, delete is never reached and the source is kept.
        copy(source, destination)
        source.delete()
    }

    override fun openFileInputStream(sourceFile: File): InputStream {
        return sourceFile.inputStream()
    }

    override fun openFileOutputStream(destinationFile: File): OutputStream {
        return destinationFile.outputStream()
    }

    override fun read(source: File): ByteArray? {
        if (!source.exists()) throw SourceFileDoesNotExistException()
        return source.readBytes()
    }

    override fun readImage(source: File, options: BitmapFactory.Options?): Bitmap? {
        val uri = Uri.fromFile(source)
        return readImage(uri, options)
    }

    override fun write(byteArray: ByteArray, destination: File) {
        if (destination.exists()) destination.delete()
        destination.writeBytes(byteArray)
    }

    override fun writeImage(bitmap: Bitmap, compressFormat: Bitmap.CompressFormat, quality: Int, destination: File) {
        if (destination.exists()) destination.delete()
        // Compresses straight into the file stream, while the encrypting processor buffers the
        // bytes in memory first.
        destination.outputStream().use {
            bitmap.compress(compressFormat, quality, it)
        }
    }

    override fun readImage(sourceUri: Uri, options: BitmapFactory.Options?): Bitmap? {
        if (!File(sourceUri.path).exists()) throw SourceFileDoesNotExistException()
        // decodeFile returns null when the file cannot be decoded as an image.
        return BitmapFactory.decodeFile(sourceUri.path, options)
    }

    override fun writeImage(image: ImageRef, encodeImageOptions: EncodeImageOptions, destination: File) {
        if (destination.exists()) destination.delete()
        // As in the encrypted processor, the ImageRef saves itself at the destination path with
        // EncryptionMode.AUTO.
        image.saveImage(destination.absolutePath, SaveImageOptions(encryptionMode = EncryptionMode.AUTO))
    }
}
