package io.gallero.sdk.ui_v2.check.screen

import io.gallero.common.Result
import io.gallero.sdk.camera.autosnapping.IShakeAutoSnappingPredicate
import io.gallero.sdk.check.CheckScanner
import io.gallero.sdk.ui_v2.check.configuration.CheckNativeConfiguration
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.util.snap.SoundController
import kotlin.coroutines.CoroutineContext

/**
 * The check scanner screen's view model, as [io.gallero.sdk.ui_v2.di.modules.CheckModule]
 * provides it: the scanning flow of [BaseCheckScannerViewModel] on a check scanner made for the
 * screen's configuration. Every argument is passed on unchanged.
 */
class CheckScannerViewModel(
    configuration: CheckScannerScreenConfiguration,
    nativeConfiguration: CheckNativeConfiguration,
    scannerWrapper: Result<CheckScanner>,
    backgroundDispatcher: CoroutineContext,
    flashAvailable: Boolean,
    beeper: SoundController,
    shakePredicate: IShakeAutoSnappingPredicate,
) : BaseCheckScannerViewModel(
    configuration = configuration,
    nativeConfiguration = nativeConfiguration,
    scannerWrapper = scannerWrapper,
    backgroundDispatcher = backgroundDispatcher,
    flashAvailable = flashAvailable,
    beeper = beeper,
    shakePredicate = shakePredicate,
)
