package io.gallero.sdk.document

import io.gallero.sdk.autosnapping.BaseDocumentAutoSnappingController
import io.gallero.sdk.documentscanner.DocumentScanner
import io.gallero.sdk.ui.camera.IGalleroCameraView

/**
 * Takes the picture automatically once the document detected in the preview frames has been
 * OK and steady for a while (see [BaseDocumentAutoSnappingController]). It listens to the
 * detections of a [DocumentScannerFrameHandler].
 */
class DocumentAutoSnappingController internal constructor(
    cameraView: IGalleroCameraView,
    private val frameHandler: DocumentScannerFrameHandler,
) : BaseDocumentAutoSnappingController(cameraView) {

    /** Failed detections are skipped; they neither snap nor reset the predicates. */
    private val resultHandler = DocumentScannerFrameHandler.ResultHandler { result, _ ->
        result.getOrNull()?.let { trySnap(Param(it.status, it.pointsNormalized)) }
        false
    }

    init {
        frameHandler.addResultHandler(resultHandler)
    }

    /** Stops listening to the frame handler and removes the camera callbacks. */
    override fun detach() {
        frameHandler.removeResultHandler(resultHandler)
        cleanup()
    }

    companion object {
        /**
         * Attaches auto-snapping to [cameraView]. A [DocumentScannerFrameHandler] already attached to
         * the view is reused (and [documentScanner] is then not used); otherwise a new one running
         * [documentScanner] is attached.
         */
        @JvmStatic
        fun attach(cameraView: IGalleroCameraView, documentScanner: DocumentScanner): DocumentAutoSnappingController =
            attach(cameraView, DocumentScannerFrameHandler.attach(cameraView, documentScanner))

        /** Attaches auto-snapping to [cameraView], driven by [frameHandler], which must be attached to it already. */
        @JvmStatic
        fun attach(cameraView: IGalleroCameraView, frameHandler: DocumentScannerFrameHandler): DocumentAutoSnappingController =
            DocumentAutoSnappingController(cameraView, frameHandler)
    }
}
