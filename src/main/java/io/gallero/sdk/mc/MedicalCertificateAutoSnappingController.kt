/*
 * Drives automatic capture for medical certificate scanning. A MedicalCertificateFrameHandler
 * scans frames and passes each result to resultHandler, which calls trySnap when the controller is
 * resumed and the scan succeeded. The base controller then runs predicates before snapping. The
 * attach factories add the frame handler to the camera view, and detach unregisters resultHandler
 * and, for attached instances, the frame handler too.
 */
package io.gallero.sdk.mc

import io.gallero.common.Result
import io.gallero.sdk.camera.autosnapping.BaseAutoSnappingController
import io.gallero.sdk.medicalcertificate.MedicalCertificateScanner
import io.gallero.sdk.ui.camera.IGalleroCameraView
import kotlin.jvm.JvmStatic

class MedicalCertificateAutoSnappingController constructor(
    cameraView: IGalleroCameraView,
    private val medicalCertificateFrameHandler: MedicalCertificateFrameHandler,
    private val needDetachFromView: Boolean = false
) : BaseAutoSnappingController<MedicalCertificateAutoSnappingController.Param>(cameraView) {

    /**
     * Leaves needDetachFromView false, so detach keeps the frame handler on the camera view.
     */
    constructor(
        cameraView: IGalleroCameraView,
        frameHandler: MedicalCertificateFrameHandler
    ) : this(cameraView, frameHandler, false)

    private val resultHandler: MedicalCertificateFrameHandler.ResultHandler =
        MedicalCertificateFrameHandler.ResultHandler { result, _ ->
            if (result is Result.Success) {
                try {
                    val data = result.data
                    // Only a successful scan that arrives while the controller is resumed reaches
                    // trySnap, so Param.status is true on this path.
                    if (isResumed.get() && data.scanningSuccessful) {
                        trySnap(Param(data.scanningSuccessful))
                    }
                } catch (failure: Result.Failure) {
                    // failures are ignored
                } catch (e: Throwable) {
                    Result.UnknownError(e.message ?: "Unknown error")
                }
            }
            // Returning false means this handler never makes the OR in notifyResultHandlers true.
            false
        }

    init {
        super.setShakeDetectionEnabled(true)
        super.setSensitivity(1f)
        super.forceAutofocusBeforeSnap = true

        // Runs after resultHandler is declared, because Kotlin runs initializers in declaration
        // order and an earlier init would see it uninitialized.
        medicalCertificateFrameHandler.addResultHandler(resultHandler)
    }

    override fun detach() {
        medicalCertificateFrameHandler.removeResultHandler(resultHandler)
        if (needDetachFromView)
            cameraView.removeFrameHandler(medicalCertificateFrameHandler)
    }

    data class Param(
        val status: Boolean
    )

    override fun runPredicates(param: Param): Boolean =
        when (param.status) {
            true -> super.runPredicates(param)
            else -> {
                // A false status clears predicate state and rejects the snap, while true defers to
                // the base checks.
                resetPredicates()
                false
            }
        }

    companion object {

        /**
         * Attaches the [MedicalCertificateFrameHandler] to the given [IGalleroCameraView]
         * and returns a new instance of MedicalCertificateAutoSnappingController.
         */
        @JvmStatic
        fun attach(
            cameraView: IGalleroCameraView,
            medicalCertificateScanner: MedicalCertificateScanner
        ): MedicalCertificateAutoSnappingController =
            (cameraView.getAttachedFrameHandler(
                MedicalCertificateFrameHandler::class.java
            ) ?: MedicalCertificateFrameHandler(
                medicalCertificateScanner
            )).also {
                // Adds the handler whether it was found on the view or newly created with the
                // given scanner.
                cameraView.addFrameHandler(it)
            }.let {
                // Passing true makes detach also remove this frame handler from the view.
                MedicalCertificateAutoSnappingController(cameraView, it, true)
            }

        /**
         * Attaches the given [MedicalCertificateFrameHandler] to the given [IGalleroCameraView]
         * and returns a new instance of MedicalCertificateAutoSnappingController.
         */
        @JvmStatic
        fun attach(
            cameraView: IGalleroCameraView,
            frameHandler: MedicalCertificateFrameHandler
        ): MedicalCertificateAutoSnappingController =
            cameraView.addFrameHandler(frameHandler).let {
                // Also passes true, so detach removes the caller's frame handler from the view.
                MedicalCertificateAutoSnappingController(cameraView, frameHandler, true)
            }
    }
}
