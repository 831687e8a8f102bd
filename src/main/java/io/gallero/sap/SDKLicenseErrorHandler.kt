package io.gallero.sap

import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.licensing.LicenseStatus

/**
 * Receives licence failures from [SapManager]: the status and message of the current licence and
 * the feature that was refused.
 */
interface SDKLicenseErrorHandler {
    fun handle(status: LicenseStatus, feature: Feature, errorMessage: String)
}
