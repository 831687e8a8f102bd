/*
 * Builds a BaseMrzViewModel from a screen configuration and fixes the other arguments: a default
 * native configuration, a Result.UnknownError scanner wrapper, the main dispatcher, flash reported
 * as available and a stub sound controller.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import io.gallero.common.Result
import io.gallero.sdk.mrz.MrzScanner
import io.gallero.sdk.ui_v2.mrz.configuration.MrzNativeConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.util.snap.StubSoundController
import kotlinx.coroutines.Dispatchers

internal class StubMrzViewModel(
    configuration: MrzScannerScreenConfiguration,
    mrzScanner: MrzScanner,
) : BaseMrzViewModel(
    configuration = configuration,
    nativeConfiguration = MrzNativeConfiguration(),
    mrzScannerWrapper = Result.UnknownError("Stub"),
    dispatcher = Dispatchers.Main,
    flashAvailable = true,
    beeper = StubSoundController()
)
