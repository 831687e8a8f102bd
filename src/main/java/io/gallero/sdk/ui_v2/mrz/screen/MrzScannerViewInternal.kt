package io.gallero.sdk.ui_v2.mrz.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.unit.min
import androidx.compose.ui.unit.sp

import io.gallero.common.Result
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.components.GalleroCameraActionBar
import io.gallero.sdk.ui_v2.common.components.GalleroResponsiveText
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding
import io.gallero.sdk.ui_v2.common.theme.Localization
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.mrz.configuration.MrzFinderLayoutPreset
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenTextLocalization
import io.gallero.sdk.ui_v2.mrz.configuration.NoLayoutPreset
import io.gallero.sdk.ui_v2.mrz.configuration.ThreeLineMrzFinderLayoutPreset
import io.gallero.sdk.ui_v2.mrz.configuration.TwoLineMrzFinderLayoutPreset

/**
 * Layout of the MRZ scanning screen.
 *
 * @param model Data model of the MRZ screen.
 * @param enabled Controls whether the UI is enabled or not.
 * @param onError Handler that is called when an error occurs.
 */
@Composable
fun MrzScannerViewInternal(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onError: (Result.Failure) -> Unit = {},
    model: BaseMrzViewModel,
) {
    // Captured once per composition with no key, so a later change to model.configuration does not
    // reach this screen until it leaves and re-enters composition.
    val configuration = remember { model.configuration }

    // Extract the text localizations into a map to be passed to the theme
    val strings = remember {
        // Built from the captured configuration, so it also stays fixed for the lifetime of the
        // composition.
        configuration.localization.mappedStrings()
    }
    // Everything below reads palette and strings from LocalGalleroTheme, so the theme must be
    // provided before the content is composed.
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(
            palette = configuration.palette,
            localization = Localization(strings)
        )
    ) {
        MrzScannerViewInternalContent(
            modifier = modifier,
            viewModel = model,
            enableBackNavigation = enabled,
            config = configuration,
            onMrzScannerClosed = onError,
        )
    }
}

/**
 * Calculates and returns the bottom padding to be applied to the action bar.
 */
@Composable
internal fun BoxWithConstraintsScope.calculateActionBarBottomPadding(): Dp {
    // A square area (height equal to width) takes the landscape value.
    val padding = if (maxHeight > maxWidth) {
        // In portrait mode the distance between the action bar and the bottom is bigger
        96.dp
    } else {
        // In landscape mode the distance is smaller
        16.dp
    }
    val density = LocalDensity.current
    // Result is the base gap plus the bottom safe-area inset, e.g. portrait 96dp plus a 24dp inset
    // gives 120dp.
    return with(density) { padding.toPx().toDp() } +
            getSaveAreaPadding(bottom = true).calculateBottomPadding()
}

/**
 * Calculates and returns the minimum size for a bottom guidance hint.
 */
@Composable
@ReadOnlyComposable
internal fun BoxWithConstraintsScope.calculateBottomHintMinSize(): Dp {
    // The size scales with the aspect ratio and is clamped between the minimum and maximum guidance size
    return max(
        Constants.Ui.bottomGuidanceMinSize,
        min(
            Constants.Ui.bottomGuidanceMaxSize,
            Constants.Ui.bottomGuidanceMaxSize * (maxHeight / maxWidth)
        )
    )
}

/**
 * Creates an example MRZ text layout within the finder's area according to the
 * chosen layout preset.
 *
 * @param mrzPreset Layout preset to be rendered on screen.
 */
@Composable
internal fun MrzExampleLayout(mrzPreset: MrzFinderLayoutPreset) {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                horizontal = 16.dp,
                vertical = 8.dp
            ),
        contentAlignment = Alignment.Center
    ) {
        // With zero height there is no room for the weighted lines, so nothing is laid out.
        if (constraints.maxHeight == 0) return@BoxWithConstraints

        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Text starts at 30sp in a monospace font; each line may shrink by 10sp, down to 20sp,
            // to fit on its one line.
            val textStyle = LocalGalleroTheme.current.typography.subtitle2.copy(
                color = Color.White,
                fontSize = 30.sp,
                fontFamily = FontFamily.Monospace
            )
            // Every line shares this weight, so the available height is split evenly: three parts
            // for the three-line preset, two for the two-line preset.
            val modifier = Modifier.weight(1f)
            // NoLayoutPreset leaves the column empty, so only the finder itself is shown.
            when (mrzPreset) {
                is ThreeLineMrzFinderLayoutPreset -> {
                    Box(modifier, contentAlignment = Alignment.Center) {
                        GalleroResponsiveText(
                            text = mrzPreset.mrzTextLine1.textValue(),
                            color = Color.White,
                            style = textStyle,
                            sizeStep = 10f,
                            maxLines = 1,
                        )
                    }
                    Box(modifier, contentAlignment = Alignment.Center) {
                        GalleroResponsiveText(
                            text = mrzPreset.mrzTextLine2.textValue(),
                            color = Color.White,
                            style = textStyle,
                            sizeStep = 10f,
                            maxLines = 1,
                        )
                    }
                    Box(modifier, contentAlignment = Alignment.Center) {
                        GalleroResponsiveText(
                            text = mrzPreset.mrzTextLine3.textValue(),
                            color = Color.White,
                            style = textStyle,
                            sizeStep = 10f,
                            maxLines = 1,
                        )
                    }
                }
                is TwoLineMrzFinderLayoutPreset -> {
                    Box(modifier, contentAlignment = Alignment.Center) {
                        GalleroResponsiveText(
                            text = mrzPreset.mrzTextLine1.textValue(),
                            color = Color.White,
                            style = textStyle,
                            sizeStep = 10f,
                            maxLines = 1,
                        )
                    }
                    Box(modifier, contentAlignment = Alignment.Center) {
                        GalleroResponsiveText(
                            text = mrzPreset.mrzTextLine2.textValue(),
                            color = Color.White,
                            style = textStyle,
                            sizeStep = 10f,
                            maxLines = 1,
                        )
                    }
                }
                is NoLayoutPreset -> { }
            }
        }
    }
}

/**
 * Composable displaying the action bar buttons.
 *
 * @param modifier [Modifier] to be applied to the layout.
 * @param  configuration Configuration of the MRZ scanner screen.
 * @param model Data model of the MRZ screen.
 */
@Composable
internal fun MrzActionBar(
    modifier: Modifier = Modifier,
    configuration: MrzScannerScreenConfiguration,
    model: BaseMrzViewModel,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Fixed height keeps the action bar's space constant whatever the buttons inside measure.
        Box(
            modifier = Modifier.height(Constants.Ui.actionBarHeight),
            contentAlignment = Alignment.TopStart
        ) {
            GalleroCameraActionBar(
                config = configuration.actionBar,
                flashEnabled = model.flashEnabled.collectAsState(),
                flashButtonEnabled = model.flashButtonEnabled.collectAsState(),
                zoomState = model.zoomFactorUi.collectAsState(),
                cameraModule = model.cameraModule.collectAsState(),
                onAction = remember(model) { { model.onAction(it) } }
            )
        }
    }
}

@Preview
@Composable
private fun PreviewSingleMode() {
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(palette = Palette()),
    ) {

    }
}

/**
 * Maps the declared String fields of the localization to their field names and values via reflection.
 */
private fun MrzScannerScreenTextLocalization.mappedStrings(): Map<String, String> {
    val strings = mutableMapOf<String, String>()
    // Reflection reads only fields declared directly on MrzScannerScreenTextLocalization, not on a
    // superclass or subclass, and keeps only String-typed ones; map keys are the JVM field names,
    // so renaming a property changes its lookup key.
    MrzScannerScreenTextLocalization::class.java.declaredFields.forEach { field ->
        field.isAccessible = true
        if (field.type == String::class.java) {
            // A null value in a String field makes this cast throw a NullPointerException.
            strings[field.name] = field.get(this) as String
        }
        // Access is reset after every field, including the non-String ones it skipped.
        field.isAccessible = false
    }
    return strings
}
