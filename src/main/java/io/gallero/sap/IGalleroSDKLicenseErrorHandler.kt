package io.gallero.sap

import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.licensing.LicenseStatus

/**
 * The app's callback for licence failures, set with `GalleroSDKInitializer.licenseErrorHandler()`;
 * called on the main thread when a feature is refused.
 */
fun interface IGalleroSDKLicenseErrorHandler {
    fun handleLicenseStatusError(status: LicenseStatus, feature: Feature, errorMessage: String)
}
