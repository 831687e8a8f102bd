/*
 * Forwards every constructor argument unchanged to BaseVinViewModel, so the caller picks the
 * scanner result, coroutine context, flash availability and sound controller that the stub variant
 * fixes.
 */
package io.gallero.sdk.ui_v2.vin.screen

import io.gallero.common.Result
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration
import io.gallero.sdk.util.snap.SoundController
import io.gallero.sdk.vin.VinScanner
import kotlin.coroutines.CoroutineContext

class VinViewModel(
    configuration: VinScannerScreenConfiguration,
    scannerWrapper: Result<VinScanner>,
    dispatcher: CoroutineContext,
    flashAvailable: Boolean,
    beeper: SoundController,
) : BaseVinViewModel(
    configuration = configuration,
    scannerWrapper = scannerWrapper,
    dispatcher = dispatcher,
    flashAvailable = flashAvailable,
    beeper = beeper,
)
