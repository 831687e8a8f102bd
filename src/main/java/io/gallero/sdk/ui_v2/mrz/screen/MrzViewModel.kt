package io.gallero.sdk.ui_v2.mrz.screen

import io.gallero.common.Result
import io.gallero.sdk.mrz.MrzScanner
import io.gallero.sdk.ui_v2.mrz.configuration.MrzNativeConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.util.snap.SoundController
import kotlin.coroutines.CoroutineContext

/**
 * Passes every argument unchanged to BaseMrzViewModel.
 */
class MrzViewModel(
    configuration: MrzScannerScreenConfiguration,
    nativeConfiguration: MrzNativeConfiguration,
    mrzScannerWrapper: Result<MrzScanner>,
    dispatcher: CoroutineContext,
    flashAvailable: Boolean,
    beeper: SoundController
) : BaseMrzViewModel(
    configuration = configuration,
    nativeConfiguration = nativeConfiguration,
    mrzScannerWrapper = mrzScannerWrapper,
    dispatcher = dispatcher,
    flashAvailable = flashAvailable,
    beeper = beeper,
)
