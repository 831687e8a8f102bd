package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui.camera.CameraLiveScannerResolution
import io.gallero.sdk.ui_v2.common.CameraModule
import io.gallero.sdk.ui_v2.common.CameraPreviewMode
import io.gallero.sdk.ui_v2.common.camera.CapturePhotoQualityPrioritization
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Live Document Scanner Camera configuration.
 */
@Parcelize
data class DocumentScannerCameraConfiguration(
    /**
     * Allows to configure camera module for the Document Camera.\
     * \
     * Default: [CameraModule.BACK]
     */
    var cameraModule: CameraModule = CameraModule.BACK,

    /**
     * Default zoom factor of the camera. Set as an initial zoom value.\
     * \
     * Default: 1.0
     */
    var defaultZoomFactor: Double = 1.0,

    /**
     * Enable crop & rotate for manually snapped images.
     *
     * Default: true
     */
    var autoCropOnManualSnap: Boolean = true,

    /**
     * Enables flash.
     *
     * Default: false
     */
    var flashEnabled: Boolean = false,

    /**
     * Enables/disables min focus distance lock.
     *
     * Default: false
     */
    var minFocusDistanceLock: Boolean = false,

    /**
     * Enables the ability to trigger a camera focus on the area of an image where user taps.
     *
     * Default: false
     */
    var touchToFocusEnabled: Boolean = false,

    /**
     * Enables pinch to zoom gesture for toggling the zoom of the camera.
     *
     * Default: true
     */
    var pinchToZoomEnabled: Boolean = true,

    /**
     * Defines how the camera preview should be displayed.\
     * For more details see [CameraPreviewMode]
     *
     * Default: [CameraPreviewMode.FILL_IN]
     */
    var cameraPreviewMode: CameraPreviewMode = CameraPreviewMode.FILL_IN,

    /**
     * Sets the quality prioritization of captured pictures.
     *
     * Default: [CapturePhotoQualityPrioritization.BALANCED]
     */
    var captureQualityPrioritization: CapturePhotoQualityPrioritization = CapturePhotoQualityPrioritization.BALANCED,

    /**
     * Auto-shutter sensitivity.
     *
     * Default: 0.66
     */
    var autoSnappingSensitivity: Double = 0.66,

    /**
     * Delay in ms to take the auto snap.\
     *
     * Default: 200
     */
    var autoSnappingDelay: Int = 200,

    /**
     * If enabled, the document will be snapped automatically.\
     * If disabled, the document can be snapped only manually.
     *
     * Default: true
     */
    var autoSnappingEnabled: Boolean = true,

    /**
     * Allows to enable or disable the ability to trigger a capture with the hardware buttons.
     *
     * Default: true
     */
    var captureWithHardwareButtonsEnabled: Boolean = true,

    /**
     * Allows to configure the max processing frame rate (FPS) for Live Detection on Document Camera Screen.\
     *
     * Default: 20
     */
    var fpsLimit: Int = 20,

    /**
     * Sets the resolution of processing images at runtime.
     *
     * Default: [CameraLiveScannerResolution.FULL_HD]
     */
    var cameraLiveScannerResolution: CameraLiveScannerResolution = CameraLiveScannerResolution.FULL_HD,
) : Parcelable {

    /**
     * Gives the same values as calling the primary constructor with no arguments. Each call
     * returns a new instance, so changing one result does not affect another.
     */
    companion object {

        /**
         * @return a new instance of a default [DocumentScannerCameraConfiguration].
         */
        @JvmStatic
        fun default(): DocumentScannerCameraConfiguration = DocumentScannerCameraConfiguration()
    }

    /**
     * Builds a configuration from a parsed map, using the same key names that toJson writes. A
     * missing key falls back to the same default as the primary constructor, so an empty map gives
     * the same result as default(). These fallback values must be kept in step with the parameter
     * defaults above. A key that is present with a value of the wrong type fails the cast and
     * throws instead of falling back. Numeric fields accept any Number: an Int 1 becomes 1.0 for
     * defaultZoomFactor, while 200.7 for autoSnappingDelay is cut to 200 by toInt().
     */
    internal constructor(source: Map<String, Any>) : this(
        cameraModule = if (source.containsKey("cameraModule")) CameraModule.fromJson(source["cameraModule"] as String) else CameraModule.BACK,
        defaultZoomFactor = if (source.containsKey("defaultZoomFactor")) (source["defaultZoomFactor"] as Number).toDouble() else 1.0,
        autoCropOnManualSnap = if (source.containsKey("autoCropOnManualSnap")) source["autoCropOnManualSnap"] as Boolean else true,
        flashEnabled = if (source.containsKey("flashEnabled")) source["flashEnabled"] as Boolean else false,
        minFocusDistanceLock = if (source.containsKey("minFocusDistanceLock")) source["minFocusDistanceLock"] as Boolean else false,
        touchToFocusEnabled = if (source.containsKey("touchToFocusEnabled")) source["touchToFocusEnabled"] as Boolean else false,
        pinchToZoomEnabled = if (source.containsKey("pinchToZoomEnabled")) source["pinchToZoomEnabled"] as Boolean else true,
        cameraPreviewMode = if (source.containsKey("cameraPreviewMode")) CameraPreviewMode.fromJson(source["cameraPreviewMode"] as String) else CameraPreviewMode.FILL_IN,
        captureQualityPrioritization = if (source.containsKey("captureQualityPrioritization")) CapturePhotoQualityPrioritization.fromJson(source["captureQualityPrioritization"] as String) else CapturePhotoQualityPrioritization.BALANCED,
        autoSnappingSensitivity = if (source.containsKey("autoSnappingSensitivity")) (source["autoSnappingSensitivity"] as Number).toDouble() else 0.66,
        autoSnappingDelay = if (source.containsKey("autoSnappingDelay")) (source["autoSnappingDelay"] as Number).toInt() else 200,
        autoSnappingEnabled = if (source.containsKey("autoSnappingEnabled")) source["autoSnappingEnabled"] as Boolean else true,
        captureWithHardwareButtonsEnabled = if (source.containsKey("captureWithHardwareButtonsEnabled")) source["captureWithHardwareButtonsEnabled"] as Boolean else true,
        fpsLimit = if (source.containsKey("fpsLimit")) (source["fpsLimit"] as Number).toInt() else 20,
        cameraLiveScannerResolution = if (source.containsKey("cameraLiveScannerResolution")) CameraLiveScannerResolution.fromJson(source["cameraLiveScannerResolution"] as String) else CameraLiveScannerResolution.FULL_HD,
    )

    /**
     * Converts the JSON object to a map and hands it to the map constructor, so the same defaults
     * and the same cast rules apply to JSON input.
     */
    internal constructor(json: JSONObject) : this(json.toMap() as Map<String, Any>)

    /**
     * Creates copy of the [DocumentScannerCameraConfiguration]
     */
    fun clone(): DocumentScannerCameraConfiguration = copy()

    /**
     * Writes every field on every call, so passing the result back through the JSONObject
     * constructor gives an instance equal to this one. Enum fields are written with their own
     * toJson(), which is the string form the map constructor reads back with fromJson.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("cameraModule", cameraModule.toJson())
        put("defaultZoomFactor", defaultZoomFactor)
        put("autoCropOnManualSnap", autoCropOnManualSnap)
        put("flashEnabled", flashEnabled)
        put("minFocusDistanceLock", minFocusDistanceLock)
        put("touchToFocusEnabled", touchToFocusEnabled)
        put("pinchToZoomEnabled", pinchToZoomEnabled)
        put("cameraPreviewMode", cameraPreviewMode.toJson())
        put("captureQualityPrioritization", captureQualityPrioritization.toJson())
        put("autoSnappingSensitivity", autoSnappingSensitivity)
        put("autoSnappingDelay", autoSnappingDelay)
        put("autoSnappingEnabled", autoSnappingEnabled)
        put("captureWithHardwareButtonsEnabled", captureWithHardwareButtonsEnabled)
        put("fpsLimit", fpsLimit)
        put("cameraLiveScannerResolution", cameraLiveScannerResolution.toJson())
    }
}
