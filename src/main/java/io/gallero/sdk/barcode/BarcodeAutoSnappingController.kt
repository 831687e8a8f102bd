package io.gallero.sdk.barcode

import android.os.Handler
import android.os.Looper
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Implements the auto-snapping logic for the [IGalleroCameraView].
 * Linked to the [BarcodeScannerFrameHandler] or a [FrameHandler]
 *
 * See [IGalleroCameraView.addFrameHandler] how to hook up a [FrameHandler].
 *
 */
class BarcodeAutoSnappingController constructor(
    val cameraView: IGalleroCameraView,
    frameHandler: FrameHandler,
) {

    private var autoSnappingCallback : AutoSnappingCallback? = null

    /**
     * Callback which is invoked when the capture was triggered by Auto-Snapping.
     *
     */
    interface AutoSnappingCallback {
        /**
         * @return 'true' in case Auto-Snapping should be ignored, else 'false'.
         */
        fun onAutoSnapping(): Boolean
    }

    @JvmField internal var lastCapture: Long = 0
    /**
     * The default of 1000 ms equals what setSensitivity produces for a sensitivity of about 0.667,
     * since 3000 * (1 - 2/3) = 1000.
     */
    internal val captureInterval = AtomicLong(DEFAULT_CAPTURE_INTERVAL_MS)
    internal val logger: Logger = LoggerProvider.getLogger()
    @JvmField internal var isResumed = AtomicBoolean(false)

    /**
     * Scan results may arrive off the main thread; posting here runs takePicture on the UI thread.
     */
    @JvmField internal val mainThreadHandler = Handler(Looper.getMainLooper())
    private val shouldTryAcquireFocus = false

    @JvmField internal val isAutoSnappingShooting = AtomicBoolean(false)
    /**
     * Runs on the main thread. When disabled, it clears the shooting flag so later scans can post
     * again. When the callback returns true, the shot is skipped and the flag is cleared, so later
     * scans can post again.
     */
    private val autoSnappingShoot = Runnable {

        if (!isEnabled){
            isAutoSnappingShooting.set(false)
            return@Runnable
        }

        if (autoSnappingCallback?.onAutoSnapping() == true) {
            isAutoSnappingShooting.set(false)
            return@Runnable
        }
        // shouldTryAcquireFocus is always false, so the picture is taken without a focus attempt.
        cameraView.takePicture(shouldTryAcquireFocus, true)
    }

    /**
     * Every callback receives this controller, so constructing a controller registers it with the
     * camera view immediately.
     */
    init {
        cameraView.addFrameHandler(frameHandler)
        cameraView.addPictureCallback(BarcodeAutoSnappingPictureCallback(this))
        cameraView.addCameraStateCallback(AutoSnappingCameraStateCallback(this))
        cameraView.addTakePictureCallback(AutoSnappingTakePictureCallback(this))
    }

    /**
     * The constructor of the [BarcodeAutoSnappingController]
     *
     * @param cameraView the [IGalleroCameraView]
     * @param frameHandler  the [FrameHandler] that returns the scanned [Bitmap]
     */
    constructor(
        cameraView: IGalleroCameraView,
        frameHandler: BarcodeScannerFrameHandler
    ) : this(cameraView, frameHandler as FrameHandler) {
        // Runs after the primary init, so the frame handler is already added before this
        // controller subscribes to its results.
        frameHandler.addResultHandler(BarcodeAutoSnappingResultHandler(this))
    }

    /**
     * Posts a shot only if none is pending. While isAutoSnappingShooting stays true, further scan
     * reports are dropped until the flag is cleared again.
     */
    internal fun barcodesScanned() {
        if (!isAutoSnappingShooting.get()) {
            isAutoSnappingShooting.set(true)
            mainThreadHandler.post(autoSnappingShoot)
        }
    }

    /**
     * Sets the callback which is invoked when the capture was triggered by Auto-Snapping.
     *
     * @param callback the [AutoSnappingCallback] or null to remove it.
     */
    fun setAutoSnappingCallback(callback: AutoSnappingCallback?) {
        logger.logMethod()
        autoSnappingCallback = callback
    }

    private var isEnabled = true

    /**
     * A flag indicating whether Auto-Snapping is active or disabled.
     *
     */
    fun isEnabled(): Boolean = isEnabled

    /**
     * Enable or disable the auto-snapping feature.
     *
     * @param enabled [Boolean] 'true' for enabled. 'false' otherwise.
     */
    fun setEnabled(enabled: Boolean){
        isEnabled = enabled
    }

    /**
     * The sensitivity of the Auto-Snapping feature.
     * A higher value means that the Auto-Snapping will happen faster.
     *
     * @param sensitivity value between 0f and 1f.
     */
    fun setSensitivity(sensitivity: Float) {
        logger.logMethod()
        val s = sensitivity.coerceIn(0f, 1f)
        // The interval shrinks linearly with sensitivity and is clamped first. For example, 0
        // gives 3000 ms, 0.25 gives 2250 ms, and 1 or above gives 0 ms.
        captureInterval.set((MAXIMUM_CAPTURE_INTERVAL * (1f - s)).toLong())
    }

    companion object {
        private const val MAXIMUM_CAPTURE_INTERVAL: Long = 3000
        private const val DEFAULT_CAPTURE_INTERVAL_MS: Long = 1000

        /**
         * Factory method. If no [BarcodeScannerFrameHandler] was attached to the [IGalleroCameraView] before,
         * a new one will be created and attached with the given [BarcodeScanner].
         *
         * Attaching a [BarcodeAutoSnappingController] will cause the shutter of [IGalleroCameraView] to shoot automatically.
         * The ability of auto-snapping for the [IGalleroCameraView] will be disabled afterwards.
         *
         * @param cameraView the [IGalleroCameraView]
         * @param barcodeScanner the [BarcodeScanner]
         */
        @JvmStatic
        fun attach(
            cameraView: IGalleroCameraView, barcodeScanner: BarcodeScanner
        ): BarcodeAutoSnappingController {
            // An already attached handler is reused, in which case barcodeScanner is ignored. The
            // handler is then added again here and once more in init.
            val frameHandler = cameraView.getAttachedFrameHandler(BarcodeScannerFrameHandler::class.java)
                ?: BarcodeScannerFrameHandler(barcodeScanner)
            cameraView.addFrameHandler(frameHandler)
            return attach(cameraView, frameHandler)
        }

        /**
         * Factory method to attach the [BarcodeAutoSnappingController] to the [IGalleroCameraView] and a [BarcodeScannerFrameHandler].
         *
         * The [BarcodeScannerFrameHandler] need to be attached to the [IGalleroCameraView] beforehand through [IGalleroCameraView.addFrameHandler].
         *
         * Attaching a [BarcodeAutoSnappingController] will cause the shutter of [IGalleroCameraView] shoot automatically.
         * The ability of auto-snapping for the [IGalleroCameraView] will be disabled afterwards.
         *
         * @param cameraView the [IGalleroCameraView]
         * @param frameHandler the [BarcodeScannerFrameHandler]
         */
        @JvmStatic
        fun attach(
            cameraView: IGalleroCameraView, frameHandler: BarcodeScannerFrameHandler
        ): BarcodeAutoSnappingController {
            return BarcodeAutoSnappingController(cameraView, frameHandler)
        }
    }
}
