/*
 * Puts a FrameLayout in front of a camera view, so callers use one IGalleroCameraView while the
 * real implementation is assigned later through galleroCameraView. Most interface calls first run
 * checkCameraView and then pass the same arguments on to that view. getAttachedFrameHandler and
 * delayAfterFocusCompleteMs skip the check and fall back to null or 0. onResume, onPause and
 * onCloseCamera drive customCameraLifecycleOwner through startCamera, stopCamera and
 * destroyCamera. Detaching from the window runs onCloseCamera before the FrameLayout's own detach
 * handling. A view must therefore be assigned before any checked call, including the detach that
 * happens when the wrapper leaves the window.
 */
package io.gallero.sdk.ui.camera

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import io.gallero.sdk.camera.BasePictureCallback
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraOpenCallback
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.CameraStateCallback
import io.gallero.sdk.camera.CameraTakePictureCallback
import io.gallero.sdk.camera.CaptureCallback
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.ZoomRange

/**
 * Abstract FrameLayout that forwards every IGalleroCameraView call to galleroCameraView. The view
 * must be set before most calls, because checkCameraView throws otherwise.
 */
abstract class GalleroCameraWrapper constructor(
        context: Context,
        val attrs: AttributeSet
) : FrameLayout(context, attrs), IGalleroCameraView {

    /**
     * Target of every forwarded call; it stays null until something assigns it, and while it is
     * null the checked methods throw instead of doing nothing.
     */
    var galleroCameraView: IGalleroCameraView? = null

    var externalLifecycleOwner: LifecycleOwner? = null

    /**
     * Created together with the wrapper; the lifecycle methods reach it through ?., so they leave
     * it alone if it is set to null, but they still require galleroCameraView.
     */
    var customCameraLifecycleOwner: CustomCameraLifecycleOwner? = CustomCameraLifecycleOwner()

    /**
     * Requires galleroCameraView even though only the lifecycle owner is told to destroy the
     * camera; the view itself is not called here.
     */
    fun onCloseCamera() {
        checkCameraView()
        customCameraLifecycleOwner?.destroyCamera()
    }


    /**
     * Detaching from the window always destroys the camera. If galleroCameraView is still null at
     * that point, this throws IllegalStateException.
     */
    override fun onDetachedFromWindow() {
        // Closing comes before the FrameLayout's own detach handling, and an exception here means
        // super is never reached.
        onCloseCamera()
        super.onDetachedFromWindow()
    }


    /**
     * Stops but does not destroy the camera through the lifecycle owner; onResume starts it again.
     */
    fun onPause() {
        checkCameraView()
        customCameraLifecycleOwner?.stopCamera()
    }

    /**
     * Pairs with onPause and, like every checked call, throws if no view is set.
     */
    fun onResume() {
        checkCameraView()
        customCameraLifecycleOwner?.startCamera()
    }


    /**
     * Throws IllegalStateException when galleroCameraView is null. Because of this, the ?. calls
     * that follow a check only run when a view is set.
     */
    fun checkCameraView() {
        // Checks only for null; it does not check whether the view is attached or whether its
        // camera is open.
        galleroCameraView ?: throw IllegalStateException("CameraView is not set")
    }


    /**
     * This and the other add and remove calls pass the object on unchanged, so how duplicates or
     * unknown objects are handled depends on the assigned view.
     */
    override fun addCameraStateCallback(cameraStateCallback: CameraStateCallback) {
        checkCameraView()
        galleroCameraView?.addCameraStateCallback(cameraStateCallback)
    }

    override fun addFrameHandler(frameHandler: FrameHandler) {
        checkCameraView()
        galleroCameraView?.addFrameHandler(frameHandler)
    }

    override fun addPictureCallback(pictureCallback: BasePictureCallback) {
        checkCameraView()
        galleroCameraView?.addPictureCallback(pictureCallback)
    }

    override fun addTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback) {
        checkCameraView()
        galleroCameraView?.addTakePictureCallback(cameraTakePictureCallback)
    }

    override fun autoFocus() {
        checkCameraView()
        galleroCameraView?.autoFocus()
    }

    override fun continuousFocus() {
        checkCameraView()
        galleroCameraView?.continuousFocus()
    }

    /**
     * Unlike its neighbours, this call has no check: it returns null both when no view is set and
     * when the view has no handler of that class.
     */
    override fun <T : FrameHandler> getAttachedFrameHandler(clazz: Class<T>): T? {
        return galleroCameraView?.getAttachedFrameHandler(clazz)
    }

    /**
     * This call is not checked either, so it reports 0 when no view is set.
     * The setter is not checked, so with no view set the value is not stored anywhere.
     */
    override var delayAfterFocusCompleteMs: Long
        get() = galleroCameraView?.delayAfterFocusCompleteMs ?: 0
        set(value) {
            galleroCameraView?.delayAfterFocusCompleteMs = value
        }

    /**
     * The false fallback cannot be reached after the check passes; it only satisfies the type of
     * the nullable call.
     */
    override fun isFlashEnabled(): Boolean {
        checkCameraView()
        return galleroCameraView?.isFlashEnabled() ?: false
    }

    override fun lockMinFocusDistance(lock: Boolean) {
        checkCameraView()
        galleroCameraView?.lockMinFocusDistance(lock)
    }

    override fun lockToLandscape(lockPicture: Boolean) {
        checkCameraView()
        galleroCameraView?.lockToLandscape(lockPicture)
    }

    override fun lockToPortrait(lockPicture: Boolean) {
        checkCameraView()
        galleroCameraView?.lockToPortrait(lockPicture)
    }

    override fun removeCameraStateCallback(cameraStateCallback: CameraStateCallback) {
        checkCameraView()
        galleroCameraView?.removeCameraStateCallback(cameraStateCallback)
    }

    override fun removeFrameHandler(frameHandler: FrameHandler) {
        checkCameraView()
        galleroCameraView?.removeFrameHandler(frameHandler)
    }

    override fun removePictureCallback(pictureCallback: BasePictureCallback) {
        checkCameraView()
        galleroCameraView?.removePictureCallback(pictureCallback)
    }

    override fun removeTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback) {
        checkCameraView()
        galleroCameraView?.removeTakePictureCallback(cameraTakePictureCallback)
    }

    override fun restartPreview() {
        checkCameraView()
        galleroCameraView?.restartPreview()
    }

    override fun setAnalyzerFpsLimit(fps: Float) {
        checkCameraView()
        galleroCameraView?.setAnalyzerFpsLimit(fps)
    }

    override fun setAutoFocusOnTouch(autoFocusOnTouch: Boolean) {
        checkCameraView()
        galleroCameraView?.setAutoFocusOnTouch(autoFocusOnTouch)
    }

    override fun setCameraModule(cameraModule: CameraModule) {
        checkCameraView()
        galleroCameraView?.setCameraModule(cameraModule)
    }

    override fun setCameraOpenCallback(cameraOpenCallback: CameraOpenCallback) {
        checkCameraView()
        galleroCameraView?.setCameraOpenCallback(cameraOpenCallback)
    }

    /**
     * A null argument is passed through, which lets the caller clear the capture callback on the
     * assigned view.
     */
    override fun setCaptureCallback(captureCallback: CaptureCallback?) {
        checkCameraView()
        galleroCameraView?.setCaptureCallback(captureCallback)
    }

    override fun setForceMaxSnappingQuality(enabled: Boolean) {
        checkCameraView()
        galleroCameraView?.setForceMaxSnappingQuality(enabled)
    }

    override fun setForceMaxSnappingSize(enabled: Boolean) {
        checkCameraView()
        galleroCameraView?.setForceMaxSnappingSize(enabled)
    }

    override fun setPhysicalZoom(zoomRatio: Float) {
        checkCameraView()
        galleroCameraView?.setPhysicalZoom(zoomRatio)
    }

    override fun setPhysicalZoomRange(zoomRange: ZoomRange): Unit {
        checkCameraView()
        galleroCameraView?.setPhysicalZoomRange(zoomRange)
    }

    override fun setPreviewMode(mode: CameraPreviewMode) {
        checkCameraView()
        galleroCameraView?.setPreviewMode(mode)
    }

    override fun setShutterSound(enabled: Boolean) {
        checkCameraView()
        galleroCameraView?.setShutterSound(enabled)
    }

    override fun setSnappingAutoAdjustment(enabled: Boolean) {
        checkCameraView()
        galleroCameraView?.setSnappingAutoAdjustment(enabled)
    }

    override fun startPreview() {
        checkCameraView()
        galleroCameraView?.startPreview()
    }

    override fun stopPreview() {
        checkCameraView()
        galleroCameraView?.stopPreview()
    }

    /**
     * There are two overloads: this one passes only acquireFocus on, and the next one also passes
     * isCapturedAutomatically.
     */
    override fun takePicture(acquireFocus: Boolean) {
        checkCameraView()
        galleroCameraView?.takePicture(acquireFocus)
    }

    override fun takePicture(acquireFocus: Boolean, isCapturedAutomatically: Boolean) {
        checkCameraView()
        galleroCameraView?.takePicture(acquireFocus, isCapturedAutomatically)
    }

    override fun unlockOrientation() {
        checkCameraView()
        galleroCameraView?.unlockOrientation()
    }

    override fun useFlash(useFlash: Boolean) {
        checkCameraView()
        galleroCameraView?.useFlash(useFlash)
    }

    override fun usePinchToZoom(usePinchToZoom: Boolean) {
        checkCameraView()
        galleroCameraView?.usePinchToZoom(usePinchToZoom)
    }


}
