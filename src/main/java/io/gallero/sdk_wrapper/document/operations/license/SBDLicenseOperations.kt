package io.gallero.sdk_wrapper.document.operations.license

import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate

object SBDLicenseOperations {

    /**
     * Answers the licence state as LicenseInfo.toJson, the same form initialize answers with.
     * It needs the wrapper initialized but no valid licence, since its purpose is to tell why a
     * licence is not valid.
     */
    @JvmStatic
    fun getLicenseInfo(resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
            SBWrapper.runFunction(licenseInfo, resultDelegate, requiresValidLicense = false) {
                resultDelegate.sendResultOnMainThread(licenseInfo.toJson())
            }
        }
    }
}
