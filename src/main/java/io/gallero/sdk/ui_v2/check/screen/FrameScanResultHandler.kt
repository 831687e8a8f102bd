/*
 * Routes one check scan result by its ink-strip status. Usable successes go to processResult,
 * partial reads that carry a check go to processIncompleteResult, and everything else goes to
 * nothingFound. A success counts as usable only when the configured detection mode's document
 * requirement is also met.
 */
package io.gallero.sdk.ui_v2.check.screen

import io.gallero.sdk.check.CheckDocumentDetectionMode
import io.gallero.sdk.check.CheckMagneticInkStripScanningStatus
import io.gallero.sdk.check.CheckScanningResult
import io.gallero.sdk.documentscanner.DocumentDetectionStatus

internal suspend fun BaseCheckScannerViewModel.handleFrameScanResult(scanResult: CheckScanningResult) {
    when (scanResult.status) {
        CheckMagneticInkStripScanningStatus.SUCCESS -> {
            val config = checkScanner.copyCurrentConfiguration()
            // Because && binds tighter than ||, either mode's failed requirement falls back to
            // nothingFound. In DETECT_DOCUMENT mode a null documentDetectionResult also fails,
            // since null != OK.
            if (config.documentDetectionMode == CheckDocumentDetectionMode.DETECT_AND_CROP_DOCUMENT && scanResult.croppedImage == null ||
                    config.documentDetectionMode == CheckDocumentDetectionMode.DETECT_DOCUMENT &&
                    scanResult.documentDetectionResult?.status != DocumentDetectionStatus.OK) {
                nothingFound(scanResult)
            } else {
                accumulationTimeoutStarted = null
                processResult(scanResult)
            }
        }
        CheckMagneticInkStripScanningStatus.INCOMPLETE -> {
            if(scanResult.check != null ) {
                processIncompleteResult(scanResult)
            } else {
                nothingFound(scanResult)
            }
        }
        CheckMagneticInkStripScanningStatus.ERROR_NOTHING_FOUND -> nothingFound(scanResult)
    }
}
