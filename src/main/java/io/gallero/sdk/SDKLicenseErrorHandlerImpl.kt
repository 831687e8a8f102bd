/*
 * Passes native license failures on to the app: each report is posted to the main thread,
 * forwarded to the optional app handler, then logged as two error lines.
 */
package io.gallero.sdk

import android.os.Handler
import android.os.Looper
import io.gallero.sap.IGalleroSDKLicenseErrorHandler
import io.gallero.sap.SDKLicenseErrorHandler
import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.licensing.LicenseStatus
import io.gallero.sdk.util.log.Logger

class SDKLicenseErrorHandlerImpl(@JvmField val licenseErrorHandler: IGalleroSDKLicenseErrorHandler?, @JvmField val logger: Logger) : SDKLicenseErrorHandler {

    @JvmField
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    override fun handle(status: LicenseStatus, feature: Feature, errorMessage: String) {
        // Posting makes handle return at once, whatever thread calls it; the app callback and the
        // logs run later on the main looper.
        mainHandler.post {
            licenseErrorHandler?.handleLicenseStatusError(status, feature, errorMessage)
            logger.e("GalleroSDK", "license status:${status.name} message:${errorMessage}")
            logger.e("GalleroSDK", "feature not available:${feature.name}")
        }
    }
}
