/*
 * Builds the shared VIN view model with a fixed error result in place of a scanner, the main
 * dispatcher, flash marked available and a stub sound controller.
 */
package io.gallero.sdk.ui_v2.vin.screen

import io.gallero.common.Result
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration
import io.gallero.sdk.util.snap.StubSoundController
import io.gallero.sdk.vin.VinScanner
import kotlinx.coroutines.Dispatchers

class StubVinViewModel(
    configuration: VinScannerScreenConfiguration,
    scanner: VinScanner
) : BaseVinViewModel(
    configuration = configuration,
    scannerWrapper = Result.UnknownError(message = "Stub"),
    dispatcher = Dispatchers.Main,
    flashAvailable = true,
    beeper = StubSoundController(),
)
