/*
 * Runs the multiple-barcode scanning screen: camera frames go through a BarcodeScannerFrameHandler
 * into processBarcodeResult, which turns detected items into BarcodeAction values emitted on
 * barcodeActions. The set of UUIDs the user has in the list is kept in barcodesInTheList and
 * joined with scannedBarcodes to derive the visible list, total count, submit state and loading
 * state. UI callbacks emit UiAction values on actions, and the processAction override handles
 * them. Open dialogs (count edit, mapping error) switch off automatic frame processing through
 * scanProcessingEnabled, and goBack closes them before leaving the screen.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.lifecycle.viewModelScope
import io.gallero.common.Result
import io.gallero.common.onFailure
import io.gallero.common.onSuccess
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui_v2.barcode.common.mappers.toV2
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.common.model.ManualEditDialogData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeInfoMapping
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemMapper
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleBarcodesScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.common.utils.currentSyncTimeMillis
import io.gallero.sdk.ui_v2.common.viewmodel.UiAction
import io.gallero.sdk.util.snap.SoundController
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * In COUNTING mode repeated scans add to an item's count; in UNIQUE mode each UUID is added once.
 * AR overlay clicks can replace automatic selection.
 */
class MultipleScanningUseCaseViewModel(
    configuration: BarcodeScannerScreenConfiguration,
    nativeConfiguration: BarcodeNativeConfiguration,
    scannerWrapper: Result<BarcodeScanner>,
    dispatcher: CoroutineContext,
    flashAvailable: Boolean,
    beeper: SoundController
) : BaseBarcodeViewModel(
    configuration.cameraConfiguration,
    nativeConfiguration,
    dispatcher,
    flashAvailable,
    beeper,
) {

    /**
     * Holds the full screen configuration, while the base class receives only its
     * cameraConfiguration.
     */
    override val configuration = configuration
    /**
     * Stays null when scannerWrapper is a failure, so every later frameHandler?. call does
     * nothing.
     */
    override var frameHandler: BarcodeScannerFrameHandler? = null

    /**
     * Set to true by an AR click on an errored barcode or by onBarcodeDataError for a listed UUID.
     * While true, scanProcessingEnabled is false.
     */
    val showErrorDialog = MutableStateFlow(false)

    /**
     * The cast throws ClassCastException if the configured use case is not a MultipleScanningMode.
     */
    private val useCase = configuration.useCase as MultipleScanningMode
    private val arOverlayEnabled = useCase.arOverlay.visible
    private val arOverlayAutoSelectionEnabled = useCase.arOverlay.automaticSelectionEnabled

    /**
     * Non-null exactly while the manual count dialog is open. It holds the UUID and the count at
     * the moment the dialog opened.
     */
    val countEditDialog: MutableStateFlow<ManualEditDialogData?> = MutableStateFlow(null)
    /**
     * Eager sharing keeps the value current for synchronous reads in goBack.
     */
    val showCountEditDialog: StateFlow<Boolean> = countEditDialog
        .map { it != null }
        .stateIn(
            viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = false
        )

    /**
     * Frames are processed only with camera permission, no camera hover and no dialog open. The
     * value starts false until combine has produced its first value, so the earliest frames are
     * ignored.
     */
    private var scanProcessingEnabled: StateFlow<Boolean> = combine(
        permissionEnabled,
        cameraHovered,
        countEditDialog,
        showErrorDialog
    ) { permission, hovered, editDialog, errorDialog ->
        permission && !hovered && editDialog == null && !errorDialog
    }
        .stateIn(
            viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = false
        )

    // UUIDs of barcodes added to the list
    private val barcodesInTheList = MutableStateFlow<Set<String>>(emptySet())

    /**
     * Taken from the use case. When it is null, barcodeItemMapper is null as well.
     */
    override val barcodeInfoMapping: BarcodeInfoMapping? = useCase.barcodeInfoMapping

    override val barcodeItemMapper: BarcodeItemMapper? = barcodeInfoMapping?.barcodeItemMapper

    /**
     * Maps the listed UUIDs to their scanned data and drops UUIDs that scannedBarcodes does not
     * hold yet, for example just after an AddBarcode action. Set.plus returns a LinkedHashSet, so
     * items keep the order in which they were added.
     */
    val barcodes: StateFlow<List<BarcodeFormattedData>> = combine(
        barcodesInTheList,
        scannedBarcodes
    ) { uuids, scanned ->
        uuids.mapNotNull { uuid -> scanned[uuid] }
    }
        .stateIn(
            viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = emptyList()
        )

    /**
     * Sums the counts of listed items; a UUID missing from scannedBarcodes adds 0. Example: list
     * {a, b} with counts 3 and 1 gives 4.
     */
    val count: StateFlow<Int> = combine(
        barcodesInTheList,
        scannedBarcodes
    ) { uuids, scanned ->
        uuids.sumOf { uuid -> scanned[uuid]?.count ?: 0 }
    }
        .stateIn(
            viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = 0
        )

    /**
     * Starts at allowEmptySubmission, which matches the initial count of 0.
     */
    val submitEnabled: StateFlow<Boolean> = count
        .map { it > 0 || useCase.allowEmptySubmission }
        .stateIn(
            viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = useCase.allowEmptySubmission
        )

    /**
     * True while any listed UUID still has an entry in barcodeMappingJobs. Unlisted barcodes being
     * mapped do not show loading.
     */
    val isLoading: StateFlow<Boolean> = combine(
        barcodesInTheList,
        barcodeMappingJobs
    ) { uuids, mappingJobs ->
        uuids.any { uuid -> uuid in mappingJobs }
    }
        .stateIn(
            viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = false
        )

    /**
     * Always returns false. Success results are processed only when scanning is allowed; any
     * failure except OperationCanceledError disables the frame handler and emits the failure as a
     * close action.
     */
    private val resultHandler = BarcodeScannerFrameHandler.ResultHandler { result, frame ->
        result
            .onSuccess {
                // Read at the moment each frame result arrives, so opening a dialog stops
                // processing from the next frame on.
                if (scanProcessingEnabled.value && it.barcodes.isNotEmpty()) {
                    processBarcodeResult(it, frame)
                }
            }.onFailure {
                if (it !is Result.OperationCanceledError) {
                    frameHandler?.isEnabled = false
                    viewModelScope.launch { _closeAction.emit(it) }
                }
            }
        false
    }

    /**
     * With a failed scanner only the close action is emitted; no beeper, timeout or frame handler
     * is set up.
     */
    init {
        if (scannerWrapper is Result.Failure) {
            viewModelScope.launch { _closeAction.emit(scannerWrapper) }
        } else {
            initViewModel(scannerWrapper.getOrThrow())
        }
    }

    companion object {
        /**
         * Passed to setScanningInterval for the frame handler.
         */
        private const val DEFAULT_SCANNING_INTERVAL_MS = 10L
    }

    /**
     * The scanner configuration is set before the frame handler is built, so the first frame
     * already uses the overlay setting. The collector on frameHandlerEnabled then mirrors that
     * flag onto the handler for the lifetime of viewModelScope.
     */
    private fun initViewModel(scanner: BarcodeScanner) {
        setupBeeper(
            configuration.sound,
            configuration.vibration.enabled
        )
        setUpAutoCancelTimeout()
        val scannerConfiguration = configuration.scannerConfiguration
        if (useCase.arOverlay.visible) {
            scannerConfiguration.optimizedForOverlays = true
        }

        scanner.setConfiguration(scannerConfiguration)

        frameHandler = BarcodeScannerFrameHandler(scanner)
        frameHandler?.setScanningInterval(DEFAULT_SCANNING_INTERVAL_MS)
        frameHandler?.addResultHandler(resultHandler)
        frameHandlerEnabled.onEach {
            frameHandler?.isEnabled = it
        }.launchIn(viewModelScope)

        setInitialScanDelay()
    }

    /**
     * runBlocking holds the frame handler's calling thread until every resulting action has been
     * emitted, so the next frame sees the updated list set.
     */
    private fun processBarcodeResult(
        data: BarcodeScannerResult,
        frame: FrameHandler.Frame
    ) = runBlocking {
        // With the AR overlay shown and auto-selection off, frames change nothing; items enter the
        // list only through BarcodeArClicked.
        if (arOverlayEnabled && !arOverlayAutoSelectionEnabled) {
            return@runBlocking // Selection should occur only by overlay click if AR overlay enabled
        }
        // UNIQUE keeps one item per UUID within a frame. COUNTING keeps duplicates, and since
        // items are processed in order, a second copy of a new barcode already finds its UUID in
        // the set that addNewBarcode updated for the first copy.
        val frameResult = when (useCase.mode) {
            MultipleBarcodesScanningMode.COUNTING -> data.barcodes
            MultipleBarcodesScanningMode.UNIQUE -> data.barcodes.distinctBy { barcodeItem ->
                getUniqueBarcodeUUID(barcodeItem)
            }
        }
        if (frameResult.isEmpty()) return@runBlocking

        // Each item yields zero, one or two actions, which are flattened into one list.
        val actions = frameResult.map { barcodeItem ->
            processBarcodeItem(barcodeItem)
        }.flatten()

        // The sound plays once per frame, and only if some item produced an action.
        if (actions.isNotEmpty()) {
            playBleepSound()
        }
        // Each emit runs in its own coroutine in viewModelScope, and awaitAll waits until all of
        // them have completed.
        actions.map { action ->
            viewModelScope.async { barcodeActions.emit(action) }
        }.awaitAll()
    }

    /**
     * Three cases: listed with data goes to counting or is skipped, listed without data yet yields
     * nothing, and unlisted is added.
     */
    private suspend fun processBarcodeItem(
        barcodeItem: BarcodeItem
    ): List<BarcodeAction> {
        val uuid = getUniqueBarcodeUUID(barcodeItem)

        return if (barcodesInTheList.value.contains(uuid)) {
            // Barcode is already in the list!
            val formattedBarcodeData = scannedBarcodes.value[uuid] ?: return emptyList()
            when (useCase.mode) {
                MultipleBarcodesScanningMode.COUNTING -> addCountedBarcode(uuid, formattedBarcodeData)
                MultipleBarcodesScanningMode.UNIQUE -> emptyList() // Anyway we skip barcodes already in the list!
            }
        } else { // It's the new barcode
            addNewBarcode(uuid, barcodeItem)
        }
    }

    /**
     * Example with countingRepeatDelay 1000 and timestamp 5000: at 5600 the difference of 600 is
     * below the delay and the scan is dropped; at 6200 it yields UpdateTimestamp and CounterUp. A
     * null timestamp always counts.
     */
    private suspend fun addCountedBarcode(
        uuid: String,
        formattedBarcodeData: BarcodeFormattedData
    ): List<BarcodeAction> {
        // Skip recently added barcode
        val timestamp = formattedBarcodeData.timestamp
        if (timestamp != null && (currentSyncTimeMillis() - timestamp) < useCase.countingRepeatDelay) {
            return emptyList()
        }
        return listOf(
            BarcodeAction.UpdateTimestamp(uuid),
            BarcodeAction.CounterUp(uuid)
        )
    }

    private suspend fun addNewBarcode(
        uuid: String,
        barcodeItem: BarcodeItem
    ): List<BarcodeAction> {
        // The UUID is added to the set before any action is emitted, so later items in the same
        // frame see it as listed.
        barcodesInTheList.update { it.plus(uuid) }
        val formattedBarcode = scannedBarcodes.value[uuid]
        // Add the barcode to the existing
        return if (formattedBarcode != null) {
            // The barcode is already known from an earlier scan, for example one removed from the
            // list. Its count is reset to 1 and its timestamp refreshed instead of adding a second
            // entry.
            listOf(
                BarcodeAction.UpdateTimestamp(uuid),
                BarcodeAction.SetCount(uuid, 1)
            )
        } else { // Add the new one
            listOf(
                BarcodeAction.AddBarcode(
                    barcodeItem,
                    count = 1,
                    withTimeStamp = true
                )
            )
        }
    }

    /**
     * Actions that fall to else return at once and skip the continuous-scanning reset at the end.
     */
    override suspend fun processAction(action: UiAction) {
        when (action) {
            is BarcodeAction.CounterUp -> barcodeActions.emit(BarcodeAction.CounterUp(action.uuid))
            is BarcodeAction.CounterDown -> barcodeActions.emit(BarcodeAction.CounterDown(action.uuid))
            is BarcodeEditCount -> {
                // The count dialog opens only in COUNTING mode and only for a barcode that
                // scannedBarcodes knows.
                val itemUuid = action.uuid
                val formattedBarcodeData = scannedBarcodes.value[itemUuid]
                if (formattedBarcodeData != null) {
                    when (useCase.mode) {
                        MultipleBarcodesScanningMode.COUNTING -> countEditDialog.value = ManualEditDialogData(
                            itemUuid,
                            formattedBarcodeData.count
                        )
                        MultipleBarcodesScanningMode.UNIQUE -> { }
                    }
                }
            }
            is BarcodeSetCount -> {
                val itemUuid = action.uuid
                // For an unknown UUID nothing is emitted and the dialog stays open.
                if (scannedBarcodes.value[itemUuid] != null) {
                    barcodeActions.emit(BarcodeAction.SetCount(itemUuid, action.count))
                    countEditDialog.value = null
                }
            }
            is BarcodeDeleteItem -> barcodeActions.emit(BarcodeAction.DeleteBarcode(action.uuid))
            is BarcodeSubmit -> {
                // Guards submission again here, because BarcodeSubmit can arrive without the
                // submit button state being checked.
                if (barcodes.value.isEmpty() && !useCase.allowEmptySubmission) return
                val zoomFactor = zoomState.value.zoomFactor
                // Items whose barcodeItem is null are left out of the result; each kept item
                // carries its count.
                _resultFlow.emit(
                    BarcodeScannerUiResult(
                        selectedZoomFactor = zoomFactor.toDouble(),
                        items = barcodes.value.mapNotNull { barcodeFormattedData ->
                            barcodeFormattedData.barcodeItem?.toV2(barcodeFormattedData.count)
                        }
                    )
                )
            }
            is BarcodeClearAll -> {
                // Clears the list set before emitting ClearAll, so the derived flows empty at
                // once.
                barcodesInTheList.value = emptySet()
                barcodeActions.emit(BarcodeAction.ClearAll)
            }
            is BarcodeRetryMapping -> {
                showErrorDialog.value = false
                // Returns early and skips the continuous-scanning reset.
                onRetryErrorClicked()
                return
            }
            is BarcodeArClicked -> {
                val uuid = getUniqueBarcodeUUID(action.barcodeItem)
                when (useCase.mode) {
                    MultipleBarcodesScanningMode.COUNTING -> proceedCountingModeArClick(uuid)
                    MultipleBarcodesScanningMode.UNIQUE -> proceedUniqueModeArClick(uuid)
                }
            }
            is BarcodeCancelCounter -> {
                countEditDialog.value = null
            }
            is BarcodeCancelError -> {
                showErrorDialog.value = false
                // Delete all failed barcodes
                for (uuid in scannedBarcodes.value.filter { it.value.isError }.keys) {
                    barcodeActions.emit(BarcodeAction.DeleteBarcode(uuid))
                }
            }
            else -> return
        }

        // After a submit in continuous mode, the scan delay restarts and the list, the scanned
        // data and the mapping state are all reset for the next batch.
        if (enableContinuousScanning && action is BarcodeSubmit) {
            setInitialScanDelay()
            barcodesInTheList.value = emptySet()
            resetScannedBarcodes()
            resetMapping()
        }
    }

    /**
     * With an empty list the screen closes, even when allowEmptySubmission is set.
     */
    override fun submitCurrentResult() {
        viewModelScope.launch {
            if (barcodes.value.isNotEmpty()) {
                actions.emit(BarcodeSubmit)
            } else {
                forceClose()
            }
        }
    }

    /**
     * Toggles the item: a listed UUID is removed, an unlisted valid one is added with a sound, an
     * errored one opens the error dialog, and an unknown UUID is ignored.
     */
    private suspend fun proceedUniqueModeArClick(uuid: String) {
        if (barcodesInTheList.value.contains(uuid)) {
            barcodesInTheList.value = barcodesInTheList.value.minus(uuid)
        } else {
            val formattedBarcodeData = scannedBarcodes.value[uuid]
                ?: return
            if (!formattedBarcodeData.isError) {
                barcodesInTheList.value = barcodesInTheList.value.plus(uuid)
                playBleepSound()
            } else {
                showErrorDialog.value = true
            }
        }
    }

    /**
     * Each click adds one to the count and refreshes the timestamp. Adding to the set has no
     * effect when the UUID is already listed.
     */
    private suspend fun proceedCountingModeArClick(uuid: String) {
        val formattedBarcodeData = scannedBarcodes.value[uuid]
            ?: return
        if (formattedBarcodeData.isError) {
            showErrorDialog.value = true
            return
        }
        barcodeActions.emit(BarcodeAction.CounterUp(uuid))
        barcodeActions.emit(BarcodeAction.UpdateTimestamp(uuid))
        barcodesInTheList.value = barcodesInTheList.value.plus(uuid)
        playBleepSound()
    }

    /**
     * The count a newly added barcode starts with in scannedBarcodes.
     */
    override val initialCount: Int get() = when (useCase.mode) {
        MultipleBarcodesScanningMode.COUNTING -> {
            if (useCase.arOverlay.visible) {
                // If AR overlay is enabled, the item count is incremented on click
                0
            } else 1
        }
        MultipleBarcodesScanningMode.UNIQUE -> 1
    }

    /**
     * Highlights exactly the barcodes whose UUID is in the list set.
     */
    override fun shouldHighlight(barcodeItem: BarcodeItem): Boolean {
        val uuid = getUniqueBarcodeUUID(barcodeItem)
        return barcodesInTheList.value.contains(uuid)
    }

    override fun onArBarcodeItemClick(barcodeItem: BarcodeItem) {
        viewModelScope.launch {
            actions.emit(BarcodeArClicked(barcodeItem))
        }
    }

    /**
     * Only removes the UUID from the list set.
     */
    override suspend fun onDeleteBarcode(uuid: String) {
        barcodesInTheList.update { it.minus(uuid) }
    }

    fun onClearClick() {
        viewModelScope.launch {
            actions.emit(BarcodeClearAll)
        }
    }

    fun onSubmitClick() {
        viewModelScope.launch {
            actions.emit(BarcodeSubmit)
        }
    }

    fun onItemDelete(uuid: String) {
        viewModelScope.launch {
            actions.emit(BarcodeDeleteItem(uuid))
        }
    }

    fun onCounterMinus(uuid: String) {
        viewModelScope.launch {
            actions.emit(BarcodeAction.CounterDown(uuid))
        }
    }

    fun onCounterPlus(uuid: String) {
        viewModelScope.launch {
            actions.emit(BarcodeAction.CounterUp(uuid))
        }
    }

    fun onCounterManual(uuid: String) {
        viewModelScope.launch {
            actions.emit(BarcodeEditCount(uuid))
        }
    }

    /**
     * Errors on barcodes outside the list are ignored, so they open no dialog.
     */
    override suspend fun onBarcodeDataError(uuid: String) {
        if (barcodesInTheList.value.contains(uuid)) {
            // Incorrect barcode in the list. Show error dialog
            showErrorDialog.value = true
        }
    }

    /**
     * These dialog handlers launch with the given dispatcher, unlike the other UI handlers.
     */
    fun onSetBarcodeCounter(uuid: String, count: Int) {
        viewModelScope.launch(dispatcher) {
            actions.emit(BarcodeSetCount(uuid, count))
        }
    }

    fun onCancelBarcodeCounter() {
        viewModelScope.launch(dispatcher) {
            actions.emit(BarcodeCancelCounter)
        }
    }

    fun onCancelErrorDialogClick() {
        viewModelScope.launch(dispatcher) {
            actions.emit(BarcodeCancelError)
        }
    }

    fun onRetryErrorDialogClicked() {
        viewModelScope.launch(dispatcher) {
            actions.emit(BarcodeRetryMapping)
        }
    }

    /**
     * An open dialog is closed first and false is returned. The error dialog takes priority over
     * the count dialog, and only with no dialog open does the base class handle back.
     */
    override fun goBack(): Boolean = when {
        showErrorDialog.value -> {
            viewModelScope.launch(dispatcher) {
                actions.emit(BarcodeCancelError)
            }
            false
        }
        showCountEditDialog.value -> {
            viewModelScope.launch(dispatcher) {
                actions.emit(BarcodeCancelCounter)
            }
            false
        }
        else -> super.goBack()
    }

    /**
     * Private actions that only this view model's processAction handles.
     */
    private class BarcodeDeleteItem(val uuid: String) : UiAction
    private object BarcodeClearAll : UiAction
    private class BarcodeEditCount(val uuid: String) : UiAction
    private class BarcodeSetCount(val uuid: String, val count: Int) : UiAction
    private object BarcodeCancelCounter : UiAction
}
