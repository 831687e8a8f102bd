package io.gallero.sap

import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.licensing.LicenseStatus

/**
 * Whether [this] licence lets licensed features run: the licence says it is valid and its status
 * is [LicenseStatus.OKAY].
 */
fun LicenseInfo.isValid(): Boolean = isValid && status == LicenseStatus.OKAY
