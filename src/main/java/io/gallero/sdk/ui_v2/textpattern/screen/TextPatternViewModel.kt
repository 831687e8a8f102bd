package io.gallero.sdk.ui_v2.textpattern.screen

import io.gallero.common.Result
import io.gallero.sdk.textpattern.TextPatternScanner
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.util.snap.SoundController
import kotlin.coroutines.CoroutineContext

/**
 * The text pattern scanner screen's view model, as
 * [io.gallero.sdk.ui_v2.di.modules.TextPatternModule] provides it: the scanning flow of
 * [BaseTextPatternViewModel] on a text pattern scanner made for the screen's configuration. Every
 * argument is passed on unchanged.
 */
class TextPatternViewModel(
    configuration: TextPatternScannerScreenConfiguration,
    textPatternScannerWrapper: Result<TextPatternScanner>,
    dispatcher: CoroutineContext,
    flashAvailable: Boolean,
    beeper: SoundController,
) : BaseTextPatternViewModel(
    configuration = configuration,
    textPatternScannerWrapper = textPatternScannerWrapper,
    dispatcher = dispatcher,
    flashAvailable = flashAvailable,
    beeper = beeper,
)
