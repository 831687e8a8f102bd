/*
 * Declares what a document camera screen relies on: observable state for the latest preview URI,
 * the page count, the camera mode and the cancel dialog, a shared flow that carries imported image
 * URIs, and suspend actions for closing, navigating, importing and showing dialogs. The preview
 * URI and page count are mutable flows, so holders of the interface can write them directly. The
 * camera mode is a sealed set of three cases, so a when over it must handle each case.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import android.net.Uri
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler
import io.gallero.sdk.ui_v2.document.configuration.DocumentAnalysisMode
import io.gallero.sdk.ui_v2.document.screen.IDocumentHolder
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

interface IDocumentCameraSession : IDocumentHolder {
    val lastPreviewUriToDisplay: MutableStateFlow<Uri?>
    val pagesCountToDisplay: MutableStateFlow<Int>
    suspend fun pagesLeftToScan(): Int

    val cameraMode: StateFlow<CameraScreenMode>

    val showCancelDialog : StateFlow<Boolean>
    val documentAnalysisMode: DocumentAnalysisMode
    val importedImageUris: MutableSharedFlow<Uri>

    /**
     * Update the current preview in the camera screen.
     */
    override suspend fun updateCurrentPreview()

    suspend fun closeCamera()

    suspend fun cameraNavigateAcknowledgement(page: Page)

    suspend fun scanLimit(): Int

    // DIALOGS

    suspend fun showDialog(handler: GalleroDialogHandler)


    suspend fun importImages()

    suspend fun removeOldPageIfReplaceMode()

    /**
     * Add and Replace carry the id of the page they act on, while Common carries none.
     */
    sealed interface CameraScreenMode {

        data object Common : CameraScreenMode {
            override fun toString(): String {
                return "Common"
            }
        }

        data class Add(val currentPageId: String) : CameraScreenMode
        data class Replace(val pageId: String) : CameraScreenMode
    }

    suspend fun cameraNavigateReviewOrSubmit(pageId: String?)

}
