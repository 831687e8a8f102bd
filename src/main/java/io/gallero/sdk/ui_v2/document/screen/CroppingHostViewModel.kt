/*
 * Hosts a document-cropping screen: it loads the document named by the configuration and reports
 * the screen's outcome to the UI through flows. A finished crop emits on submitAction. A failure
 * or a user cancel emits on closeAction. Back presses go through a throttled flow that either
 * dismisses the open alert dialog or cancels the screen. The progress indicator state is set
 * through showProgress and hideProgress.
 */
package io.gallero.sdk.ui_v2.document.screen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.gallero.common.Result
import io.gallero.common.getOrDefault
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.docprocessing.DocumentApi
import io.gallero.sdk.docprocessing.DocumentRepository
import io.gallero.sdk.persistence.document.DocumentStorage
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileStorage
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler
import io.gallero.sdk.ui_v2.common.utils.throttleFirst
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration
import io.gallero.sdk.ui_v2.document.screen.crop.ICroppingViewModel
import io.gallero.sdk.util.log.LoggerProvider

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class CroppingHostViewModel(
    internal val configuration: CroppingConfiguration,
    private val documentStorage: DocumentStorage,
    private val pageFileStorage: PageFileStorage,
    private val fileIOProcessor: FileIOProcessor,
    private val documentApi: DocumentApi,
    private val documentRepository: DocumentRepository,
    private val ioDispatcher: CoroutineContext,
    private val backgroundDispatcher: CoroutineContext,
    private val mainDispatcher: CoroutineContext,
): ViewModel(), IDocumentHolder, IProgressAware, ICanGoBack,
    ICroppingViewModel {

    companion object {
        private const val TAG = "DocScannerHostViewModel"
    }

    /**
     * Blocks the calling thread on ioDispatcher the first time it is read. If loadDocument yields
     * nothing, an empty Document with the configured uuid and the default image size limit is
     * built instead, so this value is never null.
     */
    override val document: Document by lazy {
        runBlocking(ioDispatcher) {
            val documentUuid = configuration.documentUuid
            val documentExists = documentApi.isDocumentExist(documentUuid).getOrDefault(false)
            // This only launches an error emission on closeAction and does not stop the load.
            // Execution still falls through to loadDocument and the fallback.
            if (!documentExists) { closeCameraOnDocumentNotExist(documentUuid) }
            documentApi.loadDocument(documentUuid).getOrNull()
                ?: Document(
                    documentStorage, pageFileStorage, fileIOProcessor, documentRepository,
                    documentUuid, false, Document.DEFAULT_DOCUMENT_IMAGE_SIZE_LIMIT
                )
        }
    }

    val alertDialog = MutableStateFlow<GalleroDialogHandler?>(null)
    /**
     * A replay of 1 means a collector that subscribes after the failure was emitted still receives
     * the most recent one.
     */
    val closeAction: MutableSharedFlow<Result.Failure> = MutableSharedFlow(1)
    /**
     * With no replay and no buffer, emit waits for the current collectors, and the value is lost
     * if none are collecting.
     */
    val submitAction: MutableSharedFlow<Unit> = MutableSharedFlow(0)
    private val _progressShowing = MutableStateFlow<ProgressType?>(null)
    override val progressShowing: StateFlow<ProgressType?> = _progressShowing

    private suspend fun returnResultDocument() {
        submitAction.emit(Unit)
    }

    override suspend fun updateCurrentPreview() {
        // no need to implement in host vm
    }

    /**
     * Launched in viewModelScope, so the caller returns before submitAction has been delivered.
     */
    override suspend fun croppingApplied() {
        viewModelScope.launch {
            returnResultDocument()
        }
    }

    /**
     * Logs the failure and forwards it to closeAction without blocking the caller.
     */
    override fun sessionError(error: Result.Failure) {
        viewModelScope.launch {
            LoggerProvider.getLogger().e(TAG, error.message)
            closeAction.emit(error)
        }
    }

    suspend fun closeCameraOnDocumentNotExist(documentUuid: String) {
        sessionError(Result.InvalidArgumentError("Document with given uuid=\"$documentUuid\" don't exist"))
    }

    /**
     * With zero extra capacity, emit suspends until the collector started in init takes the value.
     */
    private val goBackFlow: MutableSharedFlow<Unit> =
        MutableSharedFlow(extraBufferCapacity = 0, onBufferOverflow = BufferOverflow.SUSPEND)

    init {
        LoggerProvider.getLogger().d(TAG, "DocumentScannerHostViewModel created")
        // Back requests are not handled directly; they pass through throttleFirst(200) before
        // goBackBlocking runs, collected in viewModelScope.
        goBackFlow.throttleFirst(200)
            .onEach {
                goBackBlocking()
            }.launchIn(viewModelScope)
    }

    override fun goBack() {
        viewModelScope.launch {
            goBackFlow.emit(Unit)
        }
    }

    /**
     * An open dialog takes priority. A dialog with shouldLock set swallows the back press, an
     * unlocked one is dismissed, and only when no dialog is showing does the screen close as
     * cancelled.
     */
    private suspend fun goBackBlocking() {
        val alert = alertDialog.value
        if (alert != null) {
            if (!alert.shouldLock) {
                alertDialog.value = null
            }
        } else {
            closeAction.emit(Result.OperationCanceledError("Canceled by user"))
        }
    }

    override fun showProgress(progressType: ProgressType) {
        _progressShowing.value = progressType
    }

    override fun hideProgress() {
        _progressShowing.value = null
    }
}
