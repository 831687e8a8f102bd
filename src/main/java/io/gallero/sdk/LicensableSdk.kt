package io.gallero.sdk

import io.gallero.sdk.licensing.LicenseInfo

/**
 * An SDK facade that can report the state of its licence.
 */
interface LicensableSdk {
    /** The licence as the licence manager sees it now. */
    val licenseInfo: LicenseInfo
}
