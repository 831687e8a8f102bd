package io.gallero.sdk.ui_v2.document.screen.camera

import android.graphics.Bitmap
import io.gallero.sdk.docprocessing.Page

/**
 * The steps of the document camera screen's state machine (see DocumentCameraViewModel): waiting,
 * guiding, scanning, then capturing, saving, analyzing and showing one page before the next scan.
 */
sealed class ScanningState

/**
 * The screen waits the configured initial scan delay before it starts; the guidance overlay is
 * shown meanwhile, in full when [shouldAnimateScanArea] (no view finder) is set.
 */
data class Delay(val shouldAnimateScanArea: Boolean) : ScanningState() {
    /** The full assistance overlay is drawn when there is no view finder to animate into. */
    val showFullGuidance: Boolean get() = shouldAnimateScanArea
}

/** The start of every scan: decides between the page limit, the guidance and scanning. */
data object Initial : ScanningState()

/**
 * The user guidance is shown until the first frame with a usable detection; in full when
 * [shouldAnimateScanArea] (no view finder) is set.
 */
data class ShowGuidance(val shouldAnimateScanArea: Boolean) : ScanningState() {
    /** The full assistance overlay is drawn when there is no view finder to animate into. */
    val showFullGuidance: Boolean get() = shouldAnimateScanArea
}

/** Frames are detected and the polygon drawn; a picture may be taken. */
data object Scanning : ScanningState()

/** A picture was taken and is being turned into a page. */
data object Capturing : ScanningState()

/** The quality of the new [page] is being graded. */
data class QualityAnalyze(val page: Page) : ScanningState()

/** The snap feedback animation shows [previewBitmap], the cropped image of the new [page]. */
data class ShowResult(val previewBitmap: PreviewBitmap, val page: Page) : ScanningState()

/** The new [page] is done: the screen navigates on or starts the next scan. */
data class Finalize(val page: Page) : ScanningState()

/** A step failed; the session was told and nothing is scanned. */
data object Error : ScanningState()

/** The document holds as many pages as allowed; nothing more is scanned. */
data object ErrorLimitReached : ScanningState()

/**
 * The cropped image of a page just taken, shown by the snap feedback animation, and its
 * orientation in degrees. [bitmap] is null when the image could not be decoded.
 */
data class PreviewBitmap(val bitmap: Bitmap?, val orientation: Int)
