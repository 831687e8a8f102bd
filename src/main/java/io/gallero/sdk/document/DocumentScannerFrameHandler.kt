package io.gallero.sdk.document

import io.gallero.common.Result
import io.gallero.sdk.camera.BaseResultHandler
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.documentscanner.DocumentScanner
import io.gallero.sdk.ui.camera.IGalleroCameraView

/**
 * Runs the [DocumentScanner] on every camera preview frame and hands each detection to the
 * registered [ResultHandler]s (the polygon overlay, the auto-snapping controller, the screens).
 */
open class DocumentScannerFrameHandler internal constructor(
    internal val documentScanner: DocumentScanner,
) : FrameHandler() {

    /**
     * Handlers are notified in the order they were added. Adding the same handler twice has no
     * effect.
     */
    private val handlers = LinkedHashSet<ResultHandler>()

    fun addResultHandler(handler: ResultHandler) {
        synchronized(handlers) { handlers.add(handler) }
    }

    fun removeResultHandler(handler: ResultHandler) {
        synchronized(handlers) { handlers.remove(handler) }
    }

    /** A failed detection is delivered to the handlers like a successful one. */
    @Synchronized
    override fun handleFrame(previewFrame: Frame): Boolean =
        notifyHandlers(documentScanner.run(previewFrame.frame), previewFrame)

    /**
     * Every handler runs, even after an earlier one reported the frame as handled; the frame counts
     * as handled if any of them did.
     */
    private fun notifyHandlers(result: Result<DocumentDetectionResult>, frame: Frame): Boolean = processResult {
        var handled = false
        synchronized(handlers) {
            for (handler in handlers.toList()) {
                handled = handler.handle(result, frame) or handled
            }
        }
        handled
    }

    /** Receives the detection of each frame; returns true when it handled the frame. */
    fun interface ResultHandler : BaseResultHandler<DocumentDetectionResult>

    companion object {
        /**
         * Attaches a frame handler running [documentScanner] to [cameraView]. A handler of this type
         * already attached to the view is reused, and [documentScanner] is then not used.
         */
        @JvmStatic
        fun attach(cameraView: IGalleroCameraView, documentScanner: DocumentScanner): DocumentScannerFrameHandler {
            val frameHandler = cameraView.getAttachedFrameHandler(DocumentScannerFrameHandler::class.java)
                ?: DocumentScannerFrameHandler(documentScanner)
            cameraView.addFrameHandler(frameHandler)
            return frameHandler
        }
    }
}
