package io.gallero.sdk.ui_v2.check.screen

import io.gallero.common.Result
import io.gallero.sdk.camera.autosnapping.StubShakeAutoSnappingPredicate
import io.gallero.sdk.check.CheckScanner
import io.gallero.sdk.ui_v2.check.configuration.CheckNativeConfiguration
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.util.snap.StubSoundController
import kotlinx.coroutines.Dispatchers

/**
 * The check view model of the screen's preview, like the other screens' stubs: it gets the scanner
 * wrapper it is given ([resultValue], e.g. a failure, so no frame is scanned), a fixed Main
 * dispatcher, flash reported as available, a stub sound controller and no shake detection.
 */
internal class StubCheckScannerViewModel(
    configuration: CheckScannerScreenConfiguration,
    resultValue: Result<CheckScanner>,
) : BaseCheckScannerViewModel(
    configuration = configuration,
    nativeConfiguration = CheckNativeConfiguration(),
    scannerWrapper = resultValue,
    backgroundDispatcher = Dispatchers.Main,
    flashAvailable = true,
    beeper = StubSoundController(),
    shakePredicate = StubShakeAutoSnappingPredicate(),
)
