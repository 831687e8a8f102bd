/*
 * Hosts the document-scanning camera screen as one FrameLayout that inflates a camera view, a
 * polygon view and a finder overlay. Four controller objects pass settings and commands to those
 * child views, and viewController also edits the scanner's detection parameters. The host calls
 * initCamera to set up preview, camera-open and picture callbacks. It calls initScanningBehavior
 * to attach frame analysis and auto-snapping to the camera view, with both starting disabled.
 * Captured pictures and camera-open events reach the host through the IDocumentScannerViewCallback
 * passed to initScanningBehavior.
 */
package io.gallero.sdk.document.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner

import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.CaptureCallback
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.PictureCallback
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk.camera.ZoomRange
import io.gallero.sdk.docscanning.databinding.GalleroSdkDocumentScannerViewBinding
import io.gallero.sdk.document.DocumentAutoSnappingController
import io.gallero.sdk.document.DocumentScannerFrameHandler
import io.gallero.sdk.documentscanner.DocumentScanner
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

/**
 * The view is usable for layout as soon as it is built, but viewController calls that touch the
 * scanner, frame handler or auto-snapping controller need initScanningBehavior first.
 */
class DocumentScannerView(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), IDocumentScannerView {

    companion object {
        /**
         * Used only when the camera type is not CameraX: doOnCameraOpen is then posted on the
         * camera view with this 300 ms delay rather than run at once.
         */
        private const val CAMERA_OPENED_DELAY_MILLIS = 300L
        /**
         * Width 21.0 to height 29.7, which is about 0.707, a portrait sheet; initCamera gives it
         * to the finder overlay as the only required ratio.
         */
        private val A4_ASPECT_RATIO = AspectRatio(21.0, 29.7)
    }

    /**
     * Stays null until initScanningBehavior assigns it, so the ?. calls drop camera-open and
     * picture events that arrive before then.
     */
    private var documentScannerViewInterface: IDocumentScannerViewCallback? = null
    /**
     * Inflated with attachToParent true, so the camera, polygon and finder child views already
     * belong to this layout when the constructor finishes.
     */
    private var binding: GalleroSdkDocumentScannerViewBinding = GalleroSdkDocumentScannerViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * The three lateinit fields below are set only in initScanningBehavior; reading them earlier,
     * for example through getAutoSnappingEnabled or any setAccepted call, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var documentScanner: DocumentScanner
    private lateinit var documentScannerFrameHandler: DocumentScannerFrameHandler
    private lateinit var autoSnappingController: DocumentAutoSnappingController

    /**
     * Runs once the camera reports it is open, either directly or after the delay chosen in
     * initCamera. It notifies the host first, then stops the preview right after each capture so
     * the shown frame stays still. It switches to continuous focus last.
     */
    private fun doOnCameraOpen() {
        documentScannerViewInterface?.onCameraOpen()
        binding.galleroCameraView.setCaptureCallback(object: CaptureCallback {
            override fun onImageCaptured() {
                binding.galleroCameraView.stopPreview()
            }
        })
        binding.galleroCameraView.continuousFocus()
    }

    /**
     * Every member forwards to the camera view. Values set here can be overwritten by initCamera
     * if it runs later, as it does with the preview mode.
     */
    override val cameraConfiguration: IDocumentScannerViewCameraConfiguration =
        object : IDocumentScannerViewCameraConfiguration {
            override val delayAfterFocusCompleteMs: Long
                get() = binding.galleroCameraView.delayAfterFocusCompleteMs

            override fun lockMinFocusDistance(lock: Boolean) {
                binding.galleroCameraView.lockMinFocusDistance(lock)
            }

            override fun setAnalyzerFpsLimit(fps: Float) {
                binding.galleroCameraView.setAnalyzerFpsLimit(fps)
            }

            override fun setAutoFocusOnTouch(enabled: Boolean) {
                binding.galleroCameraView.setAutoFocusOnTouch(enabled)
            }

            override fun setCameraModule(cameraModule: CameraModule) {
                binding.galleroCameraView.setCameraModule(cameraModule)
            }

            override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
                // Each branch only locks to the chosen orientation by passing true; nothing in
                // this method clears an earlier lock.
                when (cameraOrientationMode) {
                    CameraOrientationMode.PORTRAIT -> binding.galleroCameraView.lockToPortrait(true)
                    CameraOrientationMode.LANDSCAPE -> binding.galleroCameraView.lockToLandscape(true)
                }
            }

            override fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
                binding.galleroCameraView.setPreviewMode(cameraPreviewMode)
            }

            override fun setDelayAfterFocusCompleteMs(value: Long) {
                binding.galleroCameraView.delayAfterFocusCompleteMs = value
            }

            override fun setForceMaxSnappingQuality(enabled: Boolean) {
                binding.galleroCameraView.setForceMaxSnappingQuality(enabled)
            }

            override fun setForceMaxSnappingSize(enabled: Boolean) {
                binding.galleroCameraView.setForceMaxSnappingSize(enabled)
            }

            override fun setPhysicalZoomRange(zoomRange: ZoomRange) {
                binding.galleroCameraView.setPhysicalZoomRange(zoomRange)
            }

            override fun setPhysicalZoomRatio(zoomRatio: Float) {
                binding.galleroCameraView.setPhysicalZoom(zoomRatio)
            }

            override fun setShutterSound(enabled: Boolean) {
                binding.galleroCameraView.setShutterSound(enabled)
            }
        }

    /**
     * Every setter passes its value straight to the polygon view, which draws the detected
     * document outline; visibility toggles the view itself.
     */
    override val polygonConfiguration: IDocumentScannerPolygonViewController =
        object : IDocumentScannerPolygonViewController {
            override fun setPolygonAutoSnapProgressEnabled(enabled: Boolean) {
                binding.polygonView.autoSnapProgressEnabled = enabled
            }

            override fun setPolygonAutoSnappingProgressStrokeColor(color: Int) {
                binding.polygonView.setAutoSnappingProgressStrokeColor(color)
            }

            override fun setPolygonAutoSnappingProgressStrokeWidth(width: Int) {
                binding.polygonView.setAutoSnappingProgressStrokeWidth(width)
            }

            override fun setPolygonCornerRadius(radius: Int) {
                binding.polygonView.setCornerRadius(radius)
            }

            override fun setPolygonDrawShadows(enabled: Boolean) {
                binding.polygonView.setDrawShadows(enabled)
            }

            override fun setPolygonFillColor(color: Int) {
                binding.polygonView.setFillColor(color)
            }

            override fun setPolygonFillColorOK(color: Int) {
                binding.polygonView.setFillColorOK(color)
            }

            override fun setPolygonStrokeColor(color: Int) {
                binding.polygonView.setStrokeColor(color)
            }

            override fun setPolygonStrokeColorOK(color: Int) {
                binding.polygonView.setStrokeColorOK(color)
            }

            override fun setPolygonStrokeWidth(width: Int) {
                binding.polygonView.setStrokeWidth(width)
            }

            override fun setPolygonViewVisible(isVisible: Boolean) {
                binding.polygonView.isVisible = isVisible
            }
        }

    /**
     * Forwards placeholder views and styling to the finder overlay. These settings affect only how
     * the finder is drawn, not what the scanner accepts.
     */
    override val finderViewController: IDocumentFinderViewController =
        object : IDocumentFinderViewController {
            override fun addBottomPlaceholder(view: View) {
                binding.finderOverlay.setBottomPlaceholder(view)
            }

            override fun addFinderPlaceholder(view: View) {
                binding.finderOverlay.setFinderPlaceholder(view)
            }

            override fun addTopPlaceholder(view: View) {
                binding.finderOverlay.setTopPlaceholder(view)
            }

            override fun setAutoSnapProgressEnabled(enabled: Boolean) {
                binding.finderOverlay.setAutoSnapProgressEnabled(enabled)
            }

            override fun setAutoSnappingProgressStrokeColor(color: Int) {
                binding.finderOverlay.setAutoSnappingProgressStrokeColor(color)
            }

            override fun setAutoSnappingProgressStrokeWidth(width: Int) {
                binding.finderOverlay.setAutoSnappingProgressStrokeWidth(width)
            }

            // Only shows or hides the overlay view; the scanner's own parameters are left
            // unchanged.
            override fun setFinderEnabled(enabled: Boolean) {
                binding.finderOverlay.isVisible = enabled
            }

            override fun setFinderInset(left: Int?, top: Int?, right: Int?, bottom: Int?) {
                binding.finderOverlay.setFinderInset(left, top, right, bottom)
            }

            override fun setFinderMinPadding(padding: Int) {
                binding.finderOverlay.setFinderMinPadding(padding)
            }

            override fun setOverlayColor(overlayColor: Int) {
                binding.finderOverlay.setOverlayColor(overlayColor)
            }

            // Changes only the overlay's drawn ratios. viewController.setRequiredAspectRatios
            // changes the scanner's detection parameters, and the two are kept separately.
            // initCamera resets this one to A4.
            override fun setRequiredAspectRatios(requiredAspectRatios: List<AspectRatio>) {
                binding.finderOverlay.setRequiredAspectRatios(requiredAspectRatios)
            }

            override fun setSafeAreaInset(left: Int?, top: Int?, right: Int?, bottom: Int?) {
                binding.finderOverlay.setSafeAreaInset(left, top, right, bottom)
            }

            override fun setStrokeColor(strokeColor: Int) {
                binding.finderOverlay.setStrokeColor(strokeColor)
            }

            override fun setStrokeWidth(strokeWidth: Int) {
                binding.finderOverlay.setStrokeWidth(strokeWidth)
            }
        }


    /**
     * Camera commands forward to the camera view, and the scanner setters edit detection
     * parameters. The auto-snapping and frame-processing members read or write fields that exist
     * only after initScanningBehavior.
     */
    override val viewController: IDocumentScannerViewController =
        object : IDocumentScannerViewController {
            override fun closeCamera() {
                binding.galleroCameraView.onCloseCamera()
            }

            override fun continuousFocus() {
                binding.galleroCameraView.continuousFocus()
            }

            override fun getAutoSnappingEnabled(): Boolean {
                return autoSnappingController.isEnabled
            }

            override fun isFrameProcessingEnabled(): Boolean {
                return documentScannerFrameHandler.isEnabled
            }

            override fun onPause() {
                binding.galleroCameraView.onPause()
            }

            override fun onResume() {
                binding.galleroCameraView.onResume()
            }

            override fun restartPreview() {
                binding.galleroCameraView.restartPreview()
            }

            // Read-modify-write: copy the current configuration, replace one parameter with a
            // data-class copy, and write it back so the other parameters keep their values. toInt
            // truncates toward zero, so 75.9 becomes 75 and -0.5 becomes 0.
            override fun setAcceptedAngleScore(acceptedAngleScore: Double) {
                val config = documentScanner.copyCurrentConfiguration()
                config.parameters = config.parameters.copy(acceptedAngleScore = acceptedAngleScore.toInt())
                documentScanner.setConfiguration(config)
            }

            override fun setAcceptedAspectRatioScore(acceptedAspectRatioScore: Double) {
                val config = documentScanner.copyCurrentConfiguration()
                config.parameters = config.parameters.copy(acceptedAspectRatioScore = acceptedAspectRatioScore.toInt())
                documentScanner.setConfiguration(config)
            }

            override fun setAcceptedBrightnessThreshold(acceptedBrightnessThreshold: Double) {
                val config = documentScanner.copyCurrentConfiguration()
                config.parameters = config.parameters.copy(acceptedBrightnessThreshold = acceptedBrightnessThreshold.toInt())
                documentScanner.setConfiguration(config)
            }

            override fun setAcceptedSizeScore(acceptedSizeScore: Double) {
                val config = documentScanner.copyCurrentConfiguration()
                config.parameters = config.parameters.copy(acceptedSizeScore = acceptedSizeScore.toInt())
                documentScanner.setConfiguration(config)
            }

            // Turning auto-snapping off also tells the polygon view to cancel its snap progress,
            // so a half-drawn progress indicator is not left on screen. Turning it on does not
            // touch the polygon view.
            override fun setAutoSnappingEnabled(value: Boolean) {
                autoSnappingController.isEnabled = value
                if (!value) {
                    binding.polygonView.onAutoSnappingCanceled()
                }
            }

            override fun setAutoSnappingSensitivity(sensitivity: Float) {
                autoSnappingController.setSensitivity(sensitivity)
            }

            override fun setFrameProcessingEnabled(value: Boolean) {
                documentScannerFrameHandler.isEnabled = value
            }

            override fun setIgnoreOrientationMismatch(ignoreOrientationMistmatch: Boolean) {
                val config = documentScanner.copyCurrentConfiguration()
                config.parameters = config.parameters.copy(ignoreOrientationMismatch = ignoreOrientationMistmatch)
                documentScanner.setConfiguration(config)
            }

            override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner) {
                binding.galleroCameraView.lifecycleOwner = lifecycleOwner
            }

            // A null list is stored as an empty list, so the parameter itself is never null.
            override fun setRequiredAspectRatios(requiredAspectRatios: List<AspectRatio>?) {
                val config = documentScanner.copyCurrentConfiguration()
                config.parameters = config.parameters.copy(aspectRatios = requiredAspectRatios ?: emptyList())
                documentScanner.setConfiguration(config)
            }

            override fun startPreview() {
                binding.galleroCameraView.startPreview()
            }

            override fun stopPreview() {
                binding.galleroCameraView.stopPreview()
            }

            override fun takePicture(acquireFocus: Boolean) {
                binding.galleroCameraView.takePicture(acquireFocus)
            }

            override fun useFlash(flash: Boolean) {
                binding.galleroCameraView.useFlash(flash)
            }
        }

    override fun initCamera() {
        // The lifecycle owner is wired only for CameraX. findViewTreeLifecycleOwner returns null
        // when no owner is set on this view or its ancestors. In that case nothing is set here,
        // and viewController.setLifecycleOwner can supply one later.
        if (GalleroCameraViewConfigurationProvider.cameraViewType is CameraViewType.CameraX) {
            findViewTreeLifecycleOwner()?.let { lifecycleOwner ->
                binding.galleroCameraView.lifecycleOwner = lifecycleOwner
            }
        }
        // FILL_IN is applied every time initCamera runs, so a preview mode set earlier through
        // cameraConfiguration is replaced. Set a different mode after this call.
        with(binding.galleroCameraView) {
            setPreviewMode(CameraPreviewMode.FILL_IN)
            // The delay is applied only for camera types other than CameraX. postDelayed runs the
            // block on the camera view's UI thread, 300 ms after the open callback fires.
            setCameraOpenCallback {
                if (GalleroCameraViewConfigurationProvider.cameraViewType is CameraViewType.CameraX) {
                    doOnCameraOpen()
                } else {
                    binding.galleroCameraView.postDelayed(
                        { doOnCameraOpen() },
                        CAMERA_OPENED_DELAY_MILLIS
                    )
                }
            }
            // Each picture and its capture info go to the host callback; if initScanningBehavior
            // has not yet supplied one, the picture is dropped here.
            addPictureCallback(object: PictureCallback {
                override fun onPictureTaken(image: ImageRef, captureInfo: CaptureInfo) {
                    documentScannerViewInterface?.onPictureTaken(
                        image,
                        captureInfo,
                    )
                }

            })
        }

        // Resets the overlay to the single A4 ratio, replacing any list given earlier through
        // finderViewController.setRequiredAspectRatios.
        binding.finderOverlay.setRequiredAspectRatios(listOf(A4_ASPECT_RATIO))

    }

    /**
     * Sets up detection after the views exist. It stores the scanner and attaches a frame handler
     * and an auto-snapping controller to the camera view, both bound to that scanner. It registers
     * the result handlers, wires the auto-snap state listener to the bound views, and finally
     * stores the host callback.
     */
    override fun initScanningBehavior(
        documentScanner: DocumentScanner,
        documentScannerResultHandler: DocumentScannerFrameHandler.ResultHandler?,
        callback: IDocumentScannerViewCallback?
    ) {
        this.documentScanner = documentScanner

        this.documentScannerFrameHandler = DocumentScannerFrameHandler.attach(binding.galleroCameraView, documentScanner)
        this.autoSnappingController = DocumentAutoSnappingController.attach(binding.galleroCameraView, documentScanner)
        // Frame analysis starts off; the host must call
        // viewController.setFrameProcessingEnabled(true) before outlines are detected.
        this.documentScannerFrameHandler.isEnabled = false
        // The polygon view's handler is registered before any caller-supplied handler, so the
        // outline drawing receives results even when the host passes null.
        this.documentScannerFrameHandler.addResultHandler(binding.polygonView.documentScannerResultHandler)

        if (documentScannerResultHandler != null) {
            this.documentScannerFrameHandler.addResultHandler(documentScannerResultHandler)
        }
        // Auto-snapping starts off as well and is enabled only through
        // viewController.setAutoSnappingEnabled.
        this.autoSnappingController.isEnabled = false
        // The listener gets the whole binding, so auto-snap state changes can update the child
        // views directly.
        this.autoSnappingController.stateListener = DocumentScannerViewStateListener(binding)
        // Assigned last; until this line runs, doOnCameraOpen and the picture callback find no
        // host to notify.
        this.documentScannerViewInterface = callback
    }
}
