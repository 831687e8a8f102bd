// Stands in for the native licence check of io.gallero.sap.SapManager: it always refuses.
package io.gallero.stubs

import io.gallero.sap.SDKLicenseErrorHandler
import io.gallero.sap.SapManager
import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.licensing.LicenseStatus
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The native licence check can't be had here, so no licence is ever valid: without a key the
 * status is NOT_SET, with any key INVALID; enabled() and active() are always false. The failure
 * handler passed in is kept, as the native side keeps it.
 */
@Implements(SapManager::class)
class ShadowSapManager {

    private var installedKey: String? = null

    /** The handler the native side would report failures through. */
    var failureHandler: SDKLicenseErrorHandler? = null
        private set

    @Implementation
    fun getLicenseInfo(): LicenseInfo {
        val key = installedKey
        val status = if (key == null) LicenseStatus.NOT_SET else LicenseStatus.INVALID
        val message = if (key == null) {
            "No licence key is installed."
        } else {
            "The licence key was not accepted: the SDK's native licence check is not available in this build."
        }
        return LicenseInfo(
            status = status,
            isValid = false,
            licenseStatusMessage = message,
            expirationTimestamp = 0.0,
            expirationDateString = "",
            errorMessage = message,
            onlineLicenseCheckInProgress = false,
            license = key ?: "",
            devices = null,
            nextOnlineLicenseCheckInMs = 0.0,
            deviceDeregistationErrors = emptyList()
        )
    }

    @Implementation
    fun active(): Boolean = false

    @Implementation
    fun enabled(feature: Feature): Boolean = false

    /** Keeps the key (a NUL-terminated ASCII string) only to report it; it is never accepted. */
    @Implementation
    fun install(context: Any?, license: ByteArray?) {
        installedKey = license?.toString(Charsets.US_ASCII)?.trimEnd('\u0000')
    }

    @Implementation
    fun setLicenseFailureHandler(sdkLicenseErrorHandler: SDKLicenseErrorHandler?) {
        failureHandler = sdkLicenseErrorHandler
    }
}
