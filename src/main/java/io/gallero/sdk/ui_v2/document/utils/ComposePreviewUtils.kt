/*
 * Wraps the common preview helper for document-scanning previews, with palette and strings
 * defaulting to those of a default DocumentScanningFlow configuration.
 */
package io.gallero.sdk.ui_v2.document.utils

import androidx.compose.runtime.Composable
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.configuration.mappedStrings

@Composable
internal fun GalleroDocumentPreview(
    palette: Palette = config.palette,
    localization: Map<String, String> = config.localization.mappedStrings(),
    content: @Composable () -> Unit) = io.gallero.sdk.ui_v2.common.utils.GalleroPreview(
    palette = palette,
    mappedStrings = localization,
    content = content
)

/**
 * One default configuration, shared by the default arguments of every call.
 */
private val config = DocumentScanningFlow()
