package io.gallero.sdk.barcode

import io.gallero.common.Result
import io.gallero.sap.SapManager
import io.gallero.sdk.camera.BaseResultHandler
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider

/**
 * Contains all logic to count the barcode of a [Bitmap] which came from the frameHandler.
 * Provides the ability to add a ResultHandler with [BarcodeScannerResult].
 *
 * See [IGalleroCameraView.addFrameHandler] how to hook up a [FrameHandler].
 */
open class BarcodeCounterFrameHandler internal constructor(
    internal val barcodeScanner: BarcodeScanner
) : FrameHandler() {
    private var barcodeFilter: IBarcodeFilter? = null
    override var isEnabled: Boolean = false

    /** Real-time result handler used by the BarcodeScannerView */
    var viewHandler: ResultHandler? = null
    private val handlers = mutableSetOf<ResultHandler>()

    internal val sapManager: SapManager = SapSingleton.getInstance()
    private val logger: Logger = LoggerProvider.getLogger()

    /**
     * Contains the whole handling when a frame is shot.
     *
     * @param previewFrame the frame to scan.
     */
    @Synchronized
    override fun handleFrame(previewFrame: Frame): Boolean {
        logger.logMethod()
        // Order is scan, filter, notify. The handler then disables itself, so each
        // performSingleShotScan yields exactly one processed frame.
        val notificationResult = notifyHandlers(applyFilter(launchFrameScanning(previewFrame)), previewFrame)
        isEnabled = false
        return notificationResult
    }

    /**
     * Performs the barcode scanning on the frame.
     *
     * @return the result of the action. Either a [Result.Success] or [Result.Failure]
     */
    private fun launchFrameScanning(previewFrame: Frame): Result<BarcodeScannerResult> {
        return this.barcodeScanner.run(previewFrame.frame)
    }

    /**
     * Applies the filter to the result.
     *
     * @return the result of the action. Either a [Result.Success] or [Result.Failure]
     */
    private fun applyFilter(result: Result<BarcodeScannerResult>): Result<BarcodeScannerResult> {
        if (result !is Result.Success) {
            return result
        }
        return try {
            var scannerResult = result.data
            val barcodes = scannerResult.barcodes
            val filter = this.barcodeFilter
            // Filtering runs only with a non-empty list and a filter set. The rebuilt result keeps
            // the original success flag even if every barcode is rejected.
            if (barcodes.isNotEmpty() && filter != null) {
                val acceptedBarcodes = mutableListOf<BarcodeItem>()
                barcodes.forEach { barcode ->
                    if (filter.acceptsBarcode(barcode)) {
                        acceptedBarcodes.add(barcode)
                    }
                }
                scannerResult = BarcodeScannerResult(acceptedBarcodes, scannerResult.success)
            }
            Result.Success(scannerResult)
        } catch (failure: Result.Failure) {
            failure
        } catch (e: Throwable) {
            Result.UnknownError(e.message ?: "Unknown error")
        }
    }

    /**
     * Notifies all the added handlers about the result.
     *
     * @return `true` if any of the handlers handled the result.
     */
    private fun notifyHandlers(result: Result<BarcodeScannerResult>, frame: Frame): Boolean {
        return processResult {
            var handled = false
            // Locking the set keeps add/remove calls from other threads from changing it during
            // iteration.
            synchronized(this.handlers) {
                this.viewHandler?.handle(result, frame)
                // handled sits on the right of ||, so every handler is called even after one
                // returns true. The return value of viewHandler is ignored.
                this.handlers.toList().forEach { handled = it.handle(result, frame) || handled }
            }
            handled
        }
    }

    /**
     * Adds a [ResultHandler] for the frameHandler.
     */
    fun addResultHandler(handler: ResultHandler) {
        synchronized(this.handlers) {
            this.handlers.add(handler)
        }
    }

    /**
     * Removes a [ResultHandler] from the frameHandler.
     */
    fun removeResultHandler(handler: ResultHandler) {
        synchronized(this.handlers) {
            this.handlers.remove(handler)
        }
    }

    /**
     * Sets a filter for accepting barcodes in the result.
     */
    fun setBarcodeFilter(filter: IBarcodeFilter?) {
        this.barcodeFilter = filter
    }

    /**
     * Perform a single shot scan when [FrameHandler.setEnabled] is set to false.
     */
    fun performSingleShotScan() {
        isEnabled = true
    }

    /**
     * Reset the state and clean overlays by sending an empty result to the viewHandler
     */
    fun resetViewState() {
        // Goes only to viewHandler, skipping the filter and the added handlers. It sends an empty,
        // unsuccessful result with a blank Frame.
        viewHandler?.handle(Result.Success(BarcodeScannerResult(listOf(), success = false)), Frame())
    }

    abstract class BarcodeCounterResultHandler : ResultHandler

    /**
     * Callback which is invoked when the [BarcodeCounterFrameHandler] caught a frame.
     *
     */
    fun interface ResultHandler : BaseResultHandler<BarcodeScannerResult>

    companion object {
        /**
         * Factory method to create and attach a [BarcodeCounterFrameHandler] to the [IGalleroCameraView].
         *
         */
        @JvmStatic
        fun attach(
            cameraView: IGalleroCameraView,
            barcodeScanner: BarcodeScanner
        ): BarcodeCounterFrameHandler {
            // An already attached handler is reused and barcodeScanner is then ignored. A new
            // handler starts disabled until performSingleShotScan.
            val counterHandler = cameraView.getAttachedFrameHandler(BarcodeCounterFrameHandler::class.java)
                ?: BarcodeCounterFrameHandler(barcodeScanner)
            cameraView.addFrameHandler(counterHandler)
            return counterHandler
        }
    }
}
