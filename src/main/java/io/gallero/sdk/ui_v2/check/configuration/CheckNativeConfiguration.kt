package io.gallero.sdk.ui_v2.check.configuration

import androidx.compose.runtime.compositionLocalOf

/**
 * Settings of the check scanner screen that only native hosts set and that are not part of the JSON
 * configuration. With [enableContinuousScanning] the scanner keeps reading frames after a
 * result instead of pausing.
 */
data class CheckNativeConfiguration(
    val enableContinuousScanning: Boolean = false,
)

/**
 * Composition local that provides the [CheckNativeConfiguration] to the check scanner screen; the default
 * instance applies unless a host provides another.
 */
val LocalCheckNativeConfiguration = compositionLocalOf { CheckNativeConfiguration() }
