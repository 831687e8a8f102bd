package io.gallero.sdk.ui_v2.documentdata.configuration

import androidx.compose.runtime.compositionLocalOf

/**
 * Settings of the document data extractor screen that only native hosts set and that are not part of the JSON
 * configuration. With [enableContinuousScanning] the scanner keeps reading frames after a
 * result instead of pausing.
 */
data class DocumentDataExtractorNativeConfiguration(
    val enableContinuousScanning: Boolean = false,
)

/**
 * Composition local that provides the [DocumentDataExtractorNativeConfiguration] to the document data extractor screen; the default
 * instance applies unless a host provides another.
 */
val LocalDocumentDataExtractorNativeConfiguration = compositionLocalOf { DocumentDataExtractorNativeConfiguration() }
