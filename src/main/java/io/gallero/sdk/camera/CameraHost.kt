/*
 * Configures the camera for a qnuj-based camera view and delivers captured pictures to registered
 * listeners. Setters store choices such as facing, preview fill, sizes, shutter callback, finder
 * polygon and auto-capture flag. The overridden qnuj callbacks read these values later, so a
 * change takes effect only when the base class next asks. saveImage hands each captured byte
 * buffer to every BasePictureCallback along with the current finder polygon and auto-capture flag.
 * The callback set is the only state guarded by a lock.
 */
package io.gallero.sdk.camera

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.PointF
import android.hardware.Camera
import com.commonsware.cwac.camera.qnuj
import io.gallero.sdk.exceptions.camera.CameraParametersException
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk.util.snap.Utils

internal class CameraHost(context: Context) : qnuj(context) {

    /**
     * mutableSetOf keeps insertion order, so callbacks are notified in registration order, and
     * adding the same callback twice has no effect; guarded by its own monitor.
     */
    private val pictureCallbacks = mutableSetOf<BasePictureCallback>()

    private val logger: Logger = LoggerProvider.getLogger()

    private var isAutoFocusSoundEnabled: Boolean = true

    /**
     * A null size means the size is derived from the camera parameters instead.
     */
    private var defaultPreviewSize: Camera.Size? = null
    private var defaultPictureSize: Camera.Size? = null
    private var isCapturedAutomatically: Boolean = false
    /**
     * Passed unchanged to every picture callback with the next captured image.
     */
    private var currentFinderRectF: List<PointF> = emptyList()
    private var shutterCallback: Camera.ShutterCallback = Camera.ShutterCallback { }

    var cameraModule: CameraModule = CameraModule.BACK

    var previewMode: CameraPreviewMode = CameraPreviewMode.FILL_IN

    fun setAutoFocusSound(autoFocusSoundEnabled: Boolean) {
        isAutoFocusSoundEnabled = autoFocusSoundEnabled
    }

    // Intentionally does nothing.
    fun setShutterSound(shutterSoundEnabled: Boolean) {
    }

    fun setDefaultPreviewSize(defaultPreviewSize: Camera.Size?) {
        this.defaultPreviewSize = defaultPreviewSize
    }

    fun setDefaultPictureSize(defaultPictureSize: Camera.Size?) {
        this.defaultPictureSize = defaultPictureSize
    }

    fun setIsCapturedAutomatically(isCapturedAutomatically: Boolean) {
        this.isCapturedAutomatically = isCapturedAutomatically
    }

    fun setCurrentFinderRectF(currentFinderRectF: List<PointF>) {
        this.currentFinderRectF = currentFinderRectF
    }

    fun setShutterCallback(shutterCallback: Camera.ShutterCallback) {
        this.shutterCallback = shutterCallback
    }

    public override fun getShutterCallback(): Camera.ShutterCallback {
        return shutterCallback
    }

    public override fun getRecordingHint(): com.commonsware.cwac.camera.CameraHost.RecordingHint {
        return com.commonsware.cwac.camera.CameraHost.RecordingHint.STILL_ONLY
    }

    override fun useFrontFacingCamera(): Boolean {
        return when (cameraModule) {
            CameraModule.FRONT -> true
            CameraModule.BACK -> false
        }
    }

    override fun useFullBleedPreview(): Boolean {
        return when (previewMode) {
            CameraPreviewMode.FIT_IN -> false
            CameraPreviewMode.FILL_IN -> true
        }
    }

    fun addPictureCallback(pictureCallback: BasePictureCallback) {
        logger.logMethod()
        synchronized(pictureCallbacks) {
            pictureCallbacks.add(pictureCallback)
        }
    }

    fun removePictureCallback(pictureCallback: BasePictureCallback) {
        logger.logMethod()
        synchronized(pictureCallbacks) {
            pictureCallbacks.remove(pictureCallback)
        }
    }

    // Callback part

    @Throws(CameraParametersException::class)
    public override fun getPreviewSize(displayOrientation: Int, width: Int, height: Int, parameters: Camera.Parameters): Camera.Size {
        logger.logMethod()
        val defaultPreviewSize = this.defaultPreviewSize
        // Without a default, the preview size follows the aspect ratio of the largest picture
        // size. For example, 4000x3000 gives 1.333…, which is passed to
        // Utils.getLargestSizeWithAspectRatioMatch along with the supported preview sizes.
        if (defaultPreviewSize == null) {
            logger.logMethod()

            val pictureSize = Utils.getLargestPictureSize(parameters)

            val previewSizes = parameters.supportedPreviewSizes
            // A null or empty list means the parameters are unusable, so the method throws rather
            // than returning a size.
            if (previewSizes == null || previewSizes.isEmpty()) {
                throw CameraParametersException("Could not get a list of camera preview sizes. Camera parameters are invalid.")
            }

            return Utils.getLargestSizeWithAspectRatioMatch(previewSizes, pictureSize.width.toDouble() / pictureSize.height.toDouble())
        }
        return defaultPreviewSize
    }

    public override fun adjustPreviewParameters(parameters: Camera.Parameters): Camera.Parameters {
        logger.logMethod()
        // Every preview frame is requested in NV21.
        parameters.previewFormat = ImageFormat.NV21

        return parameters
    }

    @Throws(CameraParametersException::class)
    public override fun getPictureSize(xact: com.commonsware.cwac.camera.qnnd?, parameters: Camera.Parameters): Camera.Size {
        logger.logMethod()
        // A preset picture size takes priority over the largest size found in the parameters.
        return defaultPictureSize ?: Utils.getLargestPictureSize(parameters)
    }

    public override fun saveImage(xact: com.commonsware.cwac.camera.qnnd, image: ByteArray, imageOrientation: Int) {
        logger.logMethod()
        // The lock is held while callbacks run, so a callback that adds or removes callbacks from
        // another thread blocks until delivery ends. Each callback gets its own ImageRef built
        // from the same encoded bytes.
        synchronized(pictureCallbacks) {
            for (pictureCallback in pictureCallbacks) {
                pictureCallback.onPictureTakenInternal(ImageRef.fromEncodedBuffer(image), imageOrientation, currentFinderRectF, isCapturedAutomatically)
            }
        }
    }

    public override fun onAutoFocus(success: Boolean, camera: Camera) {
        // With the sound disabled, the whole base auto-focus handling is skipped, not only the
        // sound.
        if (isAutoFocusSoundEnabled) {
            super.onAutoFocus(success, camera)
        }
    }
}
