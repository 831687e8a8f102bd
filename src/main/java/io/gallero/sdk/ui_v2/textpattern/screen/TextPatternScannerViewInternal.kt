/*
 * Builds the internal Compose UI for the text pattern scanner screen, wrapping its content in a
 * theme made from the view model's configuration palette and its localization strings, read by
 * reflection. The configuration flows from the view model into a theme supplied through
 * LocalGalleroTheme, then on to the screen content. Layout helpers size the action bar padding and
 * the bottom hint from the available constraints. The camera action bar reads view model flows as
 * state and sends user actions back through model.onAction. A preview renders the screen with a
 * stub scanner.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.unit.min
import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.textpattern.TextPatternScanner
import io.gallero.sdk.textpattern.TextPatternScannerConfiguration
import io.gallero.sdk.textpattern.TextPatternScannerResult
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.components.GalleroCameraActionBar
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.Localization
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.viewmodel.UiAction
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenTextLocalization

@Composable
internal fun TextPatternScannerViewInternal(
    modifier: Modifier = Modifier,
    singleMode: Boolean = true,
    onFailure: (Result.Failure) -> Unit = {},
    viewModel: BaseTextPatternViewModel
) {
    // The value is remembered with no key, so it is read once at first composition and a later
    // viewModel passed here keeps the first configuration.
    val configuration = remember { viewModel.configuration }
    // Reflection over the localization fields runs only once for the same reason.
    val localization = remember { configuration.localization.mappedStrings() }

    val theme = GalleroTheme(
        palette = configuration.palette,
        localization = Localization(localization)
    )

    CompositionLocalProvider(LocalGalleroTheme provides theme) {
        // The content builder returns a composable that is invoked at once; singleMode becomes
        // enableBackNavigation and onFailure is used as the close callback.
        TextPatternScannerViewInternalContent(
            modifier = modifier,
            viewModel = viewModel,
            enableBackNavigation = singleMode,
            config = configuration,
            onTextPatternScannerClosed = onFailure
        ).invoke()
    }
}

@Composable
internal fun BoxWithConstraintsScope.calculateActionBarBottomPadding(): Dp {
    // Portrait layouts (height greater than width) get 96dp and all others 16dp, so portrait with
    // a 24dp bottom inset gives 120dp.
    val extraPadding = if (maxHeight > maxWidth) 96.dp else 16.dp
    val density = LocalDensity.current
    // Converting to pixels and back yields the same dp value, and the safe-area bottom inset is
    // then added.
    return with(density) { extraPadding.toPx().toDp() } + getSaveAreaPadding(bottom = true).calculateBottomPadding()
}

/**
 * Scales the maximum hint size by the height-to-width ratio and clamps it between the minimum and
 * maximum sizes: a ratio of 2 caps at the maximum, while 0.5 gives half the maximum unless that
 * falls below the minimum.
 */
@Composable
@ReadOnlyComposable
internal fun BoxWithConstraintsScope.calculateBottomHintMinSize() = max(
    Constants.Ui.bottomGuidanceMinSize,
    min(Constants.Ui.bottomGuidanceMaxSize, Constants.Ui.bottomGuidanceMaxSize * (maxHeight / maxWidth))
)

@Composable
internal fun TextPatternActionBar(
    modifier: Modifier = Modifier,
    configuration: TextPatternScannerScreenConfiguration,
    model: BaseTextPatternViewModel
) {
    Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier.height(Constants.Ui.actionBarHeight),
            contentAlignment = Alignment.TopStart,
        ) {
            // The flows are collected as State objects and passed as they are, so the action bar
            // reads their current values itself.
            configuration.actionBar.also { actionBar ->
                val flashEnabled = model.flashEnabled.collectAsState()
                val flashButtonEnabled = model.flashButtonEnabled.collectAsState()
                val zoomFactor = model.zoomFactorUi.collectAsState()
                val cameraModule = model.cameraModule.collectAsState()
                // The action callback is remembered per model, so the same lambda is kept across
                // recompositions until the model changes.
                GalleroCameraActionBar(
                    actionBar,
                    flashEnabled,
                    cameraModule,
                    flashButtonEnabled,
                    zoomFactor,
                    remember(model) { { action: UiAction -> model.onAction(action) } }
                )
            }
        }
    }
}

@Preview
@Composable
private fun PreviewSingleMode() {
    // The stub scanner fails every run with UnknownError, so the preview shows the screen without
    // results.
    TextPatternScannerViewInternal(
        viewModel = StubTextPatternViewModel(
            configuration = TextPatternScannerScreenConfiguration(),
            scanner = object : TextPatternScanner {
                override fun copyCurrentConfiguration() = TextPatternScannerConfiguration()
                override fun run(image: ImageRef): Result<TextPatternScannerResult> =
                    Result.UnknownError("Not implemented")
                override fun setConfiguration(configuration: TextPatternScannerConfiguration): Result<Unit> =
                    Result.Success.UNIT
            })
    )
}

// Maps every String field of the localization, by field name, to its value.
internal fun TextPatternScannerScreenTextLocalization.mappedStrings(): Map<String, String> {
    val linkedHashMap = LinkedHashMap<String, String>()
    for (field in TextPatternScannerScreenTextLocalization::class.java.declaredFields) {
        // Access is granted so that private backing fields can be read, and it is turned off again
        // after each field.
        field.isAccessible = true
        // Only fields declared as String are kept; the map follows the order returned by
        // declaredFields.
        if (field.type == String::class.java) {
            linkedHashMap[field.name] = field.get(this) as String
        }
        field.isAccessible = false
    }
    return linkedHashMap
}
