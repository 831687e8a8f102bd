/*
 * Document auto-snapping controller that puts two checks in front of the base controller's
 * predicates. The detection status must be OK over consecutive frames, and the polygon must stay
 * nearly still between frames. runPredicates evaluates these checks in order and stops at the
 * first failure, and a failure resets the base predicates.
 */
package io.gallero.sdk.autosnapping

import android.graphics.PointF
import io.gallero.sdk.camera.autosnapping.BaseAutoSnappingController
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.ui.camera.IGalleroCameraView

abstract class BaseDocumentAutoSnappingController(
    cameraView: IGalleroCameraView
) : BaseAutoSnappingController<BaseDocumentAutoSnappingController.Param>(cameraView) {
    data class Param(val status: DocumentDetectionStatus, val polygon: List<PointF>)

    private val statusPredicate = DocumentDetectionStatusAutoSnappingPredicate()
    private val polygonClosePredicate = PolygonCloseAutoSnappingPredicate()

    /**
     * Also clears the stored polygon, so the next frame starts a fresh comparison.
     */
    override fun resetPredicates() {
        super.resetPredicates()
        polygonClosePredicate.reset()
    }

    override fun runPredicates(param: Param): Boolean {
        val statusResult = statusPredicate.checkState(param.status)
        // The polygon predicate is only consulted when the status check passed
        val polygonCloseResult = statusResult && polygonClosePredicate.checkState(param.polygon)
        val snapDelayPredicateResult =
            statusResult && polygonCloseResult && super.runPredicates(param)

        // A failed status or polygon check restarts the base predicates, so they must hold again
        // from scratch on later passing frames.
        if (!statusResult || !polygonCloseResult) {
            super.resetPredicates()
        }

        return snapDelayPredicateResult
    }
}
