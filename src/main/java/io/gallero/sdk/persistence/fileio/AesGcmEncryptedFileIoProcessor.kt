/*
 * Stores and reads files as AES-GCM ciphertext, using a per-file key that an AesGcmKeyProvider
 * returns for the file's absolute path and the chosen mode. Every read, write, copy and move goes
 * through openFileInputStream or openFileOutputStream. These check the key length and wrap the raw
 * file stream in a decrypting or encrypting stream. A copy or move therefore decrypts with the
 * source's key and re-encrypts with the destination's key, while copyRaw only decrypts. The copy,
 * read and write paths log a NoSuchAlgorithmException instead of throwing it, and all other
 * failures propagate.
 */
package io.gallero.sdk.persistence.fileio

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import io.gallero.cryptio.AesGcmDecryptingInputStream
import io.gallero.cryptio.AesGcmEncryptingOutputStream
import io.gallero.sdk.exceptions.crypto.EncryptionArgumentsException
import io.gallero.sdk.exceptions.crypto.SourceFileDoesNotExistException
import io.gallero.sdk.image.EncodeImageOptions
import io.gallero.sdk.image.EncryptionMode
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.SaveImageOptions
import io.gallero.sdk.util.copyToFileAndClose
import io.gallero.sdk.util.log.LoggerProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.NoSuchAlgorithmException

/**
 * AES GCM mode implementation for [FileIOProcessor].
 */
class AesGcmEncryptedFileIoProcessor(
    private val protocol: AesGcmKeyProvider,
    private val mode: AESGCMEncrypterMode = AESGCMEncrypterMode.AES128,
    private val generateAadFromContext: Boolean = true
) : FileIOProcessor {

    companion object {
        /** number of bytes in a AES128-key */
        const val kCCKeySizeAES128 = 16

        /** number of bytes in a AES256-key */
        const val kCCKeySizeAES256 = 32
    }

    /** AES algorithm available modes. */
    enum class AESGCMEncrypterMode(val keySize: Int) {
        /**
         * Each mode's keySize is compared with the length of the provider's key, so AES256 rejects
         * a 16-byte key.
         */
        AES128(kCCKeySizeAES128),
        AES256(kCCKeySizeAES256)
    }

    override val useEncryption: Boolean = true

    override fun copy(source: File, destination: File) {
        // The Boolean from copyIfCipherAvailable is dropped here, so a missing cipher shows up
        // only in the log.
        copyIfCipherAvailable(source, destination)
    }

    /** Copies as [copy] does; false when the cipher is unavailable, which is logged. */
    private fun copyIfCipherAvailable(source: File, destination: File): Boolean {
        if (!source.exists()) throw IOException("Source file does not exist")
        try {
            // The source is decrypted with the key returned for its own path and name, and the
            // destination is encrypted with its own key, so the bytes on disk differ between the
            // two files.
            openFileInputStream(source).use { i ->
                openFileOutputStream(destination).use { o ->
                    i.copyTo(o)
                }
            }
        } catch (e: NoSuchAlgorithmException) {
            LoggerProvider.getLogger().logException(e)
            // Returning false tells move to keep the source.
            return false
        }
        return true
    }

    override fun copyRaw(encryptedSource: File, destination: File) {
        if (!encryptedSource.exists()) throw IOException("Source file does not exist")
        try {
            // The decrypting stream is handed to copyToFileAndClose, and no encrypting stream is
            // opened on the destination.
            openFileInputStream(encryptedSource).copyToFileAndClose(destination)
        } catch (e: NoSuchAlgorithmException) {
            LoggerProvider.getLogger().logException(e)
        }
    }

    /**
     * The source is deleted only after the copy has succeeded.
     */
    override fun move(source: File, destination: File) {
        // Any exception other than NoSuchAlgorithmException propagates out of the copy, so the
        // source is kept in that case too.
        if (copyIfCipherAvailable(source, destination)) source.delete()
    }

    override fun openFileInputStream(sourceFile: File): InputStream {
        val key = protocol.getAesKeyForContext(sourceFile.absolutePath, mode).copyOf()
        // A key of the wrong length is rejected before the file is opened, so no file handle is
        // left open.
        if (key.size != mode.keySize) {
            throw EncryptionArgumentsException("AESEncryptedImageFileIOProcessor: initialization vector length must be ${mode.keySize}")
        }
        val inputStream = sourceFile.inputStream()
        try {
            // When generateAadFromContext is set, the file name's bytes are passed as associated
            // data. GCM then needs the same name at decryption, so reading only works under the
            // name the file was written with.
            return AesGcmDecryptingInputStream.createAesGcmDecryptingInputStream(inputStream, key, if (generateAadFromContext) sourceFile.name.toByteArray() else null).getOrThrow()
        } catch (e: Throwable) {
            // The raw file stream is closed if the decrypting stream cannot be built, and then the
            // original error is rethrown.
            inputStream.close()
            throw e
        }
    }

    override fun openFileOutputStream(destinationFile: File): OutputStream {
        val key = protocol.getAesKeyForContext(destinationFile.absolutePath, mode).copyOf()
        if (key.size != mode.keySize) {
            throw EncryptionArgumentsException("AESEncryptedImageFileIOProcessor: initialization vector length must be ${mode.keySize}")
        }
        val outputStream = destinationFile.outputStream()
        try {
            // The destination's name becomes the associated data, which matches what
            // openFileInputStream uses for the same file.
            return AesGcmEncryptingOutputStream.createAesGcmEncryptingOutputStream(outputStream, key, if (generateAadFromContext) destinationFile.name.toByteArray() else null).getOrThrow()
        } catch (e: Throwable) {
            outputStream.close()
            throw e
        }
    }

    override fun read(encryptedSource: File): ByteArray? {
        if (!encryptedSource.exists()) throw SourceFileDoesNotExistException()
        try {
            // Returns the whole decrypted content. The result is null only when the cipher is
            // missing.
            openFileInputStream(encryptedSource).use { i ->
                return i.readBytes()
            }
        } catch (e: NoSuchAlgorithmException) {
            LoggerProvider.getLogger().logException(e)
        }
        return null
    }

    override fun readImage(encryptedSource: File, options: BitmapFactory.Options?): Bitmap? {
        val uri = Uri.fromFile(encryptedSource)
        return readImage(uri, options)
    }

    override fun write(byteArray: ByteArray, destination: File) {
        if (destination.exists()) destination.delete()
        try {
            openFileOutputStream(destination).use { o ->
                o.write(byteArray)
                o.flush()
            }
        } catch (e: NoSuchAlgorithmException) {
            LoggerProvider.getLogger().logException(e)
        }
    }

    override fun writeImage(bitmap: Bitmap, compressFormat: Bitmap.CompressFormat, quality: Int, destination: File) {
        if (destination.exists()) destination.delete()
        // The bitmap is compressed into memory first, so write can encrypt the encoded bytes
        // through openFileOutputStream.
        ByteArrayOutputStream().use { byteArrayOutputStream ->
            bitmap.compress(compressFormat, quality, byteArrayOutputStream)
            write(byteArrayOutputStream.toByteArray(), destination)
        }
    }

    override fun readImage(encryptedSourceUri: Uri, options: BitmapFactory.Options?): Bitmap? {
        if (!File(encryptedSourceUri.path).exists()) throw SourceFileDoesNotExistException()
        try {
            // BitmapFactory decodes straight from the decrypting stream and returns null when the
            // data cannot be decoded.
            openFileInputStream(File(encryptedSourceUri.path)).use { stream ->
                return BitmapFactory.decodeStream(stream, null, options)
            }
        } catch (e: NoSuchAlgorithmException) {
            LoggerProvider.getLogger().logException(e)
        }
        return null
    }

    override fun writeImage(image: ImageRef, encodeImageOptions: EncodeImageOptions, destination: File) {
        if (destination.exists()) destination.delete()
        // The ImageRef writes the file itself at the destination path, so this processor's key and
        // streams are not used.
        image.saveImage(destination.absolutePath, SaveImageOptions(encryptionMode = EncryptionMode.AUTO))
    }
}
