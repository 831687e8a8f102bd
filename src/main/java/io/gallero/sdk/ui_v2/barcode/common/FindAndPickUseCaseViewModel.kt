/*
 * Runs a find-and-pick barcode screen. Each expected barcode from the use case is registered under
 * its value with a count of zero, and camera detections of those barcodes emit counter-up actions.
 * Counting is throttled by a repeat delay and capped at the expected count. Frame results come in
 * through a result handler, which runs on the frame thread and turns detections into BarcodeAction
 * values on barcodeActions; user taps are emitted as UiAction values on actions and handled in
 * processAction. The scannedBarcodes map feeds the derived list, count, requestedCount and
 * submit-enabled flows. While any dialog is open, frame analysis is paused.
 */
package io.gallero.sdk.ui_v2.barcode.common

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import io.gallero.common.Result
import io.gallero.sdk.barcode.BarcodeFormat
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.barcode.getTextWithExtension
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui_v2.barcode.common.mappers.toV2
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.common.model.ManualEditDialogData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeInfoMapping
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemMapper
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiItem
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.barcode.configuration.ExpectedBarcode
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.common.utils.currentSyncTimeMillis
import io.gallero.sdk.ui_v2.common.viewmodel.UiAction
import io.gallero.sdk.util.snap.SoundController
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
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.CoroutineContext

/**
 * configuration.useCase must be a FindAndPickScanningMode, or the cast during construction throws.
 * If scannerWrapper is a failure, init emits it as a close action and no frame handler is ever
 * created.
 */
class FindAndPickUseCaseViewModel(
    override val configuration: BarcodeScannerScreenConfiguration,
    nativeConfiguration: BarcodeNativeConfiguration,
    scannerWrapper: Result<BarcodeScanner>,
    dispatcher: CoroutineContext,
    flashAvailable: Boolean,
    beeper: SoundController,
) : BaseBarcodeViewModel(configuration.cameraConfiguration, nativeConfiguration, dispatcher, flashAvailable, beeper) {

    /**
     * Dialog state for the screen. Frames are analysed only while the state is None.
     */
    sealed class FindAndPickDialog

    object None : FindAndPickDialog()

    object FindAndPickDialogPartial : FindAndPickDialog()

    object FindAndPickDialogConfirmation : FindAndPickDialog()

    /**
     * Opened for manual count entry. It carries the entry's uuid, its current count, and its
     * expectedCount as the maximum.
     */
    class FindAndPickDialogEditCount(val data: ManualEditDialogData) : FindAndPickDialog()

    /**
     * The private actions below are emitted by the public click handlers and consumed only by
     * processAction in this class.
     */
    private object BarcodeCancelConfirmation : UiAction

    private class BarcodeSetCount(
        val uuid: String,
        val count: Int,
    ) : UiAction

    private class BarcodeEditCount(
        val uuid: String,
    ) : UiAction

    private class BarcodeDeleteItem(
        val uuid: String,
    ) : UiAction

    private object BarcodeCancelCounter : UiAction

    private object BarcodeReset : UiAction

    private val _dialog: MutableStateFlow<FindAndPickDialog> = MutableStateFlow(None)
    val dialog: StateFlow<FindAndPickDialog> = _dialog

    /**
     * Becomes true as soon as any dialog other than None is set.
     */
    val showDialog = dialog.map {
        it != None
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Unchecked cast: a use case of another mode throws ClassCastException here.
     */
    private val useCase: FindAndPickScanningMode = configuration.useCase as FindAndPickScanningMode

    /**
     * Both AR flags are read once at construction, so later changes to the use case object are not
     * seen.
     */
    private val arOverlayEnabled = useCase.arOverlay.visible
    private val arOverlayAutoSelectionEnabled = useCase.arOverlay.automaticSelectionEnabled

    /**
     * Frames are analysed only while permission is granted, the camera is not hovered, and no dialog
     * is open. An open dialog therefore pauses counting.
     */
    private var scanProcessingEnabled: StateFlow<Boolean> = combine(
        permissionEnabled,
        cameraHovered,
        dialog,
    ) { permitted, hovered, mDialog ->
        permitted && !hovered && mDialog is None
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    override var frameHandler: BarcodeScannerFrameHandler? = null
    override val barcodeInfoMapping: BarcodeInfoMapping? = null
    override val barcodeItemMapper: BarcodeItemMapper? = null

    /**
     * Holds every registered entry, counted or not, in map order. Only expected barcodes are ever
     * added by this class.
     */
    val barcodes = scannedBarcodes.map { it.values.toList() }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val count = barcodes.map { list ->
        list.sumOf { it.count }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    /**
     * Sum of the expected counts, for example 3 + 2 = 5 for two entries.
     */
    val requestedCount = barcodes.map { list ->
        list.sumOf { it.expectedCount }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    /**
     * && binds tighter than ||, so the rule is (count > 0 and partial scans allowed) or count ≥
     * requested. For example, with requested 5 and count 2 the button is enabled only when partial
     * scans are allowed. With no expected barcodes, 0 ≥ 0 enables it.
     */
    val submitButtonEnabled = combine(count, requestedCount) { current, requested ->
        current > 0 && useCase.allowPartialScan || current >= requested
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Invoked for each analysed frame. It counts detections only when processing is enabled and
     * the frame holds at least one barcode. Scanner failures, and exceptions other than
     * Result.Failure, end the screen.
     */
    private val resultHandler =
        BarcodeScannerFrameHandler.ResultHandler { result, frame ->
            var handledResult = result
            if (handledResult is Result.Success<BarcodeScannerResult>) {
                try {
                    val res = handledResult.data

                    if (scanProcessingEnabled.value && res.barcodes.isNotEmpty()) {
                        processBarcodeResult(res, frame)
                    }
                } catch (e: Result.Failure) {
                    // ignored
                } catch (e: Throwable) {
                    // Any other exception is turned into a failure, which the close path below
                    // then handles.
                    handledResult = Result.UnknownError(e.message ?: "Unknown error")
                }
            }

            // Cancellation is not treated as an error. Every other failure disables the frame
            // handler and emits a close action.
            if (handledResult is Result.Failure && handledResult !is Result.OperationCanceledError) {
                try {
                    val failure = handledResult
                    frameHandler?.isEnabled = false
                    viewModelScope.launch {
                        _closeAction.emit(failure)
                    }
                } catch (e: Result.Failure) {
                    // ignored
                } catch (e: Throwable) {
                    Result.UnknownError(e.message ?: "Unknown error")
                }
            }

            return@ResultHandler false
        }

    init {
        if (scannerWrapper is Result.Failure) {
            viewModelScope.launch {
                _closeAction.emit(scannerWrapper)
            }
        } else {
            // Reached only when scannerWrapper is not a failure, so getOrThrow returns the
            // scanner.
            initViewModel(scannerWrapper.getOrThrow())
        }
    }

    private fun initViewModel(scanner: BarcodeScanner) {
        // Registration runs asynchronously. A frame that arrives before its entry exists finds no
        // match in processBarcodeItem and is ignored.
        viewModelScope.launch {
            useCase.expectedBarcodes.map { barcode ->
                viewModelScope.async { onRegisterExpectedBarcode(barcode) }
            }.awaitAll()
        }

        // Initiate beeper.
        setupBeeper(configuration.sound, configuration.vibration.enabled)

        setUpAutoCancelTimeout()

        // Setup barcode scanner.
        val scannerConfiguration = configuration.scannerConfiguration
        if (useCase.arOverlay.visible) {
            // This changes the configuration object taken from the screen configuration before the
            // scanner receives it.
            scannerConfiguration.optimizedForOverlays = true
        }
        scanner.setConfiguration(scannerConfiguration)

        frameHandler = BarcodeScannerFrameHandler(scanner).also {
            it.setScanningInterval(DEFAULT_SCANNING_INTERVAL_MS)
            it.addResultHandler(resultHandler)
        }

        // Keeps the handler's enabled flag in step with the base class flow for as long as the
        // view model lives.
        frameHandlerEnabled.onEach { enabled ->
            frameHandler?.isEnabled = enabled
        }.launchIn(viewModelScope)

        setInitialScanDelay()
    }

    /**
     * The uuid is the raw barcode value, and the title falls back to that value. Registering the
     * same value again replaces the entry, which resets its count to 0.
     */
    override suspend fun onRegisterExpectedBarcode(expectedBarcode: ExpectedBarcode) {
        val uuid = getUuid(expectedBarcode)
        val newData = BarcodeFormattedData(
            uuid = uuid,
            title = expectedBarcode.title ?: expectedBarcode.barcodeValue,
            subtitle = "",
            barcodeImage = expectedBarcode.image,
            count = 0,
            expectedCount = expectedBarcode.count,
            isError = false,
            filterMismatch = false,
            barcodeItem = null,
        )
        scannedBarcodes.value += uuid to newData
    }

    /**
     * runBlocking holds the frame thread until every action of this frame has been emitted.
     */
    private fun processBarcodeResult(barcodeScannerResult: BarcodeScannerResult, frame: FrameHandler.Frame): Unit = runBlocking {
        // In this mode counting happens only through taps on the overlay, which go to
        // proceedArClick.
        if (arOverlayEnabled && !arOverlayAutoSelectionEnabled) {
            return@runBlocking // Ignore frame analysis when AR overlay is enabled without automatic selection.
        }
        if (barcodeScannerResult.barcodes.isEmpty()) {
            return@runBlocking
        }

        // Detections that share a uuid are counted once per frame. For example, two detections of
        // the same text in one frame produce a single CounterUp.
        val result = barcodeScannerResult.barcodes.distinctBy { getUuid(it) }.map {
            processBarcodeItem(
                barcodeItem = it,
            )
        }.flatten()
        if (result.isNotEmpty()) {
            // The sound plays at most once per frame, however many entries were counted.
            playBleepSound()
        }
        // Each emission runs in its own async coroutine, and awaitAll waits until all of them
        // finish.
        result.map { item -> viewModelScope.async { barcodeActions.emit(item) } }.awaitAll()
    }

    /**
     * Returns CounterUp, then an optional UpdateImage, then UpdateTimestamp. It returns an empty
     * list for unknown, throttled or full entries.
     */
    private fun processBarcodeItem(barcodeItem: BarcodeItem): List<BarcodeAction> {
        val uuid = getUuid(barcodeItem)
        val actions = mutableListOf<BarcodeAction>()

        // A barcode that was not registered as expected produces no actions.
        val formattedData = scannedBarcodes.value[getUuid(barcodeItem)] ?: return actions.toList()
        val timestamp = formattedData.timestamp
        // For example, with a repeat delay of 1000 and a last count at 5000, a scan at 5400 is
        // ignored (400 < 1000). A scan at 6000 counts.
        if (timestamp != null && currentSyncTimeMillis() - timestamp < useCase.countingRepeatDelay) {
            return emptyList() // throttle repeated counting
        }
        // An expectedCount of 0 means no cap. An entry expecting 3 that already has 3 is not
        // counted again.
        if (formattedData.expectedCount > 0 && formattedData.count >= formattedData.expectedCount) {
            return emptyList()
        }

        actions.add(BarcodeAction.CounterUp(uuid))

        // A failed bitmap conversion closes the screen through getBitmapFromResult.
        barcodeItem.sourceImage?.toBitmap()?.getBitmapFromResult()?.let {
            actions.add(BarcodeAction.UpdateImage(uuid, it))
        }

        actions.add(BarcodeAction.UpdateTimestamp(uuid))

        return actions.toList()
    }

    /**
     * A known entry is returned as a copy whose isError is true while its count is ≤ 0 and
     * automatic AR selection is off. An unknown item gets a fresh zero-count entry, which is not
     * stored.
     */
    override fun getFormattedData(barcodeItem: BarcodeItem): BarcodeFormattedData {
        return scannedBarcodes.value[getUniqueBarcodeUUID(barcodeItem)]
            ?.let {
                it.copy(
                    // barcodes not counted yet are marked as errors while AR automatic selection is disabled
                    isError = it.count <= 0 && !useCase.arOverlay.automaticSelectionEnabled,
                )
            } ?: BarcodeFormattedData(
            uuid = getUuid(barcodeItem),
            title = barcodeItem.text,
            subtitle = "",
            count = 0,
            expectedCount = 0,
            isError = false,
            filterMismatch = false,
            barcodeItem = barcodeItem,
        )
    }

    override suspend fun processAction(action: UiAction) {
        when (action) {
            is BarcodeAction.CounterUp -> {
                // A manual plus skips both the repeat-delay throttle and the expected-count cap
                // that frame scanning applies.
                barcodeActions.emit(BarcodeAction.CounterUp(action.uuid))
                barcodeActions.emit(BarcodeAction.UpdateTimestamp(action.uuid))
            }
            is BarcodeAction.CounterDown -> {
                val barcode = scannedBarcodes.value[action.uuid] ?: return
                // The count stops at zero: at count 0 a minus does nothing.
                if (barcode.count > 0) {
                    barcodeActions.emit(BarcodeAction.SetCount(action.uuid, barcode.count - 1))
                    barcodeActions.emit(BarcodeAction.UpdateTimestamp(action.uuid))
                }
            }
            is BarcodeEditCount -> {
                val barcode = scannedBarcodes.value[action.uuid] ?: return
                // Opening this dialog also pauses frame analysis until the dialog is closed.
                _dialog.value = FindAndPickDialogEditCount(
                    ManualEditDialogData(uuid = action.uuid, count = barcode.count, maxCount = barcode.expectedCount),
                )
                barcodeActions.emit(BarcodeAction.UpdateTimestamp(action.uuid))
            }
            is BarcodeSetCount -> {
                // Unknown uuids are ignored and leave the dialog open. The count is not clamped
                // against maxCount here.
                scannedBarcodes.value[action.uuid] ?: return
                _dialog.value = None
                barcodeActions.emit(BarcodeAction.SetCount(action.uuid, action.count))
            }
            is BarcodeDeleteItem -> {
                // Sets the count to zero but keeps the entry in the list.
                barcodeActions.emit(BarcodeAction.SetCount(action.uuid, 0))
            }
            is BarcodeSubmit -> {
                // Nothing is emitted while the list is empty.
                if (barcodes.value.isNotEmpty()) {
                    _resultFlow.emit(
                        BarcodeScannerUiResult(
                            zoomState.value.zoomFactor.toDouble(),
                            barcodes.value.map { barcode ->
                                barcode.barcodeItem?.toV2(barcode.count) ?: run {
                                    // build virtual barcode item when no real barcode scans were received.
                                    val expectedBarcode = useCase.expectedBarcodes.firstOrNull {
                                        getUuid(it) == barcode.uuid
                                    }
                                    // The text falls back to the uuid when no expected barcode
                                    // matches. The format is NONE and there are no bytes.
                                    val fakeBarcode = BarcodeItem(
                                        text = expectedBarcode?.barcodeValue ?: barcode.uuid,
                                        rawBytes = ByteArray(0),
                                        quad = listOf(),
                                        format = BarcodeFormat.NONE,
                                    )
                                    BarcodeScannerUiItem(fakeBarcode, barcode.count)
                                }
                            },
                        ),
                    )

                    // In continuous mode the same screen starts over, with the expected barcodes
                    // registered again at zero.
                    if (enableContinuousScanning) {
                        setInitialScanDelay()
                        resetScannedBarcodes()
                        resetMapping()
                    }
                }
            }
            is BarcodeReset -> {
                // Every entry's count is set to zero. The entries themselves stay.
                scannedBarcodes.value.values.forEach {
                    barcodeActions.emit(BarcodeAction.SetCount(it.uuid, 0))
                }
            }
            is BarcodeArClicked -> {
                val uuid = getUniqueBarcodeUUID(action.barcodeItem)
                proceedArClick(uuid, action.barcodeItem)
            }
            is BarcodeCancelCounter -> _dialog.value = None
            is BarcodeCancelConfirmation -> _dialog.value = None
            else -> {}
        }
    }

    private suspend fun launchSubmissionDialogIfNeeded(barcodes: List<BarcodeFormattedData>) {
        if (useCase.confirmationAlertDialogEnabled) {
            // Counts must match exactly. For example, expected [2, 1] with counts [2, 1] opens the
            // dialog, but [2, 0] does not.
            val isAllBarcodesReachedRequestedCount = barcodes.all { it.count == it.expectedCount }
            if (isAllBarcodesReachedRequestedCount && barcodes.isNotEmpty()) {
                _dialog.value = FindAndPickDialogConfirmation
            }
        }
    }

    /**
     * The uuid is ignored; the whole list is checked again after each increment.
     */
    override suspend fun onBarcodeCounterUp(uuid: String) {
        launchSubmissionDialogIfNeeded(scannedBarcodes.value.values.toList())
    }

    override suspend fun onBarcodeCounterSetupUp(uuid: String, newValue: Int) {
        launchSubmissionDialogIfNeeded(scannedBarcodes.value.values.toList())
    }

    /**
     * After the base reset, the expected barcodes are registered again asynchronously with zero
     * counts.
     */
    override fun resetScannedBarcodes() {
        super.resetScannedBarcodes()
        viewModelScope.launch {
            useCase.expectedBarcodes.map { barcode ->
                viewModelScope.async { onRegisterExpectedBarcode(barcode) }
            }.awaitAll()
        }
    }

    private suspend fun proceedArClick(uuid: String, barcodeItem: BarcodeItem) {
        val barcode = scannedBarcodes.value[uuid] ?: return
        // Taps are ignored for error entries, for full entries and when automatic selection is on.
        // An entry with expectedCount 0 always satisfies count ≥ expectedCount.
        if (barcode.isError || barcode.count >= barcode.expectedCount) return
        if (useCase.arOverlay.automaticSelectionEnabled) return

        // Unlike the frame path, a failed conversion here is skipped without closing the screen.
        barcodeItem.sourceImage?.toBitmap()?.getOrNull()?.let {
            barcodeActions.emit(BarcodeAction.UpdateImage(uuid, it))
        }
        barcodeActions.emit(BarcodeAction.UpdateTimestamp(uuid))
        barcodeActions.emit(BarcodeAction.CounterUp(uuid))
        playBleepSound()
    }

    /**
     * A failure is emitted as a close action, and null is returned so that no image update is
     * added.
     */
    private fun Result<Bitmap>.getBitmapFromResult(): Bitmap? = when (this) {
        is Result.Success -> data
        is Result.Failure -> {
            val failure = this
            viewModelScope.launch {
                _closeAction.emit(failure)
            }
            null
        }
    }

    /**
     * An entry is highlighted once it has been counted at least once.
     */
    override fun shouldHighlight(barcodeItem: BarcodeItem): Boolean {
        return (scannedBarcodes.value[getUuid(barcodeItem)]?.count ?: 0) > 0
    }

    override fun onArBarcodeItemClick(barcodeItem: BarcodeItem) {
        viewModelScope.launch {
            actions.emit(BarcodeArClicked(barcodeItem))
        }
    }

    fun onResetClick() {
        viewModelScope.launch {
            actions.emit(BarcodeReset)
        }
    }

    fun onConfirmationDiscarded() {
        viewModelScope.launch {
            actions.emit(BarcodeCancelConfirmation)
        }
    }

    fun onSubmitApproved() {
        viewModelScope.launch {
            actions.emit(BarcodeSubmit)
        }
    }

    fun onSubmitClick() {
        viewModelScope.launch {
            // The partial dialog is shown instead of submitting when it is enabled and any entry
            // is below its expected count.
            if (useCase.partialScannedAlertDialogEnabled && barcodes.value.isNotEmpty() &&
                barcodes.value.any { it.count < it.expectedCount }
            ) {
                _dialog.value = FindAndPickDialogPartial
                return@launch
            }
            actions.emit(BarcodeSubmit)
        }
    }

    /**
     * An empty list closes the screen instead of emitting a result.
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

    fun onItemReset(uuid: String) {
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

    fun onSetBarcodeCounter(uuid: String, count: Int) {
        // These two handlers launch on the injected dispatcher, while the others use the scope's
        // default.
        viewModelScope.launch(dispatcher) {
            actions.emit(BarcodeSetCount(uuid, count))
        }
    }

    fun onCancelBarcodeCounter() {
        viewModelScope.launch(dispatcher) {
            actions.emit(BarcodeCancelCounter)
        }
    }

    /**
     * An open dialog is dismissed and false is returned. With no dialog open, the base class
     * decides.
     */
    override fun goBack(): Boolean {
        when (dialog.value) {
            is FindAndPickDialogPartial, is FindAndPickDialogConfirmation -> {
                viewModelScope.launch(dispatcher) {
                    actions.emit(BarcodeCancelConfirmation)
                }
                return false
            }
            is FindAndPickDialogEditCount -> {
                viewModelScope.launch(dispatcher) {
                    actions.emit(BarcodeCancelCounter)
                }
                return false
            }
            else -> return super.goBack()
        }
    }

    override fun getUniqueBarcodeUUID(item: BarcodeItem): String = getUuid(item)

    /**
     * Expected barcodes are keyed by their raw value and scanned items by getTextWithExtension. A
     * scan counts only if these strings are equal.
     */
    private fun getUuid(expectedBarcode: ExpectedBarcode) = expectedBarcode.barcodeValue
    private fun getUuid(barcodeItem: BarcodeItem) = barcodeItem.getTextWithExtension()

    companion object {
        // Interval passed to the frame handler's setScanningInterval.
        private const val DEFAULT_SCANNING_INTERVAL_MS = 10L
    }
}
