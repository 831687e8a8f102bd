/*
 * Runs one document scanning session and serves as the shared backend for the camera,
 * acknowledgement, review, reorder and cropping screens through the interfaces it implements.
 * Screens call its methods, and it changes the document, updates the preview and progress state
 * flows, and navigates through a weakly held NavHostController. The session ends through
 * closeAction, which carries a failure, or through submitAction, which carries the document uuid.
 * Navigation runs on mainDispatcher and storage work on ioDispatcher or backgroundDispatcher. The
 * camera mode that review actions set decides what accepting a captured page does next.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.NavOptions
import io.gallero.common.Result
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.docprocessing.DocumentApi
import io.gallero.sdk.docprocessing.DocumentRepository
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.persistence.document.DocumentStorage
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileStorage
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui_v2.common.activity.IForceCloseCallback
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler
import io.gallero.sdk.ui_v2.common.utils.throttleFirst
import io.gallero.sdk.ui_v2.document.configuration.DocumentAnalysisMode
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.screen.acknowledgement.IAcknowledgementViewModel
import io.gallero.sdk.ui_v2.document.screen.camera.IDocumentCameraSession
import io.gallero.sdk.ui_v2.document.screen.camera.IDocumentCameraSession.CameraScreenMode
import io.gallero.sdk.ui_v2.document.screen.crop.ICroppingViewModel
import io.gallero.sdk.ui_v2.document.screen.reorder.IReorderViewModel
import io.gallero.sdk.ui_v2.document.screen.review.IReviewViewModel
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/** This viewModel keeps all general document logic and expose logic for use by child viewmodels */
internal class DocumentScannerHostViewModel(
    internal val configuration: DocumentScanningFlow,
    private val nativeConfiguration: DocumentNativeConfiguration,
    internal val documentStorage: DocumentStorage,
    internal val pageFileStorage: PageFileStorage,
    internal val fileIOProcessor: FileIOProcessor,
    internal val documentApi: DocumentApi,
    internal val documentRepository: DocumentRepository,
    private val ioDispatcher: CoroutineContext,
    private val backgroundDispatcher: CoroutineContext,
    private val mainDispatcher: CoroutineContext
) : ViewModel(),
    IDocumentHolder,
    IProgressAware,
    ICanGoBack,
    IDocumentCameraSession,
    IAcknowledgementViewModel,
    IReorderViewModel,
    ICroppingViewModel,
    IReviewViewModel,
    IForceCloseCallback {

    /**
     * Initialised on first access, from init's first coroutine or from any screen call;
     * runBlocking blocks whichever thread touches it first, including the main thread, until
     * loadOrCreateDocument returns.
     */
    override val document: Document by lazy {
        runBlocking(ioDispatcher) {
            // blocks until the document is loaded
            loadOrCreateDocument()
        }
    }

    override val showCancelDialog: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val alertDialog: MutableStateFlow<GalleroDialogHandler?> = MutableStateFlow(null)

    /**
     * These flows have no replay and no buffer, so a value emitted while nothing is collecting is
     * dropped.
     */
    override val importedImageUris: MutableSharedFlow<Uri> = MutableSharedFlow()
    val importAction: MutableSharedFlow<ImportAction> = MutableSharedFlow()
    /**
     * replay = 1 keeps the latest close reason, so a close emitted before the host starts
     * collecting, such as the license failure in init, still reaches it.
     */
    val closeAction: MutableSharedFlow<Result.Failure> = MutableSharedFlow(replay = 1)

    // emits the uuid of the submitted document
    val submitAction: MutableSharedFlow<String> = MutableSharedFlow()

    /**
     * Both preview values are written together, only through setPreview and resetCurrentPreview.
     */
    override val pagesCountToDisplay: MutableStateFlow<Int> = MutableStateFlow(0)
    override val lastPreviewUriToDisplay: MutableStateFlow<Uri?> = MutableStateFlow(null)

    override val cameraMode: StateFlow<IDocumentCameraSession.CameraScreenMode>
        get() = _cameraMode

    private val _progressShowing: MutableStateFlow<ProgressType?> = MutableStateFlow(null)
    override val progressShowing: StateFlow<ProgressType?> = _progressShowing


    override val documentAnalysisMode: DocumentAnalysisMode
        get() = configuration.outputSettings.documentAnalysisMode

    /**
     * Common means a new capture adds a page; Replace and Add carry the page id chosen in review
     * and are read by acknowledgementUseCurrentPage and removeOldPageIfReplaceMode.
     */
    private var _cameraMode: MutableStateFlow<CameraScreenMode> =
        MutableStateFlow(CameraScreenMode.Common)

    /**
     * Every back request goes through this flow and throttleFirst(200) in init before
     * goBackBlocking runs, so all back handling is serialised through one collector.
     */
    private val goBackFlow = MutableSharedFlow<Unit>(onBufferOverflow = BufferOverflow.SUSPEND)

    /**
     * Empty until the host sets it; while empty, each navigation call here does nothing because
     * navController() returns null.
     */
    var navControllerProvider: WeakReference<NavHostController> = WeakReference(null)

    init {
        viewModelScope.launch(backgroundDispatcher) {
            // The draft uuid marks a session that was never submitted; with cleanScanningSession
            // the pages left in that draft are cleared, otherwise the preview shows the existing
            // pages.
            if (document.uuid == "_draft_document_uuid_" && configuration.cleanScanningSession) {
                document.removeAllPages()
            } else {
                updateCurrentPreview()
            }
        }

        goBackFlow.throttleFirst(200)
            .onEach { goBackBlocking() }
            .launchIn(viewModelScope)

        viewModelScope.launch {
            // check license
            if (!SapSingleton.getInstance().checkLicenseStatus(Feature.DOCUMENT_SCANNER)) {
                closeAction.emit(Result.InvalidLicenseError())
            }
        }

        setUpAutoCancelTimeout()

        /**
         * Opens the review screen on start if it is configured and the document has pages
         */
        viewModelScope.launch {
            tryAutoOpenReviewOnStart()
        }
    }

    private suspend fun tryAutoOpenReviewOnStart() {
        // Polls every 50 ms until the host sets the controller; if it is never set, the loop ends
        // only when viewModelScope is cancelled.
        while (navController() == null) {
            delay(50)
        }
        // Review opens on start only when both flags are on and the document already has pages.
        if (configuration.showReviewScreenOnStart && document.pages.isNotEmpty()) {
            if (configuration.screens.review.enabled) {
                navigateReviewScreen(null)
            }
        }
    }


    private fun setUpAutoCancelTimeout() {
        val timeout = configuration.screens.camera.timeouts.autoCancelTimeout
        // The value goes to delay, so it is in milliseconds; zero or negative disables it. The
        // timer starts once in init and is not reset by user activity, so when it fires it closes
        // the session whichever screen is showing.
        if (timeout > 0) {
            viewModelScope.launch(backgroundDispatcher) {
                delay(timeout.toLong())
                closeCamera()
            }
        }
    }

    private fun navController(): NavController? {
        return navControllerProvider.get()
    }

    override suspend fun importImages() {
        importAction.emit(ImportSingle)
    }

    override suspend fun scanLimit(): Int {
        val limit = configuration.outputSettings.pagesScanLimit
        // 0 means no limit. For example, with limit 0 and 3 pages, pagesLeftToScan gives
        // Int.MAX_VALUE - 3.
        return if (limit == 0) {
            Int.MAX_VALUE
        } else {
            limit
        }
    }

    override suspend fun pagesLeftToScan(): Int {
        // Can be negative when the document already holds more pages than the limit: limit 5 with
        // 6 pages gives -1.
        return scanLimit() - document.pages.size
    }

    override suspend fun cameraNavigateReviewOrSubmit(pageId: String?) {
        withContext(mainDispatcher) {
            if (configuration.screens.review.enabled) {
                navigateReviewScreen(pageId)
            } else {
                returnResultDocument()
            }
        }
    }

    private fun navigateReviewScreen(pageId: String?) {
        // popUpTo("scanImport", inclusive = false) removes every screen above scanImport, so
        // review sits directly on the camera screen.
        navController()?.navigate(
            Review(pageId).toString(),
            NavOptions.Builder().setPopUpTo("scanImport", false).build()
        )
    }

    private suspend fun returnResultDocument() {
        showProgress(ProgressType.DocumentSubmit)
        // The draft marker is replaced by a random UUID, so the emitted id is never the marker; a
        // document that already has its own uuid keeps it.
        if (document.uuid == "_draft_document_uuid_") {
            withContext(ioDispatcher) {
                document.uuid = UUID.randomUUID().toString()
            }
        }
        hideProgress()
        submitAction.emit(document.uuid)
    }

    override suspend fun cameraNavigateAcknowledgement(page: Page) {
        withContext(mainDispatcher) {
            navController()?.navigate(Acknowledgement(page.uuid).toString())
        }
    }

    override suspend fun closeCamera() {
        closeAction.emit(Result.OperationCanceledError("Canceled by user"))
    }

    suspend fun closeCameraOnDocumentNotExist(uuid: String) {
        sessionError(Result.InvalidArgumentError("Document with given uuid=\"$uuid\" don't exist"))
    }

    override fun goBack() {
        viewModelScope.launch {
            goBackFlow.emit(Unit)
        }
    }

    /**
     * Order matters: an open dialog is handled first and nothing else happens; the acknowledgement
     * screen ignores back; leaving review resets the camera mode; only then is navigateUp tried,
     * and at the root a draft with pages asks for confirmation while anything else closes at once.
     */
    private suspend fun goBackBlocking() {
        // A locked dialog (shouldLock) stays open and the back press is swallowed.
        alertDialog.value?.let {
            if (!it.shouldLock) {
                alertDialog.value = null
                if (showCancelDialog.value) {
                    showCancelDialog.value = false
                }
            }
            return
        }

        if (navController()?.currentBackStackEntry?.destination?.route?.contains("acknowledgement") == true) {
            return
        } else if (navController()?.currentBackStackEntry?.destination?.route?.contains("review") == true) {
            // Leaving review restores Common mode, so a Replace or Add mode picked in review does
            // not apply to the next capture.
            runBlocking { setCameraCommonMode() }
        }
        withContext(mainDispatcher) {
            // navigate up if possible
            if (navController()?.navigateUp() == true) {
                return@withContext
            } else {
                if (document.uuid == "_draft_document_uuid_" && document.pages.isNotEmpty()) {
                    showCancelDialog.value = true
                    val cancelAlertDialog = configuration.screens.camera.cancelAlertDialog
                    // This changes the shared configuration object itself, so the hidden action
                    // button stays hidden for later uses of the same dialog settings.
                    cancelAlertDialog.actionButton.visible = false
                    GalleroDialogHandler(
                        cancelAlertDialog,
                        shouldLock = false,
                        okButtonClick = {
                            viewModelScope.launch(mainDispatcher) {
                                // Confirming deletes the draft and then closes the session.
                                closeScreenAndDeleteDocument()
                            }
                        },
                        cancelButtonClick = {
                            viewModelScope.launch(mainDispatcher) {
                                showCancelDialog.value = false
                            }
                        }
                    ).also {
                        showDialog(it)
                    }
                } else {
                    closeAction.emit(Result.OperationCanceledError("Canceled by user"))
                }
            }
        }
    }

    /**
     * The document is deleted before the close is emitted, so storage is already cleared when the
     * host reacts.
     */
    private suspend fun closeScreenAndDeleteDocument(closeReason: Result.Failure = Result.OperationCanceledError("Canceled by user")) {
        withContext(ioDispatcher) {
            document.delete()
        }
        closeAction.emit(closeReason)
        showCancelDialog.value = false
    }

    private suspend fun setCameraCommonMode() {
        _cameraMode.value = CameraScreenMode.Common
        updateCurrentPreview()
    }

    private fun setCameraReplaceMode(pageId: String) {
        _cameraMode.value = CameraScreenMode.Replace(pageId)
        // Replace mode shows a count of 1 and the page being replaced; Add mode shows the current
        // total and the page chosen in review.
        setPreview(1, document.pageWithId(pageId))
    }

    private fun setCameraAddMode(pageId: String) {
        _cameraMode.value = CameraScreenMode.Add(pageId)
        val page = document.pageWithId(pageId)
        setPreview(document.pages.size, page)
    }


    override suspend fun acknowledgementRetakePage(pageId: String) {
        // Launched rather than awaited, so this returns before the page is removed; the back stack
        // pops to the camera once removal finishes.
        viewModelScope.launch(ioDispatcher) {
            document.removePage(pageId)
            withContext(mainDispatcher) {
                navController()?.popBackStack()
            }
        }
    }


    override suspend fun acknowledgementUseCurrentPage(pageId: String) {
        updateCurrentPreview()
        // Add goes to review or submit, focused on the new page. Common goes to review if
        // openReviewAfterEachScan is set; otherwise it returns to the camera while pages are left,
        // and goes to review or submit at the limit (limit 3 with 3 pages gives 0 left). Replace
        // deletes the old page first.
        when (val mode = cameraMode.value) {
            is CameraScreenMode.Add -> {
                cameraNavigateReviewOrSubmit(pageId)
            }

            is CameraScreenMode.Common -> {
                if (configuration.screens.camera.openReviewAfterEachScan) {
                    cameraNavigateReviewOrSubmit(null)
                } else if (pagesLeftToScan() > 0) {
                    navController()?.popBackStack()
                } else {
                    cameraNavigateReviewOrSubmit(null)
                }
            }

            is CameraScreenMode.Replace -> {
                removeOldPageIfReplaceMode()
                cameraNavigateReviewOrSubmit(pageId)
            }
        }
    }

    override suspend fun removeOldPageIfReplaceMode() {
        when (val mode = cameraMode.value) {
            is CameraScreenMode.Replace -> {
                // Replace without a page id removes nothing.
                mode.pageId?.let {
                    document.removePage(it)
                }
            }

            else -> {}
        }
    }

    override suspend fun saveNewOrderedPages(newOrderedPages: List<String>) {
        document.sortPagesById(newOrderedPages)
        // sortPagesById changes the order in memory only; stored, so the submitted document (loaded
        // again from storage) keeps it.
        document.saveSync()
        updateCurrentPreview()
    }

    override suspend fun showDialog(handler: GalleroDialogHandler) {
        // The stored handler is a copy whose buttons each clear alertDialog before running the
        // original callback, so the dialog hides even when the callback only launches work.
        alertDialog.value = handler.copy(
            okButtonClick = {
                alertDialog.value = null
                handler.okButtonClick.invoke()
            },
            actionButtonClick = {
                alertDialog.value = null
                handler.actionButtonClick.invoke()

            },
            cancelButtonClick = {
                alertDialog.value = null
                handler.cancelButtonClick.invoke()
            }
        )
    }

    override suspend fun reviewShowDeleteAllDialog() {
        val deleteAllPagesAlertDialog = configuration.screens.review.deleteAllPagesAlertDialog
        // Same shared-configuration change as the camera cancel dialog.
        deleteAllPagesAlertDialog.actionButton.visible = false
        // shouldLock = true means goBackBlocking will not dismiss this dialog.
        GalleroDialogHandler(
            deleteAllPagesAlertDialog,
            shouldLock = true,
            okButtonClick = {
                viewModelScope.launch(backgroundDispatcher) {
                    document.removeAllPages()
                    resetCurrentPreview()
                    withContext(mainDispatcher) {
                        // Pops back to scanImport without removing it, returning to the camera
                        // with an empty preview.
                        navController()?.popBackStack("scanImport", false)
                    }
                }
            }
        ).also {
            showDialog(it)
        }
    }

    override suspend fun reviewRetakePage(pageId: String) {
        withContext(mainDispatcher) {
            setCameraReplaceMode(pageId)
            navController()?.popBackStack()
        }
    }

    override suspend fun reviewAddPage(currentPage: String) {
        withContext(mainDispatcher) {
            setCameraAddMode(currentPage)
            navController()?.popBackStack()
        }
    }

    override suspend fun reviewShowDeletePageDialog(pageId: String) {
        GalleroDialogHandler(
            configuration.screens.review.deletePageAlertDialog,
            shouldLock = true,
            okButtonClick = {
                viewModelScope.launch(backgroundDispatcher) {
                    document.removePage(pageId)
                    // Deleting the last page resets the preview and returns to the camera;
                    // otherwise the preview is refreshed to the new last page.
                    if (document.pages.isEmpty()) {
                        resetCurrentPreview()
                        withContext(mainDispatcher) {
                            navController()?.popBackStack("scanImport", false)
                        }
                    } else {
                        updateCurrentPreview()
                    }
                }
            },
            actionButtonClick = {
                viewModelScope.launch {
                    // The action button retakes this page through the same path as the review
                    // retake action.
                    reviewRetakePage(pageId)
                }
            }
        ).also {
            showDialog(it)
        }
    }

    override fun forceClose() {
        // Unlike a back press, this never asks for confirmation; a draft with pages is deleted
        // straight away.
        viewModelScope.launch {
            // remove the draft document from storage if it has pages
            if (document.uuid == "_draft_document_uuid_" && document.pages.isNotEmpty()) {
                closeScreenAndDeleteDocument(Result.OperationCanceledError("Force close invoked"))
            } else {
                closeAction.emit(Result.OperationCanceledError("Force close invoked"))
            }
        }
    }

    override fun submitCurrentResult() {
        viewModelScope.launch {
            returnResultDocument()
        }
    }

    private fun resetCurrentPreview() {
        pagesCountToDisplay.value = 0
        lastPreviewUriToDisplay.value = null
    }

    override suspend fun updateCurrentPreview() {
        val lastPage = document.pages.lastOrNull()
        setPreview(document.pages.size, lastPage)
    }

    override suspend fun croppingApplied() {
        // Goes through the throttled back path, so an open dialog is closed instead of navigating.
        goBack()
    }

    /**
     * Launched so that callers that are not suspending can report errors; the failure reaches the
     * host through closeAction's replay.
     */
    override fun sessionError(error: Result.Failure) {
        viewModelScope.launch {
            closeAction.emit(error)
        }
    }

    private fun setPreview(count: Int, page: Page?) {
        pagesCountToDisplay.value = count
        // A null page clears the preview image.
        lastPreviewUriToDisplay.value = page?.documentPreviewFileUri
    }

    override suspend fun reviewNavigatePageCrop(pageId: String) {
        withContext(mainDispatcher) {
            navController()?.navigate(Cropping(pageId).toString())
        }
    }

    override suspend fun reviewNavigateReorder() {
        withContext(mainDispatcher) {
            navController()?.navigate("reorder")
        }
    }

    override suspend fun reviewSubmitDocument() {
        returnResultDocument()
    }

    override fun showProgress(progressType: ProgressType) {
        // A single slot holds the progress type: a later call replaces the earlier one, and
        // hideProgress clears whatever is showing.
        _progressShowing.value = progressType
    }

    override fun hideProgress() {
        _progressShowing.value = null
    }


    private companion object {
        private const val TAG = "DocScannerHostViewModel"
    }
}
