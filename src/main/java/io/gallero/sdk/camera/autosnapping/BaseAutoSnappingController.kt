package io.gallero.sdk.camera.autosnapping

import android.os.Handler
import android.os.Looper
import android.view.View
import io.gallero.sdk.camera.CameraStateCallback
import io.gallero.sdk.camera.CameraTakePictureCallback
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.PictureCallback
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui.camera.IGalleroCameraView
import java.util.concurrent.atomic.AtomicBoolean

/**
 * This class implements auto-snapping controller framework
 */
abstract class BaseAutoSnappingController<T : Any>(val cameraView: IGalleroCameraView) : IAutoSnappingController<T> {

    private companion object {
        /**
         * Default value for forcing autofocus.
         */
        const val FORCE_AUTOFOCUS_BEFORE_SNAP_DEFAULT = false

        /**
         * Runs on the main thread. If the controller was disabled after the post, only the pending
         * flag is cleared. When the callback returns true it captures itself, and snapPending
         * stays set until a picture or cancel callback resets it.
         */
        private fun performSnap(controller: BaseAutoSnappingController<*>) {
            if (!controller.isEnabled) {
                controller.snapPending.set(false)
                return
            }
            if (!controller.autoSnappingCallback.onAutoSnapping()) {
                controller.cameraView.takePicture(controller.forceAutofocusBeforeSnap, true)
            }

        }

        /**
         * Only acts while resumed with a snap pending. It refocuses, drops the queued snap
         * runnable and allows a new snap.
         */
        private fun handleDeviceMoved(controller: BaseAutoSnappingController<*>) {
            if (controller.isResumed.get() && controller.snapPending.get()) {
                controller.cameraView.continuousFocus()
                // reset
                controller.mainHandler.removeCallbacksAndMessages(null)
                controller.snapPending.set(false)
            }
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The flag, set by default to
     * [BaseAutoSnappingController#FORCE_AUTOFOCUS_BEFORE_SNAP_DEFAULT]
     * If set to true, we force autofocus before taking a picture.
     */
    var forceAutofocusBeforeSnap = FORCE_AUTOFOCUS_BEFORE_SNAP_DEFAULT

    private val snapPending = AtomicBoolean(false)
    /**
     * Device movement reported by the shake predicate cancels a pending snap.
     */
    private val shakePredicate: ShakeAutoSnappingPredicate =
        ShakeAutoSnappingPredicate((cameraView as View).context).apply {
            moveCallback = {
                handleDeviceMoved(this@BaseAutoSnappingController)
            }
        }
    private val captureIntervalPredicate = CaptureIntervalAutoSnappingPredicate()
    private val autoSnappingPredicates = listOf(
        shakePredicate,
        captureIntervalPredicate
    )

    /**
     * Implements resetting the auto-snapping predicates
     */
    open fun resetPredicates() {
        captureIntervalPredicate.reset()
    }

    /**
     * Implements running all predicates for the given auto-snapping result.
     *
     * @param param - the auto-snapping result for that predicates should be run.
     * @return boolean indicates if all predicates passed
     */
    open fun runPredicates(param: T): Boolean {
        // The shake check must pass first. Otherwise the capture interval restarts, so only steady
        // time counts toward a snap.
        return if (shakePredicate.checkState()) captureIntervalPredicate.checkState() else {
            captureIntervalPredicate.reset()
            false
        }
    }

    private var autoSnappingCallback: IAutoSnappingController.Callback = IAutoSnappingController.Callback.NULL

    /**
     * Sets an auto-snapping callback
     * @param callback
     */
    fun setAutoSnappingCallback(callback: IAutoSnappingController.Callback?) {
        // Null is replaced by the no-op callback, so the field is never null.
        autoSnappingCallback = callback ?: IAutoSnappingController.Callback.NULL
    }

    /**
     * Sets the auto-snapping sensitivity
     * @param sensitivity value (from 0.0f to 1.0f)
     */
    fun setSensitivity(sensitivity: Float) {
        captureIntervalPredicate.setSensitivity(sensitivity)
    }

    /**
     * Sets the shake detection enabled.
     * @param enabled - enable shake detection
     */
    fun setShakeDetectionEnabled(enabled: Boolean) {
        shakePredicate.isEnabled = enabled
    }

    var isEnabled = true
    set(value) {
        // Cleanup runs only on a true -> false change, not when setting false again.
        if (field && !value) {
            snapPending.set(false)
            mainHandler.removeCallbacksAndMessages(null)
            resetPredicates()
        }
        field = value
    }

    private val snapRunnable = Runnable { performSnap(this@BaseAutoSnappingController) }
    val isResumed = AtomicBoolean(false)


    open var stateListener: IAutoSnappingController.AutoSnappingStateListener = IAutoSnappingController.AutoSnappingStateListener.NULL
    set(value) {
        // Forwarded so the interval predicate reports countdown and cancel to the same listener.
        captureIntervalPredicate.stateListener = value
        field = value
    }

    private val cameraStateCallback = object : CameraStateCallback {
        override fun onPause() {
            isResumed.set(false)
            mainHandler.removeCallbacksAndMessages(null)
            snapPending.set(false)
            shakePredicate.onPause()
        }

        override fun onResume() {
            isResumed.set(true)
            shakePredicate.onResume()
        }
    }

    /**
     * Reacts on changes in the auto-snapping results
     */
    override fun trySnap(parameter: T) {
        if (!isEnabled) return
        // snapPending keeps at most one snap runnable posted until a picture, cancel, move or
        // disable resets it.
        if (!snapPending.get() && runPredicates(parameter)) {
            snapPending.set(true)
            mainHandler.post(snapRunnable)
        }
    }

    private val cameraTakePictureCallback = object : CameraTakePictureCallback {
        override fun onTakePictureRequested() { }
        override fun onTakePictureCancelled() {
            // reset and cleanup
            mainHandler.removeCallbacksAndMessages(null)
            snapPending.set(false)
            resetPredicates()
        }
    }
    private val pictureCallback = object : PictureCallback {
        override fun onPictureTaken(image: ImageRef, captureInfo: CaptureInfo) {
            mainHandler.removeCallbacksAndMessages(null)
            snapPending.set(false)
            resetPredicates()
        }
    }

    /**
     * Registered for the controller's lifetime; cleanup removes the same three callbacks.
     */
    init {
        cameraView.addPictureCallback(pictureCallback)
        cameraView.addCameraStateCallback(cameraStateCallback)
        cameraView.addTakePictureCallback(cameraTakePictureCallback)
    }

    /**
     * Detaches the controller from all callbacks and listeners.
     */
    abstract fun detach()

    /**
     * Removes all callbacks registered on the camera view.
     */
    fun cleanup() {
        cameraView.removePictureCallback(pictureCallback)
        cameraView.removeCameraStateCallback(cameraStateCallback)
        cameraView.removeTakePictureCallback(cameraTakePictureCallback)
    }
}
