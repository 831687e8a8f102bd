/*
 * Keeps the list of barcodes a scanning screen has found, keyed by text plus format, and
 * optionally enriches each entry through an external mapper. A single collector started in init
 * applies every queued BarcodeAction in order. A new barcode enters through getFormattedData or
 * AddBarcode, which queues MapBarcode. MapBarcode runs mapDataForBarcodeItem, and its result
 * returns as UpdateFormattedData. The class also emits close requests (force close, bitmap
 * failure, auto-cancel timeout), gates frame handling behind an initial delay and plays a
 * non-overlapping beep. Top-level helpers pick the barcode nearest the frame or finder center and
 * turn the callback-based mapper into a suspend call.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.lifecycle.viewModelScope
import io.gallero.common.Result
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.barcode.textWithExtension
import io.gallero.sdk.ui_v2.barcode.common.mappers.getName
import io.gallero.sdk.ui_v2.barcode.common.mappers.toV2
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeInfoMapping
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemMapper
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappedData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.barcode.configuration.ExpectedBarcode
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.SoundType
import io.gallero.sdk.ui_v2.common.activity.IForceCloseCallback
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.common.utils.currentSyncTimeMillis
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk.util.snap.SoundController
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.CoroutineContext
import android.graphics.Point
import android.graphics.Rect
import io.gallero.sdk.barcode.entity.ResultPoint
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappingErrorCallback
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappingResultCallback
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiItem
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import java.util.concurrent.ConcurrentHashMap

/**
 * Subclasses supply configuration, frameHandler, barcodeItemMapper and barcodeInfoMapping, and may
 * override the hooks called by the action collector. The camera settings are passed straight
 * through to the camera view model, along with one positional false argument.
 */
abstract class BaseBarcodeViewModel(
    cameraConfiguration: CameraConfiguration,
    val nativeConfiguration: BarcodeNativeConfiguration,
    internal val dispatcher: CoroutineContext,
    flashAvailable: Boolean,
    private val beeper: SoundController
) : GalleroComposeCameraViewModel(
    cameraModule = cameraConfiguration.cameraModule,
    zoomSteps = cameraConfiguration.zoomSteps,
    defaultZoomFactor = cameraConfiguration.defaultZoomFactor,
    flashEnabled = cameraConfiguration.flashEnabled,
    minFocusDistanceLock = cameraConfiguration.minFocusDistanceLock,
    touchToFocusEnabled = cameraConfiguration.touchToFocusEnabled,
    pinchToZoomEnabled = cameraConfiguration.pinchToZoomEnabled,
    false,
    orientationLockMode = cameraConfiguration.orientationLockMode,
    cameraPreviewMode = cameraConfiguration.cameraPreviewMode,
    flashAvailable = flashAvailable,
    fpsLimit = cameraConfiguration.fpsLimit,
    cameraLiveScannerResolution = cameraConfiguration.cameraLiveScannerResolution
), IForceCloseCallback {

    /**
     * Holds the beep currently playing so playBleepSound can skip new beeps while it is active.
     * The beep job clears this field itself when the sound finishes.
     */
    private var beepJob: Job? = null

    /**
     * Replay of 1, so a screen that starts collecting after a result was emitted still receives
     * the latest one.
     */
    protected val _resultFlow = MutableSharedFlow<BarcodeScannerUiResult>(1)
    val resultFlow: SharedFlow<BarcodeScannerUiResult> = _resultFlow

    /**
     * Replay of 1 keeps the last close reason for late collectors. It is fed by forceClose, by a
     * failed sourceImage bitmap conversion in getNewBarcodeData and by setUpAutoCancelTimeout.
     */
    internal val _closeAction = MutableSharedFlow<Result.Failure>(1)
    val closeAction: SharedFlow<Result.Failure> = _closeAction

    /**
     * Has no replay and 100 extra buffer slots. Handlers that emit follow-up actions, such as
     * DeleteBarcode or MapBarcode, queue them behind the current action, and the same collector
     * handles them later.
     */
    internal val barcodeActions = MutableSharedFlow<BarcodeAction>(extraBufferCapacity = 100)

    /**
     * Count given to every entry created by getNewBarcodeData and getFormattedData. Subclasses
     * override it to start at another value.
     */
    protected open val initialCount: Int
        get() = 1

    /**
     * Starts false and is switched to true by setInitialScanDelay once its delay has passed.
     */
    protected val frameHandlerEnabled = MutableStateFlow(false)

    /**
     *  Flows for the handling of the scanned data
     * */
    protected var scannedBarcodes: MutableStateFlow<Map<String, BarcodeFormattedData>> =
        MutableStateFlow(emptyMap())

    /**
     * Holds at most one running mapping job per barcode key. An existing entry makes
     * mapDataForBarcodeItem skip the key, and each job removes its own entry in its finally block.
     */
    protected var barcodeMappingJobs: MutableStateFlow<Map<String, Job>> =
        MutableStateFlow(emptyMap())

    /**
     * Caches successful mapper results by barcode key, so a later remap of the same key reuses
     * them without calling the mapper. ClearAll keeps this cache; only resetMapping empties it.
     */
    private val barcodeMappedData = ConcurrentHashMap<String, BarcodeMappedData>()


    open fun goBack(): Boolean {
        return true
    }

    /**
     * Emission is launched rather than awaited, so the caller does not suspend. The close reason
     * is always OperationCanceledError.
     */
    override fun forceClose() {
        viewModelScope.launch {
            _closeAction.emit(Result.OperationCanceledError("Force close invoked"))
        }
    }

    /**
     * Read once from nativeConfiguration when the view model is constructed.
     */
    protected val enableContinuousScanning = nativeConfiguration.enableContinuousScanning

    /**
     * Actions are collected sequentially in viewModelScope. Because of this, the read-then-write
     * updates of scannedBarcodes below never interleave with one another.
     */
    init {
        beeper.setUp()
        barcodeActions
            .onEach { action ->
                when (action) {
                    is BarcodeAction.AddBarcode -> {
                        addBarcodeItem(action)
                    }

                    is BarcodeAction.CounterDown -> {
                        val uuid = action.uuid

                        // Actions for a key that is not in the map are ignored.
                        val barcode = scannedBarcodes.value[uuid] ?: return@onEach

                        // A count of 3 becomes 2. A count of 1 never reaches 0; instead a
                        // DeleteBarcode is queued.
                        if (barcode.count > 1)
                            scannedBarcodes.value += uuid to barcode.copy(count = barcode.count - 1)
                        else
                            barcodeActions.emit(BarcodeAction.DeleteBarcode(uuid = uuid))

                    }

                    is BarcodeAction.CounterUp -> {
                        val uuid = action.uuid
                        // The map only changes if the key exists, but onBarcodeCounterUp is called
                        // either way.
                        scannedBarcodes.value[uuid]?.let { barcode ->
                            scannedBarcodes.value += uuid to barcode.copy(count = barcode.count + 1)
                        }
                        onBarcodeCounterUp(uuid = uuid)
                    }

                    is BarcodeAction.DeleteBarcode -> {
                        // Only the map entry is removed; any running mapping job and cached mapped
                        // data for this key stay. The hook runs even if the key was absent.
                        scannedBarcodes.value -= action.uuid
                        onDeleteBarcode(action.uuid)
                    }

                    is BarcodeAction.UpdateFormattedData -> {
                        // The data is written only while the entry still exists, so a mapping
                        // result that arrives after a delete or ClearAll does not re-create the
                        // barcode.
                        scannedBarcodes.value[action.uuid]?.let { scannedBarcodes.value += action.uuid to action.data }
                    }

                    is BarcodeAction.ClearAll -> {
                        // Cancels every running mapping job and empties both maps. The mapped-data
                        // cache is kept, so a barcode added again takes its title and image from
                        // the cache.
                        barcodeMappingJobs.value.forEach {
                            it.value.cancel()
                        }
                        barcodeMappingJobs.value = emptyMap()
                        scannedBarcodes.value = emptyMap()
                    }

                    is BarcodeAction.RegisterExpectedBarcode -> {
                        onRegisterExpectedBarcode(action.barcodeItem)
                    }

                    is BarcodeAction.UpdateTimestamp -> {
                        val uuid = action.uuid
                        scannedBarcodes.value[uuid]?.let {
                            scannedBarcodes.value += uuid to it.copy(timestamp = currentSyncTimeMillis())
                        }
                    }

                    is BarcodeAction.UpdateImage -> {
                        val uuid = action.uuid
                        val image = action.image
                        scannedBarcodes.value[uuid]?.let {
                            scannedBarcodes.value += uuid to it.copy(image = image)
                        }
                    }

                    is BarcodeAction.SetCount -> {
                        val uuid = action.uuid
                        val newValue = action.count
                        // The count is stored exactly as given, with no range check. The hook
                        // receives the requested value even if the key was absent.
                        scannedBarcodes.value[uuid]?.let {
                            scannedBarcodes.value += uuid to it.copy(count = newValue)
                        }
                        onBarcodeCounterSetupUp(uuid = uuid, newValue = newValue)
                    }

                    is BarcodeAction.MapBarcode -> {
                        mapDataForBarcodeItem(action.barcodeItem)
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    abstract fun onArBarcodeItemClick(barcodeItem: BarcodeItem)

    open fun shouldHighlight(barcodeItem: BarcodeItem): Boolean = false

    /**
     * A barcode whose key is already present is ignored, and its count is not raised. A new entry
     * takes its count from the action instead of initialCount, and gets a timestamp only when
     * withTimeStamp is set. Its mapping is then queued.
     */
    internal open suspend fun addBarcodeItem(barcode: BarcodeAction.AddBarcode) {
        val barcodeItem = barcode.barcodeItem
        val uniqueBarcodeUUID = getUniqueBarcodeUUID(barcodeItem)
        if (scannedBarcodes.value[uniqueBarcodeUUID] == null) {
            val buffer = getNewBarcodeData(barcodeItem = barcodeItem).copy(
                count = barcode.count,
                timestamp = if (barcode.withTimeStamp) currentSyncTimeMillis() else null
            )
            scannedBarcodes.value += uniqueBarcodeUUID to buffer
            barcodeActions.emit(BarcodeAction.MapBarcode(barcodeItem))
        }
    }

    /**
     * With no mapper, the entry is reported as loaded right away. Otherwise a job is started only
     * when no job exists for the key and the entry is present. The job shows a loading state, then
     * either a cached or freshly mapped result, or an error state.
     */
    suspend fun mapDataForBarcodeItem(barcodeItem: BarcodeItem) {
        val uniqueBarcodeUUID = getUniqueBarcodeUUID(barcodeItem)
        val delegate = barcodeItemMapper
        if (delegate == null) {
            viewModelScope.launch { onBarcodeDataLoaded(uniqueBarcodeUUID) }
            return
        }
        if (!barcodeMappingJobs.value.containsKey(uniqueBarcodeUUID)) {
            (scannedBarcodes.value[uniqueBarcodeUUID])?.let { scannedBarcode ->
                viewModelScope.launch(dispatcher, start = CoroutineStart.LAZY) {
                    try {
                        // A cached result skips both the loading state and the timeout. Otherwise
                        // the loading emission and the mapper call together must finish within
                        // mappingTimeout (5000 ms). A timeout turns into the "Mapping timeout"
                        // exception and goes to the error branch.
                        val barcodeMappedData = barcodeMappedData[uniqueBarcodeUUID] ?: withTimeoutOrNull(
                            mappingTimeout
                        ) {
                            withContext(dispatcher) {
                                barcodeActions.emit(
                                    BarcodeAction.UpdateFormattedData(
                                        uniqueBarcodeUUID, scannedBarcode.copy(
                                            isLoading = true,
                                            isError = false
                                        )
                                    )
                                )
                                // The mapper always receives the item with a count of 1, whatever
                                // count the entry holds.
                                val barcodeMappedData = loadData(delegate, barcodeItem.toV2(1))
                                this@BaseBarcodeViewModel.barcodeMappedData[uniqueBarcodeUUID] = barcodeMappedData
                                barcodeMappedData
                            }
                        } ?: throw IllegalStateException("Mapping timeout")

                        // Re-reads the current entry, so count, timestamp or image changes made
                        // while mapping ran are kept. It falls back to the snapshot taken at
                        // launch if the entry is gone.
                        val data = (scannedBarcodes.value[uniqueBarcodeUUID] ?: scannedBarcode).copy(
                            title = barcodeMappedData.title,
                            subtitle = barcodeMappedData.subtitle,
                            barcodeImage = barcodeMappedData.barcodeImage,
                            isLoading = false,
                            isError = false
                        )
                        barcodeActions.emit(BarcodeAction.UpdateFormattedData(uniqueBarcodeUUID, data))
                        onBarcodeDataLoaded(uniqueBarcodeUUID)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Throwable) {
                        LoggerProvider.getLogger().e(TAG, "Mapping error for barcode item: $barcodeItem :${e.message}")
                        // The error flags are applied to the snapshot captured when this mapping
                        // started.
                        barcodeActions.emit(
                            BarcodeAction.UpdateFormattedData(
                                uniqueBarcodeUUID, scannedBarcode.copy(
                                    isLoading = false,
                                    isError = true
                                )
                            )
                        )
                        onBarcodeDataError(uniqueBarcodeUUID)
                    } finally {
                        // Removing the key lets onRetryErrorClicked or a later MapBarcode start a
                        // new job for the same barcode.
                        val job = barcodeMappingJobs.value[uniqueBarcodeUUID]
                        barcodeMappingJobs.value -= uniqueBarcodeUUID
                        job?.cancel()
                    }
                }.also { job ->
                    barcodeMappingJobs.value += uniqueBarcodeUUID to job
                    job.start()
                }
            }
        }
    }

    /**
     * Two scans with the same text and format share one entry. For example, textWithExtension
     * "123" with format EAN_13 gives the key "123_EAN_13".
     */
    protected open fun getUniqueBarcodeUUID(item: BarcodeItem): String =
        item.textWithExtension + "_" + item.format.name

    /**
     * Returns the stored entry, or a fresh one that is not yet stored. In the second case an
     * AddBarcode is queued with initialCount and no timestamp. Repeated calls before that action
     * is handled queue several adds, but addBarcodeItem keeps only the first.
     */
    internal open fun getFormattedData(barcodeItem: BarcodeItem): BarcodeFormattedData {
        var data = scannedBarcodes.value[getUniqueBarcodeUUID(barcodeItem)]
        if (data == null) {
            data = getNewBarcodeData(barcodeItem = barcodeItem)
            viewModelScope.launch(dispatcher) {
                barcodeActions.emit(
                    BarcodeAction.AddBarcode(
                        barcodeItem = barcodeItem,
                        count = initialCount,
                        withTimeStamp = false
                    )
                )
            }
        }
        return data
    }

    /**
     * If converting sourceImage to a bitmap fails, the failure is emitted as a close action and
     * the entry is still built, with no bitmap. isLoading starts true only when a mapper exists,
     * because mapping will follow.
     */
    internal fun getNewBarcodeData(barcodeItem: BarcodeItem): BarcodeFormattedData {
        val barcodeImage = when (val result = barcodeItem.sourceImage?.toBitmap()) {
            is Result.Success -> result.data
            is Result.Failure -> {
                viewModelScope.launch {
                    _closeAction.emit(result)
                }
                null
            }

            else -> null
        }
        return BarcodeFormattedData(
            uuid = getUniqueBarcodeUUID(barcodeItem),
            title = barcodeItem.textWithExtension,
            subtitle = barcodeItem.format.getName(),
            barcodeImage = "BARCODE_IMAGE",
            barcodeImageBitmap = barcodeImage,
            count = initialCount,
            isLoading = isLoadingDefault(),
            isError = false,
            barcodeItem = barcodeItem
        )
    }

    private fun isLoadingDefault(): Boolean = barcodeItemMapper != null

    /**
     * These hooks are called from the action collector, or from mapping jobs for the data loaded
     * and error hooks. By default they do nothing.
     */
    protected open suspend fun onBarcodeCounterUp(uuid: String) {}
    protected open suspend fun onDeleteBarcode(uuid: String) {}
    protected open suspend fun onBarcodeDataLoaded(uuid: String) {}
    protected open suspend fun onBarcodeDataError(uuid: String) {}
    protected open suspend fun onRegisterExpectedBarcode(expectedBarcode: ExpectedBarcode) {}
    protected open suspend fun onBarcodeCounterSetupUp(uuid: String, newValue: Int) {}

    abstract val configuration: BarcodeScannerScreenConfiguration
    abstract var frameHandler: BarcodeScannerFrameHandler?
    abstract val barcodeItemMapper: BarcodeItemMapper?
    abstract val barcodeInfoMapping: BarcodeInfoMapping?

    protected fun setUpAutoCancelTimeout() {
        // A value of zero or less disables the timeout. Otherwise a single TimeoutError is emitted
        // after the delay, unless viewModelScope is cancelled first.
        if (configuration.timeouts.autoCancelTimeout > 0) {
            viewModelScope.launch(dispatcher) {
                delay(configuration.timeouts.autoCancelTimeout.toLong())
                _closeAction.emit(Result.TimeoutError("Canceled by time out"))
            }
        }
    }

    /**
     * Frames are disabled first, so a new call restarts the gating. For example, an
     * initialScanDelay of 500 keeps frameHandlerEnabled false for 500 ms; a value of 0 enables it
     * at once.
     */
    protected fun setInitialScanDelay() {
        frameHandlerEnabled.value = false
        if (configuration.timeouts.initialScanDelay > 0) {
            viewModelScope.launch(dispatcher) {
                delay(configuration.timeouts.initialScanDelay.toLong())
                frameHandlerEnabled.value = true
            }
        } else frameHandlerEnabled.value = true
    }

    /**
     * Picks the raw sound resource for the chosen beep style, then applies the beep and vibration
     * switches.
     */
    protected fun setupBeeper(beepConfig: Sound, vibrationEnabled: Boolean) {
        when (beepConfig.soundType) {
            SoundType.MODERN_BEEP -> {
                beeper.setBleepResId(
                    resId = io.gallero.sdk.ui_v2.common.R.raw.bleep_modern
                )
            }

            SoundType.CLASSIC_BEEP -> {
                beeper.setBleepResId(
                    resId = io.gallero.sdk.base.R.raw.bleep
                )
            }
        }
        beeper.setBleepEnabled(beepConfig.successBeepEnabled)
        beeper.setVibrationEnabled(vibrationEnabled)
    }

    fun getBeepJob(): Job? {
        return beepJob
    }

    fun setBeepJob(beepJob: Job?) {
        this.beepJob = beepJob
    }

    /**
     * While a beep is still active, further calls return without playing, so rapid successive
     * scans do not stack sounds.
     */
    protected suspend fun playBleepSound() {
        val job = beepJob
        if (job != null && job.isActive) return

        beepJob = viewModelScope.launch(dispatcher) {
            beeper.playBleepSound()
            setBeepJob(null)
        }
    }

    /**
     * Stops all running mappings and empties the mapped-data cache, so the next mapping of any key
     * calls the mapper again. Scanned entries are left as they are.
     */
    protected fun resetMapping() {
        barcodeMappingJobs.value.forEach { it.value.cancel() }
        barcodeMappingJobs.value = emptyMap()
        barcodeMappedData.clear()
    }

    /**
     * Remaps every entry flagged isError; entries without a barcodeItem are skipped. Each failed
     * job has already removed itself from barcodeMappingJobs, so the guard in
     * mapDataForBarcodeItem lets the retry through.
     */
    open suspend fun onRetryErrorClicked() {
        scannedBarcodes.value.filter { it.value.isError }.values.forEach { formattedData ->
            val barcodeItem = formattedData.barcodeItem
            if (barcodeItem != null) {
                mapDataForBarcodeItem(barcodeItem)
            }
        }
    }

    /**
     * Clears only the entries; mapping jobs and the cache are untouched.
     */
    protected open fun resetScannedBarcodes() {
        scannedBarcodes.value = emptyMap()
    }

    companion object {
        /**
         * Time limit for one mapping, in milliseconds.
         */
        const val mappingTimeout = 5000L
        const val TAG = "BarcodeViewModel"
    }

    /**
     * Releases the beeper set up in init before the base class clears itself.
     */
    override fun onCleared() {
        beeper.release()
        super.onCleared()
    }
}


/**
 * Picks the item whose quad center is closest to the frame or finder center. An empty list gives
 * null, and on a tie the first item in the list wins.
 */
internal fun List<BarcodeItem>.getFocusedBarcode(frame: FrameHandler.Frame): BarcodeItem? {
    return this
        .minByOrNull { averagePointDistanceToFrameCenter(it, frame) }
}


/**
 * Takes the plain average of the points. For example, (0,0), (10,0), (10,10) and (0,10) give
 * (5,5). An empty list divides 0 by 0 and gives NaN coordinates.
 */
private fun List<Point>.getCenterOfPoints(): ResultPoint {
    var sumX = 0f
    var sumY = 0f

    this.forEach {
        sumX += it.x.toFloat()
        sumY += it.y.toFloat()
    }

    val averageX = sumX / this.size
    val averageY = sumY / this.size

    return ResultPoint(averageX, averageY)
}

/**
 * Despite the name, the result is a single ResultPoint.distance: from the center of the quad's
 * points to the target center chosen below.
 */
internal fun averagePointDistanceToFrameCenter(item: BarcodeItem, frame: FrameHandler.Frame): Float {
    val centerOfQuad = item.quad.getCenterOfPoints()

    val frameRect: Rect? = frame.finderRect

    // The finder rect's center is used when set, otherwise the whole frame's center. E.g. a 1280x720
    // frame gives center (640,360), and a quad centered at (700,360) scores 60.
    val frameCenter = if (frameRect != null) {
        val centerX = frameRect.left + frameRect.width() / 2.0f
        val centerY = frameRect.top + frameRect.height() / 2.0f
        ResultPoint(centerX, centerY)
    } else {
        val centerX = frame.width / 2.0f
        val centerY = frame.height / 2.0f
        ResultPoint(centerX, centerY)
    }

    return ResultPoint.distance(centerOfQuad, frameCenter)
}

/**
 * Turns the mapper's two callbacks into one suspend call. A success resumes with the mapped data.
 * An error resumes with a generic "Mapping failed" exception, which mapDataForBarcodeItem catches.
 * The mapper must invoke exactly one of the callbacks, and only once.
 */
suspend fun loadData(delegate: BarcodeItemMapper, item: BarcodeScannerUiItem): BarcodeMappedData =
    suspendCancellableCoroutine { cont ->
        delegate.mapBarcodeItem(
            item.barcode,
            BarcodeMappingResultCallback {
                cont.resume(it)
            },
            BarcodeMappingErrorCallback {
                cont.resumeWithException(IllegalStateException("Mapping failed"))
            }
        )

    }
