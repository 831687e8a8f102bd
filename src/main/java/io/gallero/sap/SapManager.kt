/*
 * Wraps native licensing calls: it reports whether a feature is usable under the installed
 * license, installs a license string, and registers a failure handler with native code.
 * checkLicenseStatus reports a disabled feature through errorHandler, while
 * checkLicenseStatusSilently returns the same result without reporting anything. The errorHandler
 * field is handed to native code only by install and setLicenseErrorHandler, so assigning the
 * field directly does not pass the new handler to the native side.
 */
package io.gallero.sap

import android.content.Context
import android.text.TextUtils
import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.licensing.LicenseStatus
import java.nio.charset.Charset

@androidx.annotation.Keep
class SapManager {

    @JvmField
    var errorHandler : SDKLicenseErrorHandler = object : SDKLicenseErrorHandler {
        override fun handle(status: LicenseStatus, feature: Feature, errorMessage: String) {
        }
    }

    fun checkLicenseStatus(feature: Feature): Boolean {
        val info = getLicenseInfo()
        // Both the license and the feature must pass; because of short-circuit evaluation, enabled
        // is not called when the license is invalid.
        val isFeatureEnabled = info.isValid() && enabled(feature)
        if (!isFeatureEnabled) {
            val licenseStatus : LicenseStatus = info.status
            val errorMessage : String = info.licenseStatusMessage
            errorHandler.handle(licenseStatus, feature, errorMessage)
        }
        return isFeatureEnabled
    }

    fun checkLicenseStatusSilently(feature: Feature): Boolean {
        val info = getLicenseInfo()
        return info.isValid() && enabled(feature)
    }

    fun install(context: Context?, licenseStr: String) {
        // An empty license skips the native install, but the current handler is still registered
        // below.
        if (!TextUtils.isEmpty(licenseStr)) {
            // The native side expects a NUL-terminated ASCII string
            val bytes = (licenseStr+"\u0000").toByteArray(Charset.forName("ASCII"))
            install(context, bytes)
        }
        setLicenseFailureHandler(errorHandler)
    }

    fun isLicenseActive() = active()

    fun setLicenseErrorHandler(licenseErrorHandler: SDKLicenseErrorHandler) {
        this.errorHandler = licenseErrorHandler
        setLicenseFailureHandler(this.errorHandler)
    }

    external fun getLicenseInfo(): LicenseInfo

    private external fun active(): Boolean

    private external fun enabled(feature: Feature): Boolean

    private external fun install(context: Any?, license: ByteArray?)

    private external fun setLicenseFailureHandler(sdkLicenseErrorHandler: SDKLicenseErrorHandler?)
}
