package io.gallero.sdk.ui_v2.textpattern.screen

import io.gallero.common.Result
import io.gallero.sdk.textpattern.TextPatternScanner
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.util.snap.StubSoundController
import kotlinx.coroutines.Dispatchers

/**
 * The text pattern view model of the screen's preview, like the other screens' stubs: the scanner
 * wrapper is always an UnknownError, so no frame is ever scanned; flash reports available and sound
 * is stubbed.
 */
internal class StubTextPatternViewModel(
    configuration: TextPatternScannerScreenConfiguration,
    scanner: TextPatternScanner,
) : BaseTextPatternViewModel(
    configuration = configuration,
    textPatternScannerWrapper = Result.UnknownError("Stub"),
    dispatcher = Dispatchers.Main,
    flashAvailable = true,
    beeper = StubSoundController(),
)
