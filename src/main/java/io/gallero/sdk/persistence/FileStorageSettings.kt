package io.gallero.sdk.persistence

import io.gallero.sdk.persistence.fileio.FileIOProcessor

/**
 * Both values are read from the builder once, when build() runs. Later builder calls don't change
 * an instance that was already built.
 */
class FileStorageSettings private constructor(builder: Builder) {
    val encryptionEnabled: Boolean = builder.encryptionEnabled
    val customFileIOProcessor: FileIOProcessor? = builder.customFileIOProcessor


    class Builder {
        /**
         * Setters are private, so values change only through the fluent use* methods. Defaults are
         * no encryption and no custom processor.
         */
        var encryptionEnabled: Boolean = false
            private set
        var customFileIOProcessor: FileIOProcessor? = null
            private set

        fun build(): FileStorageSettings {
            return FileStorageSettings(this)
        }

        /**
         * Sets a custom [FileIOProcessor].
         *
         * @param fileIOProcessor the processor to use for any file save or load operation
         */
        fun useCustomFileIOProcessor(fileIOProcessor: FileIOProcessor) = apply {
            this.customFileIOProcessor = fileIOProcessor;
        }

        /**
         * If set to `true`, documents are stored in an encrypted file format.
         * Defaults to `false`.
         *
         * @param enableFileEncryption - whether file storage encryption is enabled or not.
         */
        fun useFileEncryption(enableFileEncryption: Boolean) = apply {
            this.encryptionEnabled = enableFileEncryption;
        }
    }
}
