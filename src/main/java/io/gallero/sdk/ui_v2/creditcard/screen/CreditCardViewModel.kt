/*
 * Binds a credit card screen view model to real runtime dependencies by passing every constructor
 * argument, unchanged and by name, to BaseCreditCardViewModel, which holds all the behaviour; the
 * scanner arrives wrapped in a Result.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import io.gallero.common.Result
import io.gallero.sdk.creditcard.CreditCardScanner
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardNativeConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.util.snap.SoundController
import kotlin.coroutines.CoroutineContext

/**
 * Callers choose the dispatcher, the flash availability and the sound controller here.
 */
internal class CreditCardViewModel(
    configuration: CreditCardScannerScreenConfiguration,
    nativeConfiguration: CreditCardNativeConfiguration,
    cardScannerWrapper: Result<CreditCardScanner>,
    dispatcher: CoroutineContext,
    flashAvailable: Boolean,
    beeper: SoundController
) : BaseCreditCardViewModel(
    configuration = configuration,
    nativeConfiguration = nativeConfiguration,
    creditCardScannerWrapper = cardScannerWrapper,
    dispatcher = dispatcher,
    flashAvailable = flashAvailable,
    beeper = beeper
)
