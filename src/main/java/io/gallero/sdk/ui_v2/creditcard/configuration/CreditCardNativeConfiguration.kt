package io.gallero.sdk.ui_v2.creditcard.configuration

import androidx.compose.runtime.compositionLocalOf

/**
 * Settings of the credit card scanner screen that only native hosts set and that are not part of the JSON
 * configuration. With [enableContinuousScanning] the scanner keeps reading frames after a
 * result instead of pausing.
 */
data class CreditCardNativeConfiguration(
    val enableContinuousScanning: Boolean = false,
)

/**
 * Composition local that provides the [CreditCardNativeConfiguration] to the credit card scanner screen; the default
 * instance applies unless a host provides another.
 */
val LocalCreditCardNativeConfiguration = compositionLocalOf { CreditCardNativeConfiguration() }
