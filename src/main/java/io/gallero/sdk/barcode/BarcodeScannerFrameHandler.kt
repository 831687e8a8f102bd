/*
 * Runs a BarcodeScanner on camera preview frames and passes each result to registered handlers.
 * For each frame, handleFrame checks a debouncer and skips the frame if it says so. Otherwise it
 * scans the frame and narrows a successful result with the optional barcode filter. A non-empty
 * result activates the debouncer, and the handlers are notified last. Handlers are kept in a set
 * guarded by its own lock, so they can be added or removed from other threads while frames are
 * handled.
 */
package io.gallero.sdk.barcode

import io.gallero.common.Result
import io.gallero.common.mapSuccess
import io.gallero.common.onSuccess
import io.gallero.sap.SapManager
import io.gallero.sdk.camera.BaseResultHandler
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider

open class BarcodeScannerFrameHandler internal constructor(internal val barcodeScanner: BarcodeScanner): FrameHandler() {
    private var barcodeFilter: IBarcodeFilter? = null
    /**
     * Keeps handlers in insertion order; adding the same handler twice keeps a single entry.
     */
    private val handlers = LinkedHashSet<ResultHandler>()
    internal val sapManager: SapManager = SapSingleton.getInstance()
    private val logger: Logger = LoggerProvider.logger
    /**
     * Starts with an interval of 10_000 until setScanningInterval replaces it.
     */
    private val successFrameDebouncer: SuccessFrameDebouncer = SuccessFrameDebouncer(10_000L)
    private var enabled: Boolean = true

    companion object {
        @JvmStatic
        fun attach(
            cameraView: IGalleroCameraView,
            barcodeScanner: BarcodeScanner
        ): BarcodeScannerFrameHandler {
            // If a handler of this class is already attached, it is reused and the given
            // barcodeScanner is ignored, so the existing handler keeps its own scanner.
            val frameHandler = cameraView.getAttachedFrameHandler(BarcodeScannerFrameHandler::class.java) ?:
                BarcodeScannerFrameHandler(barcodeScanner)
            cameraView.addFrameHandler(frameHandler)
            return frameHandler
        }
    }

    private fun applyFilter(result: Result<BarcodeScannerResult>): Result<BarcodeScannerResult> {
        // Only a success is filtered; a failure passes through unchanged. When a filter is set, a
        // result of three barcodes with one rejected becomes a result of two, keeping the original
        // success flag.
        return result.mapSuccess { value ->
            val filter = barcodeFilter
            if (value.barcodes.isEmpty() || filter == null)
                return@mapSuccess value
            BarcodeScannerResult(value.barcodes.filter{ filter.acceptsBarcode(it) }, value.success)
        }
    }

    private fun launchFrameScanning(previewFrame: Frame): Result<BarcodeScannerResult> {
        return barcodeScanner.run(previewFrame.frame)
    }

    private fun notifyHandlers(result: Result<BarcodeScannerResult>, frame: Frame): Boolean {
        return processResult {
            var handled = false
            synchronized(handlers) {
                // Walks a snapshot of the set, so a handler that adds or removes handlers while
                // being called does not disturb the loop.
                for (handler in handlers.toList()) {
                    // Uses a non-short-circuit or, so every handler is called even after one has
                    // returned true.
                    handled = handled or handler.handle(result, frame)
                }
            }
            return@processResult handled
        }
    }

    fun addResultHandler(handler: ResultHandler) {
        synchronized(handlers) { this.handlers.add(handler) }
    }

    @Synchronized
    public override fun handleFrame(previewFrame: Frame): Boolean {
        logger.logMethod()
        // A skipped frame is neither scanned nor shown to handlers.
        if(successFrameDebouncer.shouldSkip())
            return false
        val badBarcodeResult = launchFrameScanning(previewFrame)
        val result = applyFilter(badBarcodeResult)
        // A Result.Failure thrown from onSuccess is caught here, so the handlers are still
        // notified with the result.
        try {
            result.onSuccess {
                if (it.barcodes.isNotEmpty())
                    successFrameDebouncer.activate()
            }
        } catch (ex: Result.Failure) {
        }
        return notifyHandlers(result, previewFrame)
    }

    override var isEnabled: Boolean
        get() = enabled
        set(value) {
            enabled = value
        }

    fun removeResultHandler(handler: ResultHandler) {
        synchronized(handlers) { this.handlers.remove(handler) }
    }

    fun setBarcodeFilter(filter: IBarcodeFilter?) {
        barcodeFilter = filter
    }

    fun setScanningInterval(scanningIntervalInMs: Long) {
        // Changes the interval, then resets the debouncer's state.
        this.successFrameDebouncer.interval = scanningIntervalInMs
        this.successFrameDebouncer.reset()
    }

    fun interface ResultHandler : BaseResultHandler<BarcodeScannerResult>

    /**
     * Result handler for barcode scanning results.
     *
     * Implements the [ResultHandler] interface.
     */
    abstract class BarcodeScannerResultHandler : ResultHandler
}
