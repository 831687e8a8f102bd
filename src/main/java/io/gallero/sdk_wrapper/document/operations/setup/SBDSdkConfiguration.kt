/*
 * Holds SDK setup options read from caller input, each optional with a default. The raw storage
 * directory string is kept private and is exposed only as a Uri checked on first read.
 */
package io.gallero.sdk_wrapper.document.operations.setup

import android.net.Uri
import io.gallero.sdk.persistence.CameraImageFormat
import io.gallero.sdk.persistence.fileio.AESEncryptedFileIOProcessor
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.extensions.toValidUriOrNull

data class SBDSdkConfiguration(
    val loggingEnabled: Boolean = false,
    val enableNativeLogging: Boolean = false,
    val licenseKey: String? = null,
    val storageImageQuality: Int? = null,
    val storageImageFormat: CameraImageFormat? = null,
    private val storageBaseDirectory: String? = null,
    val fileEncryptionMode: AESEncryptedFileIOProcessor.AESEncrypterMode? = null,
    val fileEncryptionPassword: String? = null,
    val performanceHintApi: Boolean? = null,
    val allowGpuAcceleration: Boolean? = null,
    val allowXnnpackAcceleration: Boolean? = null,
) {
    /**
     * Lazy, so an invalid directory string throws InvalidUri only when this property is first
     * read, not when the object is built. A null directory gives a null Uri.
     */
    val storageBaseDirectoryUri: Uri? by lazy {
        storageBaseDirectory?.let {
            it.toValidUriOrNull() ?: throw SBWrapperError.InvalidUri(
                it,
                "storageBaseDirectory Uri not found"
            )
        }
    }
}
