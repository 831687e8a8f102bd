package io.gallero.sdk.persistence.fileio

/**
 * Gives [AesGcmEncryptedFileIoProcessor] the AES key for a file.
 */
fun interface AesGcmKeyProvider {
    /**
     * The key for the file at [context] (its absolute path); it must be [AesGcmEncryptedFileIoProcessor.AESGCMEncrypterMode.keySize]
     * bytes long.
     */
    fun getAesKeyForContext(context: String, mode: AesGcmEncryptedFileIoProcessor.AESGCMEncrypterMode): ByteArray
}
