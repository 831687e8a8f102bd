/*
 * Reports true only after a run of consecutive OK detection statuses, keeping an atomic count that
 * any other status clears.
 */
package io.gallero.sdk.autosnapping

import io.gallero.sdk.camera.autosnapping.IAutoSnappingPredicate
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import java.util.concurrent.atomic.AtomicInteger

class DocumentDetectionStatusAutoSnappingPredicate :
    IAutoSnappingPredicate<DocumentDetectionStatus> {

    private val okCount = AtomicInteger(0)

    override fun checkState(param: DocumentDetectionStatus): Boolean {
        val isOk = param == DocumentDetectionStatus.OK
        val reachedOkThreshold = okCount.get() >= OK_DETECTIONS_COUNT_FOR_AUTOSNAP

        // With a threshold of 2, the statuses OK, OK, OK give false, false, true. The count then
        // stays at 2, so later OKs keep returning true until a non-OK status resets it to 0.
        return if (isOk && reachedOkThreshold) {
            true
        } else {
            if (isOk) {
                okCount.incrementAndGet()
            } else {
                okCount.set(0)
            }
            false
        }
    }

    companion object {
        private const val OK_DETECTIONS_COUNT_FOR_AUTOSNAP = 2
    }

}
