package io.gallero.sdk.persistence.fileio

import java.io.File
import java.io.IOException

/**
 * All file I/O of the SDK's storage goes through this, so that one setting decides whether the
 * stored files are encrypted: [DefaultFileIOProcessor] writes plain files, the encrypting ones
 * ([AESEncryptedFileIOProcessor], [AesGcmEncryptedFileIoProcessor]) encrypt.
 */
interface FileIOProcessor : ImageFileIOProcessor, CoreStreamProvider {

    /** Copies [source] to [destination] so that the copy reads back through this processor. */
    @Throws(IOException::class)
    fun copy(source: File, destination: File)

    /** Copies the plain content of [source] to [destination] as a plain file. */
    @Throws(IOException::class)
    fun copyRaw(source: File, destination: File)

    /** Copies [source] to [destination], then deletes [source]. */
    @Throws(IOException::class)
    fun move(source: File, destination: File)

    /** The plain content of [source]. */
    fun read(source: File): ByteArray?

    /** Writes [byteArray] into [destination], replacing it. */
    @Throws(IOException::class)
    fun write(byteArray: ByteArray, destination: File)
}
