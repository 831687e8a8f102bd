package io.gallero.sdk.check

import io.gallero.common.Result
import io.gallero.sdk.camera.BaseResultHandler
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider

/**
 * Frame handler that runs a [CheckScanner] on each camera frame and hands the result to the
 * registered [ResultHandler]s.
 */
class CheckScannerFrameHandler(
    private val checkScanner: CheckScanner
) : FrameHandler() {

    /**
     * Base class for implementing a [ResultHandler].
     */
    abstract class CheckScannerResultHandler : ResultHandler

    /**
     * Handlers are notified in the order they were added; adding one twice keeps one entry.
     */
    private val resultHandlers = LinkedHashSet<ResultHandler>()
    private val logger: Logger = LoggerProvider.getLogger()

    fun addResultHandler(resultHandler: ResultHandler) = synchronized(resultHandlers) {
        resultHandlers.add(resultHandler)
    }

    fun removeResultHandler(resultHandler: ResultHandler) = synchronized(resultHandlers) {
        resultHandlers.remove(resultHandler)
    }

    /**
     * Frames are scanned one at a time per instance.
     */
    @Synchronized
    override fun handleFrame(previewFrame: Frame): Boolean {
        logger.logMethod()
        val result = checkScanner.run(previewFrame.frame)
        return notifyHandlers(result, previewFrame)
    }

    /**
     * Non-short-circuit `or`: every handler sees the result; true if any handler returned true.
     */
    private fun notifyHandlers(result: Result<CheckScanningResult>, frame: Frame): Boolean = processResult {
        var handled = false
        synchronized(resultHandlers) {
            for (handler in resultHandlers.toList()) {
                handled = handled or handler.handle(result, frame)
            }
        }
        handled
    }

    companion object {
        /**
         * Returns the check frame handler already attached to the camera view (the given scanner is
         * then not used), or attaches a new one.
         */
        @JvmStatic
        fun attach(cameraView: IGalleroCameraView, checkScanner: CheckScanner): CheckScannerFrameHandler {
            val handler = cameraView.getAttachedFrameHandler(CheckScannerFrameHandler::class.java)
                ?: CheckScannerFrameHandler(checkScanner)
            cameraView.addFrameHandler(handler)
            return handler
        }
    }

    /**
     * Receives each frame's check scanning result; a fun interface, so a lambda will do.
     */
    fun interface ResultHandler : BaseResultHandler<CheckScanningResult>
}
