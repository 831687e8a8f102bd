/*
 * Runs a single-barcode scan screen as a state machine over SingleScanningStep, held in the
 * private steps flow. Camera frames reach resultHandler, which, while scanning is enabled, picks
 * the focused barcode and moves to LoadingData. A collector started in initViewModel reacts to
 * every step: it beeps, requests data mapping, emits the result or closes the screen. Mapping
 * callbacks from the base class move LoadingData on to PresentingResult or MappingFailure, and UI
 * clicks are emitted as actions that processAction turns into step changes. The init block sits
 * last so that every property, including resultHandler and useCase, is set before initViewModel
 * reads it.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.lifecycle.viewModelScope
import io.gallero.common.Result
import io.gallero.common.mapSuccess
import io.gallero.common.onFailure
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui_v2.barcode.common.mappers.toV2
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeInfoMapping
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemMapper
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.common.utils.currentSyncTimeMillis
import io.gallero.sdk.ui_v2.common.viewmodel.UiAction
import io.gallero.sdk.util.snap.SoundController
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class SingleScanningUseCaseViewModel(
    override val configuration: BarcodeScannerScreenConfiguration,
    nativeConfiguration: BarcodeNativeConfiguration,
    scannerWrapper: Result<BarcodeScanner>,
    dispatcher: CoroutineContext,
    flashAvailable: Boolean,
    beeper: SoundController,
) : BaseBarcodeViewModel(
    configuration.cameraConfiguration,
    nativeConfiguration,
    dispatcher,
    flashAvailable,
    beeper,
) {
    companion object {
        /**
         * A detection within 500 ms of the last accepted one is dropped: last accepted at 1000 and
         * a frame at 1300 gives 1500 > 1300, so it is skipped, while a frame at 1600 goes through.
         */
        private const val TIMEOUT_AFTER_LAST_FRAME_PROCESSED_MS: Int = 500
        private const val DEFAULT_SCANNING_INTERVAL_MS = 10L
    }

    /**
     * Assigned only when the scanner Result succeeded and stays null otherwise, which is why every
     * use goes through a null-safe call.
     */
    override var frameHandler: BarcodeScannerFrameHandler? = null
    /**
     * Read by resultHandler and written only by the steps collector, which sets it to true in the
     * Scanning step alone.
     */
    private var scanProcessingEnabled = false

    /**
     * The cast throws on construction if the configured use case is not SingleScanningMode.
     */
    private val useCase = configuration.useCase as SingleScanningMode
    /**
     * Starts at Scanning, but nothing reacts to it until initViewModel launches its collector.
     */
    private val steps = MutableStateFlow<SingleScanningStep>(SingleScanningStep.Scanning)
    /**
     * Eager sharing keeps value current for showConfirmationDialog and goBack even with no UI
     * subscriber, and it reads PermissionDenied until combine first emits.
     */
    internal val uiSteps: StateFlow<SingleScanningStep> =
        combine(permissionEnabled, steps) { enabled, step ->
            if (enabled) step else SingleScanningStep.PermissionDenied
        }.stateIn(viewModelScope, SharingStarted.Eagerly, SingleScanningStep.PermissionDenied)

    /**
     * Zero means no detection has been accepted yet, so the first one passes without a throttle
     * check.
     */
    private var lastScanningTime = 0L

    /**
     * With the overlay visible and auto selection off, frames never select a barcode, and
     * selection comes only from onArBarcodeItemClick.
     */
    private val arOverlayEnabled = useCase.arOverlay.visible
    private val arOverlayAutoSelectionEnabled = useCase.arOverlay.automaticSelectionEnabled
    override val barcodeInfoMapping: BarcodeInfoMapping = useCase.barcodeInfoMapping
    override val barcodeItemMapper: BarcodeItemMapper? = barcodeInfoMapping.barcodeItemMapper

    // The confirmation sheet is shown while a barcode is loading, presented or failed to map
    val showConfirmationDialog: StateFlow<Boolean> = uiSteps.map {
        // Built from uiSteps, so denied permission also hides the sheet.
        it is SingleScanningStep.MappingFailure ||
            it is SingleScanningStep.LoadingData ||
            it is SingleScanningStep.PresentingResult
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Successful results are dropped unless scanProcessingEnabled is true. A scanner failure
     * disables the frame handler and sets Error, and the collector then closes the screen with
     * that error.
     */
    private val resultHandler = BarcodeScannerFrameHandler.ResultHandler { result, frame ->
        result.mapSuccess {
            if (scanProcessingEnabled) {
                processBarcodeResult(it, frame)
            }
        }.onFailure {
            frameHandler?.isEnabled = false
            // The step is set inside a coroutine on viewModelScope rather than directly in the
            // frame callback.
            viewModelScope.launch {
                steps.value = SingleScanningStep.Error(it)
            }
        }
        false
    }

    private fun processBarcodeResult(
        result: BarcodeScannerResult,
        frame: FrameHandler.Frame,
    ) {
        if (result.barcodes.isNotEmpty() && (!arOverlayEnabled || arOverlayAutoSelectionEnabled)) {
            if (lastScanningTime == 0L) {
                lastScanningTime = currentSyncTimeMillis()
            } else if (lastScanningTime + TIMEOUT_AFTER_LAST_FRAME_PROCESSED_MS > currentSyncTimeMillis()) {
                return
            }

            // If no focused barcode is found, the step is left unchanged but lastScanningTime is
            // still refreshed, so the next 500 ms of frames are skipped as well.
            result.barcodes.getFocusedBarcode(frame)?.let {
                steps.value = SingleScanningStep.LoadingData(it)
            }
            lastScanningTime = currentSyncTimeMillis()
        }
    }

    /**
     * Acts only when the pending LoadingData item has this uuid, so a late callback for another
     * barcode, or one arriving after the user left LoadingData, changes nothing.
     */
    override suspend fun onBarcodeDataLoaded(uuid: String) {
        // Update steps only for current BarcodeItem
        when (val currentSteps = steps.value) {
            is SingleScanningStep.LoadingData -> {
                val item = currentSteps.item
                val barcodeItemUUID = getUniqueBarcodeUUID(item)
                if (barcodeItemUUID != uuid) {
                    return
                }
                val barcodeItem = currentSteps.item
                val formattedData = scannedBarcodes.value[uuid]!!
                steps.value = SingleScanningStep.PresentingResult(barcodeItem, formattedData)
            }

            else -> {
                // do nothing
            }
        }
    }

    /**
     * Same guard as onBarcodeDataLoaded: only the item currently loading can move to
     * MappingFailure.
     */
    override suspend fun onBarcodeDataError(uuid: String) {
        // Update steps only for current BarcodeItem
        when (val currentSteps = steps.value) {
            is SingleScanningStep.LoadingData -> {
                val item = currentSteps.item
                val barcodeItemUUID = getUniqueBarcodeUUID(item)
                if (barcodeItemUUID != uuid) {
                    return
                }
                val barcodeItem = currentSteps.item
                steps.value = SingleScanningStep.MappingFailure(barcodeItem)
            }

            else -> {
                // do nothing
            }
        }
    }

    private fun initViewModel(scanner: BarcodeScanner) {
        // Beeper, auto-cancel timeout and frame handler are prepared before the scanner
        // configuration is applied and the step collector starts.
        setupBeeper(configuration.sound, configuration.vibration.enabled)
        setUpAutoCancelTimeout()
        frameHandler = BarcodeScannerFrameHandler(scanner)
        frameHandler?.setScanningInterval(DEFAULT_SCANNING_INTERVAL_MS)
        frameHandler?.addResultHandler(resultHandler)
        val scannerConfiguration = configuration.scannerConfiguration
        // Overlay optimisation is written into the configuration before setConfiguration, so the
        // scanner receives it.
        if (useCase.arOverlay.visible) {
            scannerConfiguration.optimizedForOverlays = true
        }
        scanner.setConfiguration(scannerConfiguration)

        steps.onEach { step ->
            when (step) {
                SingleScanningStep.PermissionDenied -> {
                    scanProcessingEnabled = false
                }

                is SingleScanningStep.LoadingData -> {
                    // Processing is switched off first, so further frames cannot replace the step
                    // while this item is handled.
                    playBleepSound()
                    scanProcessingEnabled = false
                    // Success is emitted by its own branch when the collector sees the new step.
                    if (!useCase.confirmationSheetEnabled) {
                        // Without a confirmation sheet the barcode is accepted right away
                        steps.value = SingleScanningStep.Success(step.item)
                        return@onEach
                    }
                    // If current barcodeItem was not previously added to scannedBarcodes,
                    // add it...
                    val barcodeItemUUID = getUniqueBarcodeUUID(step.item)
                    // A barcode not yet known is added through barcodeActions with initialCount; a
                    // known one keeps its existing entry.
                    if (!scannedBarcodes.value.contains(barcodeItemUUID)) {
                        barcodeActions.emit(BarcodeAction.AddBarcode(step.item, initialCount, false))
                    }
                    // And handle mapping errors
                    else {
                        // An entry already marked isError goes straight to MappingFailure, and
                        // mapDataForBarcodeItem below still runs for it.
                        if (scannedBarcodes.value[barcodeItemUUID]?.isError == true) {
                            steps.value = SingleScanningStep.MappingFailure(step.item)
                        }
                    }
                    // Map data for this barcodeItem
                    mapDataForBarcodeItem(step.item)
                }

                is SingleScanningStep.PresentingResult -> {
                    scanProcessingEnabled = false
                }

                is SingleScanningStep.MappingFailure -> {
                    scanProcessingEnabled = false
                }

                is SingleScanningStep.Error -> {
                    // Error ends the screen: the failure goes out through _closeAction.
                    scanProcessingEnabled = false

                    // close the screen with the scanner error
                    _closeAction.emit(step.error)
                }

                is SingleScanningStep.Success -> {
                    scanProcessingEnabled = false
                    // The result carries the current zoom factor and exactly one item, converted
                    // with toV2(1).
                    _resultFlow.emit(
                        BarcodeScannerUiResult(
                            zoomState.value.zoomFactor.toDouble(),
                            listOf(step.item.toV2(1)),
                        ),
                    )

                    // In continuous mode the scan delay is re-armed and the step returns to
                    // Scanning, which turns processing back on.
                    if (enableContinuousScanning) {
                        setInitialScanDelay()
                        steps.value = SingleScanningStep.Scanning
                    }
                }

                is SingleScanningStep.Scanning -> {
                    scanProcessingEnabled = true
                }
            }
        }.launchIn(viewModelScope)

        // Mirrors the base-class frameHandlerEnabled flag onto the handler for as long as
        // viewModelScope lives.
        frameHandlerEnabled.onEach {
            frameHandler?.isEnabled = it
        }.launchIn(viewModelScope)

        setInitialScanDelay()
    }

    /**
     * These click handlers only emit actions; processAction decides the step change and ignores
     * any action that does not fit the current step.
     */
    fun onRetryErrorDialogClicked() {
        viewModelScope.launch(dispatcher) {
            actions.emit(BarcodeRetryMapping)
        }
    }

    fun onDiscardResultClick() {
        viewModelScope.launch(dispatcher) {
            actions.emit(BarcodeRestart)
        }
    }

    fun onCancelErrorDialogClick() {
        viewModelScope.launch(dispatcher) {
            actions.emit(BarcodeCancelError)
        }
    }

    fun onSubmitResultClick() {
        viewModelScope.launch(dispatcher) {
            actions.emit(BarcodeSubmit)
        }
    }

    override fun onArBarcodeItemClick(barcodeItem: BarcodeItem) {
        viewModelScope.launch {
            actions.emit(BarcodeArClicked(barcodeItem))
        }
    }

    /**
     * Submitting here closes the screen through forceClose instead of going through BarcodeSubmit.
     */
    override fun submitCurrentResult() {
        forceClose()
    }

    /**
     * Only the item being presented is highlighted, matched by its unique UUID; every other step
     * highlights nothing.
     */
    override fun shouldHighlight(barcodeItem: BarcodeItem): Boolean =
        when (val currentSteps = steps.value) {
            is SingleScanningStep.PresentingResult -> {
                getUniqueBarcodeUUID(currentSteps.item) == getUniqueBarcodeUUID(barcodeItem)
            }

            else -> {
                false
            }
        }

    override suspend fun processAction(action: UiAction) {
        when (action) {
            BarcodeSubmit -> {
                // Submit is honoured only from PresentingResult, and the Success branch of the
                // collector then emits the result.
                when (val currentSteps = steps.value) {
                    is SingleScanningStep.PresentingResult -> {
                        steps.value = SingleScanningStep.Success(currentSteps.item)
                    }

                    else -> {}
                }
            }

            BarcodeRestart -> {
                when (steps.value) {
                    is SingleScanningStep.PresentingResult -> {
                        steps.value = SingleScanningStep.Scanning
                    }

                    else -> {}
                }
            }

            BarcodeCancelError -> {
                when (steps.value) {
                    is SingleScanningStep.MappingFailure -> steps.value = SingleScanningStep.Scanning
                    else -> {}
                }
            }

            BarcodeRetryMapping -> {
                // The step is read before onRetryErrorClicked runs, so the branch below uses the
                // step as it was before that call.
                val currentStep = steps.value
                onRetryErrorClicked()
                when (currentStep) {
                    is SingleScanningStep.MappingFailure -> {
                        steps.value = SingleScanningStep.LoadingData(currentStep.item)
                    }

                    else -> {}
                }
            }

            is BarcodeArClicked -> {
                // An AR click counts only while scanning, and only if scannedBarcodes already
                // holds an entry with a barcodeItem for that UUID; the stored item, not the
                // clicked one, is loaded.
                when (steps.value) {
                    is SingleScanningStep.Scanning -> {
                        val barcodeItemUUID = getUniqueBarcodeUUID(action.barcodeItem)
                        val formattedData = scannedBarcodes.value[barcodeItemUUID]
                        formattedData?.barcodeItem?.let {
                            steps.value = SingleScanningStep.LoadingData(it)
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    override fun goBack(): Boolean {
        // While the sheet is up, back emits a restart and returns false. BarcodeRestart acts only
        // in PresentingResult, so back during LoadingData or MappingFailure leaves the step as it
        // is.
        if (showConfirmationDialog.value) {
            viewModelScope.launch(dispatcher) {
                actions.emit(BarcodeRestart)
            }
            return false
        }
        // Otherwise the screen closes with a cancellation result and back is reported as handled.
        _closeAction.tryEmit(Result.OperationCanceledError("Canceled by user"))
        return true
    }

    init {
        // A failed scanner Result closes the screen with that failure, and initViewModel never
        // runs, so the steps collector is never started.
        if (scannerWrapper is Result.Failure) {
            viewModelScope.launch { _closeAction.emit(scannerWrapper) }
        } else {
            initViewModel(scanner = scannerWrapper.getOrThrow())
        }
    }
}
