package io.gallero.sdk.ui_v2.mrz.configuration

import androidx.compose.runtime.compositionLocalOf

/**
 * Settings of the MRZ scanner screen that only native hosts set and that are not part of the JSON
 * configuration. With [enableContinuousScanning] the scanner keeps reading frames after a
 * result instead of pausing.
 */
data class MrzNativeConfiguration(
    val enableContinuousScanning: Boolean = false,
)

/**
 * Composition local that provides the [MrzNativeConfiguration] to the MRZ scanner screen; the default
 * instance applies unless a host provides another.
 */
val LocalMrzNativeConfiguration = compositionLocalOf { MrzNativeConfiguration() }
