package io.gallero.sdk.persistence.fileio

import android.content.Context
import android.util.Base64
import java.security.SecureRandom

/**
 * The SDK's built-in encrypting [FileIOProcessor], used when file encryption is on and no custom
 * processor is given: AES-256-GCM ([AesGcmEncryptedFileIoProcessor]) under one random key per app,
 * made on first use and kept in the app's private preferences.
 */
class EncryptedFileIOProcessor(context: Context) : FileIOProcessor by AesGcmEncryptedFileIoProcessor(
    AppKeyProvider(context.applicationContext ?: context),
    AesGcmEncryptedFileIoProcessor.AESGCMEncrypterMode.AES256
) {

    /**
     * One key for every file of the app; the AAD (the file name) still ties each file to its name.
     */
    private class AppKeyProvider(private val context: Context) : AesGcmKeyProvider {
        override fun getAesKeyForContext(
            context: String,
            mode: AesGcmEncryptedFileIoProcessor.AESGCMEncrypterMode
        ): ByteArray = appKey(mode.keySize)

        @Synchronized
        private fun appKey(size: Int): ByteArray {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val name = KEY_NAME + size
            prefs.getString(name, null)?.let { return Base64.decode(it, Base64.NO_WRAP) }
            val key = ByteArray(size).also { SecureRandom().nextBytes(it) }
            prefs.edit().putString(name, Base64.encodeToString(key, Base64.NO_WRAP)).commit()
            return key
        }
    }

    private companion object {
        const val PREFS_NAME = "io.gallero.sdk.persistence.fileio"
        const val KEY_NAME = "storage_key_"
    }
}
