package io.gallero.sdk.ui_v2.common.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.Palette

/**
 * What a screen is drawn with: its colour palette (which "?sbColor…" references resolve to), its
 * texts and its text styles.
 */
data class GalleroTheme(
    val palette: Palette = Palette(),
    val localization: Localization = Localization(),
    val typography: GalleroTypography = GalleroTypography(),
) {
    /**
     * Resolves a palette reference such as "?sbColorPrimary" to its colour.
     *
     * @throws IllegalArgumentException when the palette has no colour of that name.
     */
    fun getColorBy(reference: String): Color {
        val color = palette.byName(reference.removePrefix("?"))
            ?: throw IllegalArgumentException("Unknown palette color: $reference")
        return Color(color.toAndroid())
    }
}

/** The theme of the screen being composed; screens provide theirs at their root. */
val LocalGalleroTheme: ProvidableCompositionLocal<GalleroTheme> = staticCompositionLocalOf { GalleroTheme() }

/** The same composition local as [LocalGalleroTheme], under the name some callers use. */
@get:JvmName("getLocalGalleroThemeAlias")
val localGalleroTheme: ProvidableCompositionLocal<GalleroTheme> get() = LocalGalleroTheme

/** A colour of the current theme's palette, e.g. `paletteColor { sbColorSurface }`. */
@Composable
fun paletteColor(selector: Palette.() -> GalleroColor): Color =
    LocalGalleroTheme.current.palette.selector().colorOrPalette()
