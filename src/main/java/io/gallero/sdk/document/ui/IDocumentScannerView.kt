package io.gallero.sdk.document.ui

import android.view.View
import androidx.lifecycle.LifecycleOwner
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.ZoomRange
import io.gallero.sdk.document.DocumentScannerFrameHandler
import io.gallero.sdk.documentscanner.DocumentScanner
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

/**
 * The legacy document scanner view: a camera preview with the detected page's polygon and a finder,
 * configured and driven through its four controllers once [initCamera] and [initScanningBehavior] ran.
 */
interface IDocumentScannerView {
    val cameraConfiguration: IDocumentScannerViewCameraConfiguration
    val polygonConfiguration: IDocumentScannerPolygonViewController
    val finderViewController: IDocumentFinderViewController
    val viewController: IDocumentScannerViewController

    /** Sets the camera up: preview mode, open callback, picture forwarding, the finder's default ratio. */
    fun initCamera()

    /** Attaches [documentScanner] to the camera's frames and auto-snapping; both start disabled. */
    fun initScanningBehavior(
        documentScanner: DocumentScanner,
        documentScannerResultHandler: DocumentScannerFrameHandler.ResultHandler?,
        callback: IDocumentScannerViewCallback?,
    )
}

/** What the legacy document scanner view tells its host. */
interface IDocumentScannerViewCallback {
    fun onCameraOpen()
    fun onPictureTaken(image: ImageRef, captureInfo: CaptureInfo)
}

/** The camera settings of the legacy document scanner view. */
interface IDocumentScannerViewCameraConfiguration {
    val delayAfterFocusCompleteMs: Long
    fun lockMinFocusDistance(lock: Boolean)
    fun setAnalyzerFpsLimit(fps: Float)
    fun setAutoFocusOnTouch(enabled: Boolean)
    fun setCameraModule(cameraModule: CameraModule)
    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)
    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode)
    fun setDelayAfterFocusCompleteMs(value: Long)
    fun setForceMaxSnappingQuality(enabled: Boolean)
    fun setForceMaxSnappingSize(enabled: Boolean)
    fun setPhysicalZoomRange(zoomRange: ZoomRange)
    fun setPhysicalZoomRatio(zoomRatio: Float)
    fun setShutterSound(enabled: Boolean)
}

/** The look of the detected page's polygon. */
interface IDocumentScannerPolygonViewController {
    fun setPolygonAutoSnapProgressEnabled(enabled: Boolean)
    fun setPolygonAutoSnappingProgressStrokeColor(color: Int)
    fun setPolygonAutoSnappingProgressStrokeWidth(width: Int)
    fun setPolygonCornerRadius(radius: Int)
    fun setPolygonDrawShadows(enabled: Boolean)
    fun setPolygonFillColor(color: Int)
    fun setPolygonFillColorOK(color: Int)
    fun setPolygonStrokeColor(color: Int)
    fun setPolygonStrokeColorOK(color: Int)
    fun setPolygonStrokeWidth(width: Int)
    fun setPolygonViewVisible(isVisible: Boolean)
}

/** The finder over the preview: its placement, look, placeholders and auto-snap progress. */
interface IDocumentFinderViewController {
    fun addBottomPlaceholder(view: View)
    fun addFinderPlaceholder(view: View)
    fun addTopPlaceholder(view: View)
    fun setAutoSnapProgressEnabled(enabled: Boolean)
    fun setAutoSnappingProgressStrokeColor(color: Int)
    fun setAutoSnappingProgressStrokeWidth(width: Int)
    fun setFinderEnabled(enabled: Boolean)
    fun setFinderInset(left: Int?, top: Int?, right: Int?, bottom: Int?)
    fun setFinderMinPadding(padding: Int)
    fun setOverlayColor(overlayColor: Int)
    fun setRequiredAspectRatios(requiredAspectRatios: List<AspectRatio>)
    fun setSafeAreaInset(left: Int?, top: Int?, right: Int?, bottom: Int?)
    fun setStrokeColor(strokeColor: Int)
    fun setStrokeWidth(strokeWidth: Int)
}

/** The camera, frame processing and auto-snapping of the legacy document scanner view. */
interface IDocumentScannerViewController {
    fun closeCamera()
    fun continuousFocus()
    fun getAutoSnappingEnabled(): Boolean
    fun isFrameProcessingEnabled(): Boolean
    fun onPause()
    fun onResume()
    fun restartPreview()
    fun setAcceptedAngleScore(acceptedAngleScore: Double)
    fun setAcceptedAspectRatioScore(acceptedAspectRatioScore: Double)
    fun setAcceptedBrightnessThreshold(acceptedBrightnessThreshold: Double)
    fun setAcceptedSizeScore(acceptedSizeScore: Double)
    fun setAutoSnappingEnabled(value: Boolean)
    fun setAutoSnappingSensitivity(sensitivity: Float)
    fun setFrameProcessingEnabled(value: Boolean)
    fun setIgnoreOrientationMismatch(ignoreOrientationMistmatch: Boolean)
    fun setLifecycleOwner(lifecycleOwner: LifecycleOwner)
    fun setRequiredAspectRatios(requiredAspectRatios: List<AspectRatio>?)
    fun startPreview()
    fun stopPreview()
    fun takePicture(acquireFocus: Boolean)
    fun useFlash(flash: Boolean)
}
