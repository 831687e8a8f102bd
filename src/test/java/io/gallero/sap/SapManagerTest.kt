/*
 * Runs SapManager through install and both licence checks, recording every error-handler call, so
 * the test can tell the reporting check from the silent one.
 */
package io.gallero.sap

import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.licensing.LicenseStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The licence check refuses every feature here and reports why to the error handler. */
@RunWith(RobolectricTestRunner::class)
class SapManagerTest {

    @Test
    fun checkLicenseStatusRefusesAndCallsTheErrorHandler() {
        // Each call is kept as a triple so status, feature and message are asserted separately.
        val calls = mutableListOf<Triple<LicenseStatus, Feature, String>>()
        val sap = SapManager()
        sap.setLicenseErrorHandler(object : SDKLicenseErrorHandler {
            override fun handle(status: LicenseStatus, feature: Feature, errorMessage: String) {
                calls += Triple(status, feature, errorMessage)
            }
        })
        // Installed with a null first argument and an arbitrary key, which the test expects to
        // leave the licence INVALID.
        sap.install(null, "any-key")

        assertFalse(sap.checkLicenseStatus(Feature.IMAGE_PROCESSING))
        assertEquals(LicenseStatus.INVALID, calls.single().first)
        assertEquals(Feature.IMAGE_PROCESSING, calls.single().second)
        // Only a non-empty message is required, not its wording.
        assertTrue(calls.single().third.isNotEmpty())

        assertFalse(sap.checkLicenseStatusSilently(Feature.OCR))
        // Still one call: the silent check refuses without reaching the handler.
        assertEquals(1, calls.size)
        assertFalse(sap.isLicenseActive())
        assertFalse(sap.getLicenseInfo().isValid())
    }
}
