package io.gallero.sdk_wrapper.document.operations.setup

import androidx.core.net.toFile
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.persistence.fileio.AESEncryptedFileIOProcessor
import io.gallero.sdk.persistence.page.PageStorageSettings
import io.gallero.sdk_wrapper.SBWrapper

/**
 * Sets up the SDK initializer from the wrapper's initialize call: licence key, logging, storage
 * directory and image storage settings, file encryption (when both a mode and a password are
 * given) and the hardware acceleration switches. What the configuration leaves out keeps the
 * initializer's default. Needs [SBWrapper.application] set.
 */
fun GalleroSDKInitializer.fromWrapperConfig(configuration: SBDSdkConfiguration): GalleroSDKInitializer {
    val application = SBWrapper.application!!
    configuration.licenseKey?.let { license(application, it) }
    withLogging(configuration.loggingEnabled, configuration.enableNativeLogging)
    configuration.storageBaseDirectoryUri?.let { sdkFilesDirectory(application, it.toFile()) }
    if (configuration.storageImageQuality != null || configuration.storageImageFormat != null) {
        usePageStorageSettings(
            PageStorageSettings.Builder().apply {
                configuration.storageImageQuality?.let { imageQuality(it) }
                configuration.storageImageFormat?.let { imageFormat(it) }
            }.build()
        )
    }
    val encryptionMode = configuration.fileEncryptionMode
    val encryptionPassword = configuration.fileEncryptionPassword
    if (encryptionMode != null && encryptionPassword != null) {
        useFileEncryption(true, AESEncryptedFileIOProcessor(encryptionPassword, encryptionMode))
    }
    configuration.performanceHintApi?.let { setPerformanceHintApiEnabled(it) }
    configuration.allowGpuAcceleration?.let { allowGpuAcceleration(it) }
    configuration.allowXnnpackAcceleration?.let { allowXnnpackAcceleration(it) }
    return this
}
