package io.gallero.sdk.mc

import io.gallero.common.Result
import io.gallero.sdk.camera.BaseResultHandler
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.medicalcertificate.MedicalCertificateScanner
import io.gallero.sdk.medicalcertificate.MedicalCertificateScanningParameters
import io.gallero.sdk.medicalcertificate.MedicalCertificateScanningResult
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import java.util.LinkedHashSet
import kotlin.jvm.JvmStatic

/**
 * Frame handler for [IGalleroCameraView] that runs medical certificate detection and notifies registered handlers with the detection results.
 * A [MedicalCertificateFrameHandler] is a composition of a [MedicalCertificateScanner] under the hood.
 * Then just create a new instance, configure the detection parameters as needed and register listeners to receive detection results.
 */
class MedicalCertificateFrameHandler internal constructor(
    private val medicalCertificateScanner: MedicalCertificateScanner
) : FrameHandler() {

    /**
     * Defines a contract for receiving medical certificate scanning results from the scanner.
     */
    fun interface ResultHandler : BaseResultHandler<MedicalCertificateScanningResult>

    /**
     * Base class for implementing a [ResultHandler].
     */
    abstract class MedicalCertificateResultHandler : ResultHandler

    /**
     * Insertion order fixes the notification order, and adding the same handler twice keeps one
     * entry. Access is guarded by this set's monitor.
     */
    private val resultHandlers = LinkedHashSet<ResultHandler>()
    private val logger: Logger = LoggerProvider.getLogger()

    fun addResultHandler(handler: ResultHandler) =
        synchronized(resultHandlers, { resultHandlers.add(handler) })

    fun removeResultHandler(handler: ResultHandler) =
        synchronized(resultHandlers, { resultHandlers.remove(handler) })
    /**
     * Read on every frame, so a new value takes effect from the next handled frame.
     */
    var recognizeParameters: MedicalCertificateScanningParameters = MedicalCertificateScanningParameters.default();

    /**
     * Locks the instance, so frames are scanned one at a time. This is a different lock from the
     * one guarding resultHandlers.
     */
    @Synchronized
    override fun handleFrame(previewFrame: FrameHandler.Frame): Boolean {
        logger.logMethod()
        val result = medicalCertificateScanner.run(previewFrame.frame, recognizeParameters)
        return handleResult(result, previewFrame)
    }

    private fun handleResult(result: Result<MedicalCertificateScanningResult>, frame: FrameHandler.Frame): Boolean =
        processResult {
            notifyResultHandlers(result, frame)
        }

    private fun notifyResultHandlers(result: Result<MedicalCertificateScanningResult>, frame: FrameHandler.Frame): Boolean =
        synchronized(resultHandlers, {
            var handled = false
            resultHandlers.toList().forEach {
                // Non-short-circuit or: every handler is called even after one returns true. The
                // result is true if any handler returned true.
                handled = handled.or(it.handle(result, frame))
            }
            handled
        })

    companion object {

        /**
         * Returns the medical certificate frame handler already attached to the given camera view,
         * or creates a new one if there is none.
         * Attaches the handler to the given CameraView.
         */
        @JvmStatic
        fun attach(
            cameraView: IGalleroCameraView,
            medicalCertificateScanner: MedicalCertificateScanner
        ): MedicalCertificateFrameHandler {
            // An existing handler of this type is reused, so the given scanner is ignored whenever
            // one is already attached.
            var handler = cameraView.getAttachedFrameHandler(
                MedicalCertificateFrameHandler::class.java
            ) ?: MedicalCertificateFrameHandler(medicalCertificateScanner)
            cameraView.addFrameHandler(handler)
            return handler
        }
    }
}
