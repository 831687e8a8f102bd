/*
 * Stores and loads file contents through AES in CBC mode with PKCS5 padding, using a key derived
 * once from a password by PBKDF2 when the processor is built. Every read path opens a fresh
 * decrypting stream through openFileInputStream, and every write path opens an encrypting one
 * through openFileOutputStream, so reading a file back needs the same password, key size, salt and
 * initialization vector. Copy and move decrypt the source and re-encrypt it into the destination.
 * When the cipher or key factory is unavailable, the NoSuchAlgorithmException is logged: reads
 * return null, and writes and copies return without writing.
 */
package io.gallero.sdk.persistence.fileio

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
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
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * An implementation of [FileIOProcessor] uses AES to encrypt/decrypt any sort of data.
 */
class AESEncryptedFileIOProcessor(
        /**
         * Password which will be used for encryption/decryption.
         */
        password: String,
        /**
         * The *AESEncrypterMode* determines the key-size.
         *
         * Default: [io.gallero.sdk.persistence.fileio.AESEncryptedFileIOProcessor.AESEncrypterMode.AES256]
         */
        val encrypterMode: AESEncrypterMode = AESEncrypterMode.AES256
) : FileIOProcessor {

    /**
     * As this is an *encrypting* implementation of the [FileIOProcessor] interface, it always returns *true* for [useEncryption].
     */
    override val useEncryption: Boolean = true

    /**
     * The initialization vector which will be used for the AES encryption.
     */
    val initializationVector: ByteArray = "GalleroSDK rocks".toByteArray(Charsets.UTF_8)
        get() = field.copyOf()

    /**
     * The salt which will be used for Passwordbased Key Derivation (PBKDF).
     */
    val salt: ByteArray = "GalleroSDK rocks".toByteArray(Charsets.UTF_8)
        get() = field.copyOf()

    /**
     * The iteration count for Passwordbased Key Derivation.
     */
    val iterationCount: Int = 5000

    /**
     * SecretKey object derived from the given password.
     */
    val key: SecretKey? = getKey(password)

    /**
     * This block runs after all the property initializers above, including key derivation, so a
     * wrong-length vector is reported only after getKey has run.
     */
    init {
        // CBC needs a 16-byte vector, the AES block size, and Cipher.init rejects any other
        // length; this check makes construction fail instead of every later stream.
        if (initializationVector.size != 16) {
            throw EncryptionArgumentsException("AESEncryptedImageFileIOProcessor: initialization vector length must be 16.")
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    @Throws(IOException::class)
    override fun copy(source: File, destination: File) {
        // The Boolean result is dropped here because only move needs it.
        copyIfCipherAvailable(source, destination)
    }

    /** Copies as [copy] does; false when the cipher is unavailable, which is logged. */
    @Throws(IOException::class)
    private fun copyIfCipherAvailable(source: File, destination: File): Boolean {
        // Checked first so the caller gets this message rather than the FileNotFoundException that
        // FileInputStream would throw.
        if (!source.exists()) {
            throw IOException("Source file does not exist")
        }

        // The input is opened first, so a cipher failure happens before the destination is
        // created. Both streams are closed by use even if copyTo throws, and closing the output
        // writes the final padded block.
        try {
            openFileInputStream(source).use { inputStream ->
                openFileOutputStream(destination).use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }
        } catch (e: NoSuchAlgorithmException) {
            LoggerProvider.getLogger().logException(e)
            // Returning false tells move to keep the source.
            return false
        }
        return true
    }

    /**
     * Unlike copy, the destination receives the plain decrypted bytes: the decrypting stream goes
     * to copyToFileAndClose, and nothing is encrypted on the way out.
     */
    @Throws(IOException::class)
    override fun copyRaw(encryptedSource: File, destination: File) {
        if (!encryptedSource.exists()) {
            throw IOException("Source file does not exist")
        }

        try {
            val fileInputStream = openFileInputStream(encryptedSource)
            fileInputStream.copyToFileAndClose(destination)
        } catch (e: NoSuchAlgorithmException) {
            LoggerProvider.getLogger().logException(e)
        }
    }

    /**
     * The source is deleted only after the copy has succeeded.
     */
    @Throws(IOException::class)
    override fun move(source: File, destination: File) {
        // If copyIfCipherAvailable throws IOException, or logs and returns false, the source stays
        // in place.
        if (copyIfCipherAvailable(source, destination)) source.delete()
    }

    override fun openFileInputStream(sourceFile: File): InputStream {
        // Each stream gets its own Cipher because a Cipher holds chaining state, and sharing one
        // between two open streams would mix their blocks.
        val ivParameterSpec = IvParameterSpec(initializationVector)
        val cipher = Cipher.getInstance(DEFAULT_ENCRYPTION_ALGORITHM)
        cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec)
        val fileInputStream = FileInputStream(sourceFile)
        // The stream decrypts as it is read and strips the PKCS5 padding when the end of the file
        // is reached.
        return CipherInputStream(fileInputStream, cipher)
    }

    @Throws(FileNotFoundException::class, NoSuchAlgorithmException::class)
    override fun openFileOutputStream(destinationFile: File): OutputStream {
        val ivParameterSpec = IvParameterSpec(initializationVector)
        val cipher = Cipher.getInstance(DEFAULT_ENCRYPTION_ALGORITHM)
        cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec)
        val fileOutputStream = FileOutputStream(destinationFile)
        // Closing this stream runs doFinal, which pads and writes the last block. For example, 20
        // plaintext bytes become 32 ciphertext bytes, and exactly 16 also become 32 because a full
        // padding block is added.
        return CipherOutputStream(fileOutputStream, cipher)
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    @Throws(SourceFileDoesNotExistException::class)
    override fun read(encryptedSource: File): ByteArray? {
        if (!encryptedSource.exists()) {
            throw SourceFileDoesNotExistException()
        }
        return try {
            // readBytes pulls the whole decrypted file into memory before use closes the stream.
            openFileInputStream(encryptedSource).use { fileInputStream -> fileInputStream.readBytes() }
        } catch (e: NoSuchAlgorithmException) {
            LoggerProvider.getLogger().logException(e)
            null
        }
    }

    @Throws(SourceFileDoesNotExistException::class)
    override fun readImage(encryptedSource: File, options: BitmapFactory.Options?): Bitmap? {
        // This delegates to the Uri overload, which performs the existence check.
        val sourceUri = Uri.fromFile(encryptedSource)
        return readImage(sourceUri, options)
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    @Throws(IOException::class)
    override fun write(byteArray: ByteArray, destination: File) {
        // Deleting first means that if the cipher setup fails, no old file is left at this path.
        if (destination.exists()) {
            destination.delete()
        }
        try {
            openFileOutputStream(destination).use { outputStream ->
                outputStream.write(byteArray)
                // The flush does not emit the final block; that happens when use closes the
                // stream.
                outputStream.flush()
            }
        } catch (e: NoSuchAlgorithmException) {
            LoggerProvider.getLogger().logException(e)
        }
    }

    @Throws(IOException::class)
    override fun writeImage(bitmap: Bitmap, compressFormat: Bitmap.CompressFormat, quality: Int, destination: File) {
        if (destination.exists()) {
            destination.delete()
        }
        // The bitmap is compressed fully into memory, then the bytes go to write, which encrypts
        // them. compressFormat and quality pass straight to Bitmap.compress.
        ByteArrayOutputStream().use { outputStream ->
            bitmap.compress(compressFormat, quality, outputStream)
            val byteArray = outputStream.toByteArray()
            write(byteArray, destination)
        }
    }

    private fun getKey(password: String): SecretKey? {
        return try {
            val charArray = password.toCharArray()
            // PBEKeySpec takes the length in bits while keySize is in bytes: AES256 gives 32 * 8 =
            // 256 and AES128 gives 16 * 8 = 128. salt and iterationCount are declared above key,
            // so they are already set when this runs from key's initializer.
            val keySpec = PBEKeySpec(charArray, salt, iterationCount, encrypterMode.keySize * 8)
            val keyFactory = SecretKeyFactory.getInstance(DEFAULT_KEY_GENERATION_ALGORITHM)
            val encodedKey = keyFactory.generateSecret(keySpec).encoded
            // The PBKDF2 output bytes are re-wrapped so the Cipher treats them as an AES key.
            SecretKeySpec(encodedKey, DEFAULT_KEY_ALGORITHM)
        } catch (e: NoSuchAlgorithmException) {
            LoggerProvider.getLogger().logException(e)
            // The null result is stored in key, and the failure is only logged.
            null
        }
    }

    @Throws(SourceFileDoesNotExistException::class)
    override fun readImage(encryptedSourceUri: Uri, options: BitmapFactory.Options?): Bitmap? {
        if (!File(encryptedSourceUri.path).exists()) {
            throw SourceFileDoesNotExistException()
        }
        return try {
            // decodeStream reads the decrypted bytes directly and returns null when they do not
            // form a decodable image; options is passed through unchanged.
            openFileInputStream(File(encryptedSourceUri.path)).use { fileInputStream -> BitmapFactory.decodeStream(fileInputStream, null, options) }
        } catch (e: NoSuchAlgorithmException) {
            LoggerProvider.getLogger().logException(e)
            null
        }
    }

    /**
     * Saving is handed to the ImageRef at the destination's absolute path with
     * EncryptionMode.AUTO; this processor's cipher and key are not passed to it.
     */
    override fun writeImage(image: ImageRef, encodeImageOptions: EncodeImageOptions, destination: File) {
        if (destination.exists()) {
            destination.delete()
        }

        image.saveImage(destination.absolutePath, SaveImageOptions(encryptionMode = EncryptionMode.AUTO))
    }

    /**
     * The AES key size enumeration.
     */
    enum class AESEncrypterMode(val keySize: Int) {
        /**
         * 128 bit AES encryption.
         */
        AES128(kCCKeySizeAES128),

        /**
         * 256 bit AES encryption.
         */
        AES256(kCCKeySizeAES256)
    }

    /**
     * The key size constants are byte counts, 16 for AES128 and 32 for AES256, which getKey
     * multiplies by 8 to get bits.
     */
    companion object {
        /**
         * The default AES encrypting algorithm.
         */
        const val DEFAULT_ENCRYPTION_ALGORITHM = "AES/CBC/PKCS5Padding"

        /**
         * The default AES key generation algorithm.
         */
        const val DEFAULT_KEY_GENERATION_ALGORITHM = "PBKDF2WithHmacSHA1"

        /**
         * The default AES algorithm.
         */
        const val DEFAULT_KEY_ALGORITHM = "AES"

        /**
         * 128 bit AES key size
         */
        const val kCCKeySizeAES128: Int = 16

        /**
         * 256 bit AES key size
         */
        const val kCCKeySizeAES256: Int = 32
    }
}
