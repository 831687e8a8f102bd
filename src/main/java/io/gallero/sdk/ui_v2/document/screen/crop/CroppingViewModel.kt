/*
 * Backs the crop screen for one page of a scan session: it finds the page named in the arguments,
 * loads its original image, runs the scanner to detect a polygon or only refresh the guide lines,
 * and on apply writes the edited rotation and polygon back to the page. CroppingState holds the
 * user's polygon, rotation, detection status and line guides. detectEnabled and resetEnabled
 * derive button states from that state and from detectedPolygonState. Missing arguments, a missing
 * page and failed scanner or analyzer results are reported through scanSession.sessionError
 * instead of being thrown. Once applyCrop gets past its page check, it ends by calling
 * croppingApplied.
 */
package io.gallero.sdk.ui_v2.document.screen.crop

import android.graphics.PointF
import android.os.Bundle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.gallero.common.Result
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzer
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.documentscanner.DocumentScanner
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.utils.rotationDegreesToImageRotation
import io.gallero.sdk.ui_v2.document.configuration.CroppingScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentAnalysisMode
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.isSimilarWithThreshold

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

internal class CroppingViewModel(
    val config: CroppingScreenConfiguration,
    val scanSession: ICroppingViewModel,
    val documentScannerWrapper: Result<DocumentScanner>,
    val documentAnalysisMode: DocumentAnalysisMode,
    val documentQualityAnalyzerWrapper: Result<DocumentQualityAnalyzer>,
    val bottomBarBackground: GalleroColor,
    val topBarBackground: GalleroColor,
    val ioDispatcher: CoroutineContext,
    val backgroundDispatcher: CoroutineContext,
    arguments: Bundle,
) : ViewModel() {
    /**
     * A missing id only launches an error report and leaves pageId null, so construction goes on.
     */
    private val pageId = arguments.getString("pageIdArg").also { id ->
        if (id == null) {
            viewModelScope.launch {
                scanSession.sessionError(
                    Result.InvalidArgumentError("Page id not found!")
                )
            }
        }
    }
    /**
     * Exceptions from pageWithId become null, and a null page reports InvalidDataError; with no id
     * both errors are reported.
     */
    private val page = pageId?.let { id ->
        runCatching {
            scanSession.document.pageWithId(id)
        }.getOrNull()
    }.also { page ->
        if (page == null) {
            viewModelScope.launch {
                scanSession.sessionError(Result.InvalidDataError("Page with $pageId not found!"))
            }
        }
    }

    /**
     * Set only in init's success branch; detectPolygon, updateMagneticLines and applyCrop need
     * both to be set.
     */
    lateinit var documentScanner: DocumentScanner
    lateinit var documentQualityAnalyzer: DocumentQualityAnalyzer

    /**
     * Turns true when applyCrop starts its background work.
     */
    val progress = MutableStateFlow(false)
    val imageState = MutableStateFlow<ImageRef?>(null)

    /**
     * Starts from the page's saved polygon, or the full polygon when the page could not be found.
     */
    val croppingState = CroppingState(page?.polygon ?: PolygonHelper.fullPolygon)
    internal val detectedPolygonState = MutableStateFlow<List<PointF>?>(null)

    /**
     * Compares as ImageRotation, so the degrees in croppingState are converted before being
     * compared with the page.
     */
    private val rotationChanged: Boolean
        get() = page?.rotation != rotationDegreesToImageRotation(croppingState.rotation.value)

    /**
     * Similarity is checked with a threshold, so tiny drags don't count as a change; with no page
     * this is false.
     */
    private val polygonChanged: Boolean
        get() = page?.polygon?.let {
            !it.isSimilarWithThreshold(croppingState.polygon.value)
        } ?: false

    private val shouldApply: Boolean
        get() = rotationChanged || polygonChanged

    /**
     * Example: type DETECTION, a non-null detected polygon and a similar current polygon give
     * false; any other type gives true.
     */
    val detectEnabled = combine(
        croppingState.polygonType,
        croppingState.polygon,
        detectedPolygonState,
    ) { polygonType, polygon, detectedPolygon ->
        Triple(polygonType, polygon, detectedPolygon)
    }.map { (polygonType, polygon, detectedPolygon) ->
        // Detection is offered unless the current polygon already is the detected one
        polygonType != CroppingState.PolygonType.DETECTION
            || detectedPolygon == null
            || !polygon.isSimilarWithThreshold(detectedPolygon)
    }.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = true)

    /**
     * Any polygon type other than DETECTION keeps reset enabled, even when the polygon covers the
     * full image.
     */
    val resetEnabled = combine(
        croppingState.polygonType,
        croppingState.polygon,
    ) { polygonType, polygon ->
        Pair(polygonType, polygon)
    }.map { (polygonType, polygon) ->
        // Reset is offered while the polygon is not the full image
        polygonType != CroppingState.PolygonType.DETECTION
            || !polygon.isSimilarWithThreshold(PolygonHelper.fullPolygon)
    }.stateIn(scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = true)

    init {
        // On failure, the scanner's error is reported first, then the analyzer's, then a generic
        // error.
        if (documentScannerWrapper is Result.Failure
            || documentQualityAnalyzerWrapper is Result.Failure) {
            scanSession.sessionError(
                documentScannerWrapper.errorOrNull()
                    ?: documentQualityAnalyzerWrapper.errorOrNull()
                    ?: Result.UnknownError("Unknown error during screen initialization")
            )
        } else {
            documentScanner = documentScannerWrapper.getOrThrow()
            documentQualityAnalyzer = documentQualityAnalyzerWrapper.getOrThrow()

            // The image is read on ioDispatcher. An empty polygon means no crop yet, so full
            // detection runs; otherwise the user's polygon is kept and only the lines and detected
            // polygon are refreshed.
            viewModelScope.launch {
                val page = page ?: return@launch
                imageState.value = withContext(ioDispatcher) { page.originalImageRef }

                if (page.polygon.isEmpty())
                    detectPolygon()
                else
                    updateMagneticLines()
            }
        }
    }

    /**
     * Does nothing without an image. A failed run is reported and leaves state unchanged. Nothing
     * detected sets the full polygon with type DETECTION and clears detectedPolygonState. Any
     * other status adopts the detected points and lines.
     */
    fun detectPolygon() {
        viewModelScope.launch {
            withContext(backgroundDispatcher) {
                val result =
                    imageState.value?.let { documentScanner.run(it).getOrNullReportingFailure() }
                result?.takeIf { it.status == DocumentDetectionStatus.ERROR_NOTHING_DETECTED }?.let {
                    detectedPolygonState.value = null
                    croppingState.onPolygonChanged(
                        polygon = PolygonHelper.fullPolygon,
                        status = result.status,
                        polygonType = CroppingState.PolygonType.DETECTION,
                    )
                } ?: result?.let {
                    detectedPolygonState.value = it.pointsNormalized
                    croppingState.onPolygonChanged(
                        polygon = it.pointsNormalized,
                        status = it.status,
                        polygonType = CroppingState.PolygonType.DETECTION,
                    )
                    croppingState.verticalLines.value = it.verticalLinesNormalized
                    croppingState.horizontalLines.value = it.horizontalLinesNormalized
                }
            }
        }
    }

    /**
     * Needs imageState to be set already, as init does before calling this; croppingState's
     * polygon is never changed here.
     */
    private suspend fun updateMagneticLines() = withContext(backgroundDispatcher) {
        val result = documentScanner.run(imageState.value!!).getOrNullReportingFailure()
        result?.let {
            if (it.status == DocumentDetectionStatus.ERROR_NOTHING_DETECTED) {
                detectedPolygonState.value = null
            } else {
                detectedPolygonState.value = it.pointsNormalized
            }
            croppingState.verticalLines.value = it.verticalLinesNormalized
            croppingState.horizontalLines.value = it.horizontalLinesNormalized
        }
    }

    internal fun handleFailure(error: Result.Failure) {
        scanSession.sessionError(error)
    }

    // Reports any failure except cancellation to the session and returns the value, if there is one
    private fun <T> Result<T>.getOrNullReportingFailure(): T? {
        // Cancellation is not reported. runCatching keeps a throwing handler from stopping the
        // return of the value.
        if (this is Result.Failure && this !is Result.OperationCanceledError) {
            runCatching { handleFailure(this) }
        }
        return getOrNull()
    }

    fun rotate() = croppingState.rotateCW()

    fun applyCrop() {
        val page = page
            ?: return

        // With no change, only the session is told that cropping is done, so the page is not
        // processed again.
        if (!shouldApply) {
            viewModelScope.launch {
                scanSession.croppingApplied()
            }
            return
        }

        // Unchanged parts are passed as a null polygon and ImageRotation.NONE. Example: rotation
        // untouched and a corner dragged gives apply(NONE, newPolygon).
        val polygon = if (polygonChanged)
            croppingState.polygon.value
        else
            null

        val rotation = if (rotationChanged)
            rotationDegreesToImageRotation(croppingState.rotation.value)
        else
            ImageRotation.NONE

        viewModelScope.launch {
            progress.value = true

            try {
                withContext(backgroundDispatcher) {
                    // Without a DOCUMENT_SCANNER license the page is left untouched, but the
                    // finally block still notifies the session.
                    if (SapSingleton.getInstance().checkLicenseStatus(Feature.DOCUMENT_SCANNER)) {
                        page.apply(rotation, polygon)
                        page.documentDetectionStatus =
                            croppingState.documentDetectionStatus.value

                        // Quality is recomputed only when the page already had one. The image is
                        // closed by use, and a failed analysis stores null.
                        if (page.documentQuality != null && SapSingleton.getInstance().checkLicenseStatus(Feature.IMAGE_PROCESSING)) {
                            getImageRefForQualityAnalysis(page)?.use { imageRef ->
                                val documentQuality = documentQualityAnalyzer
                                    .run(imageRef)
                                    .getOrNullReportingFailure()?.quality
                                page.documentQuality = documentQuality
                            }
                        }

                        // Runs only after the page has been changed, so the preview shows the new
                        // crop.
                        scanSession.updateCurrentPreview()
                    }
                }
            } finally {
                // Runs even on an exception or cancellation, so the screen is always closed out.
                scanSession.croppingApplied()
            }
        }
    }

    fun resetPolygon() {
        croppingState.reset()
    }

    /**
     * FILTERED_DOCUMENT analyzes the filtered document image; every other mode uses the unfiltered
     * one.
     */
    private fun getImageRefForQualityAnalysis(page: Page): ImageRef? =
        if (documentAnalysisMode ==  DocumentAnalysisMode.FILTERED_DOCUMENT) {
            page.documentImageRef
        } else {
            page.unfilteredDocumentImageRef
        }
}
