package io.gallero.sdk.ui_v2.barcode.configuration

import androidx.compose.runtime.compositionLocalOf

/**
 * Settings of the barcode screen that only native hosts set and that are not part of the JSON
 * configuration. With [enableContinuousScanning] the scanner keeps reading frames after a
 * result instead of pausing.
 */
data class BarcodeNativeConfiguration(
    val enableContinuousScanning: Boolean = false,
)

/**
 * Composition local that provides the [BarcodeNativeConfiguration] to the barcode screen; the
 * default instance applies unless a host provides another.
 */
val LocalBarcodeNativeConfiguration = compositionLocalOf { BarcodeNativeConfiguration() }
