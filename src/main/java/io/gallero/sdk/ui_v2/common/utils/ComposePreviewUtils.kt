/*
 * Supplies preview-only helpers. GalleroPreview wraps composable content so that it can read a
 * GalleroTheme built from the given palette and strings. GalleroRed returns a fixed colour that
 * only works in inspection mode.
 */
package io.gallero.sdk.ui_v2.common.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalInspectionMode
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.theme.Localization
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme

/**
 * Created once at file level, so every GalleroRed call returns this same instance.
 */
private val _galleroRed = GalleroColor("#C8193C", false)

@Composable
internal fun GalleroPreview(
    palette: Palette = Palette(),
    mappedStrings: Map<String, String>,
    content: @Composable () -> Unit
) {
    // Previews lack the app theme; this provides LocalGalleroTheme built from the given palette
    // and mappedStrings.
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(
            palette = palette,
            localization = Localization(mappedStrings)
        )
    ) {
        // Only content composed inside this provider sees the supplied theme.
        content()
    }
}

@Composable
internal fun GalleroRed(): GalleroColor {
    // check throws IllegalStateException outside inspection mode, so any use in a running app
    // crashes instead of returning the colour.
    check(LocalInspectionMode.current) {
        "GalleroRed should only be used in preview or in Gallero SDK internal demo!!!"
    }
    return _galleroRed
}
