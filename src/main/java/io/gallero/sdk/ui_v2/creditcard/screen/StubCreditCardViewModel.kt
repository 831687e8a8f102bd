/*
 * Builds a credit card view model that needs only a screen configuration and a scanner Result, and
 * fixes the other base-class inputs to defaults.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import io.gallero.common.Result
import io.gallero.sdk.creditcard.CreditCardScanner
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardNativeConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.util.snap.StubSoundController
import kotlinx.coroutines.Dispatchers

/**
 * Uses a default native configuration, the Main dispatcher, flash reported as available and a stub
 * sound controller.
 */
internal class StubCreditCardViewModel(
    configuration: CreditCardScannerScreenConfiguration,
    cardScannerWrapper: Result<CreditCardScanner>
) : BaseCreditCardViewModel(
    configuration = configuration,
    nativeConfiguration = CreditCardNativeConfiguration(),
    creditCardScannerWrapper = cardScannerWrapper,
    dispatcher = Dispatchers.Main,
    flashAvailable = true,
    beeper = StubSoundController()
)
