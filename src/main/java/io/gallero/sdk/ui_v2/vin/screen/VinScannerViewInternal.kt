/*
 * Builds the Compose UI for the VIN scanner. VinScannerViewInternal wraps its content in a theme
 * made from the view model's configuration palette and localized strings, then passes the
 * rendering to VinScannerViewInternalContent. Helpers scoped to BoxWithConstraints size the action
 * bar's bottom padding and the bottom hint from the available width and height. VinActionBar turns
 * view model flows into state for the camera action bar and sends its actions back to the model.
 * The localization strings are gathered into a map by reflection.
 */
package io.gallero.sdk.ui_v2.vin.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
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
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.components.GalleroCameraActionBar
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding
import io.gallero.sdk.ui_v2.common.theme.Localization
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenTextLocalization
import io.gallero.sdk.vin.GalleroSdkVinScanner

/**
 * UI for VIN Scanner useCase internal implementation.
 */
@Composable
fun VinScannerViewInternal(
    modifier: Modifier = Modifier,
    isActive: Boolean = true,
    onFailure: (Result.Failure) -> Unit = { },
    viewModel: BaseVinViewModel,
) {
    // Both values are remembered without keys, so they are computed once, when this composable
    // first enters the composition.
    val config = remember { viewModel.configuration }
    val localization = remember { config.localization.mappedStrings() }

    // Descendants read the palette and localized strings through LocalGalleroTheme.
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(
            config.palette,
            localization = Localization(localization),
        ),
    ) {
        // isActive decides whether back navigation is enabled, and onFailure is called when the
        // scanner is closed.
        VinScannerViewInternalContent(
            modifier = modifier,
            viewModel = viewModel,
            enableBackNavigation = isActive,
            config = config,
            onVinScannerClosed = onFailure,
        )
    }
}

@Composable
internal fun BoxWithConstraintsScope.calculateActionBarBottomPadding(): Dp {
    // Portrait screens need more room below the action bar than landscape ones
    val actBarVertFullPadding: Dp =
        if (maxHeight > maxWidth) {
            96.dp
        } else {
            16.dp
        }
    val density = LocalDensity.current
    // Converting to pixels and back with the same density keeps the Dp value, and the bottom
    // safe-area padding is added on top.
    return with(density) { actBarVertFullPadding.toPx().toDp() } + getSaveAreaPadding(bottom = true).calculateBottomPadding()
}

/**
 * The height-to-width ratio scales the maximum size. A ratio of 2 is capped at the maximum, and a
 * ratio of 0.5 gives half the maximum, raised to the minimum if that is larger.
 */
@Composable
internal fun BoxWithConstraintsScope.calculateBottomHintMinSize(): Dp {
    // hint box height is scaled by the screen aspect ratio and clamped to the guidance min/max sizes
    return max(
        Constants.Ui.bottomGuidanceMinSize,
        min(
            Constants.Ui.bottomGuidanceMaxSize,
            Constants.Ui.bottomGuidanceMaxSize * (maxHeight / maxWidth),
        ),
    )
}

@Composable
internal fun VinActionBar(
    modifier: Modifier = Modifier,
    configuration: VinScannerScreenConfiguration,
    model: BaseVinViewModel,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.height(Constants.Ui.actionBarHeight),
            contentAlignment = Alignment.TopStart,
        ) {
            val cancelButtonConfig = configuration.actionBar

            // collectAsState subscribes to each flow, so the bar recomposes when flash, zoom or
            // camera module state changes.
            GalleroCameraActionBar(
                config = cancelButtonConfig,
                flashEnabled = model.flashEnabled.collectAsState(),
                flashButtonEnabled = model.flashButtonEnabled.collectAsState(),
                zoomState = model.zoomFactorUi.collectAsState(),
                cameraModule = model.cameraModule.collectAsState(),
                onAction = { action ->
                    model.onAction(action)
                },
            )
        }
    }
}

@Preview
@Composable
fun PreviewSingleMode() {
    val config = VinScannerScreenConfiguration()
    // If scanner creation fails, the forced non-null access throws and the preview does not
    // render.
    val vinScanner = GalleroSdkVinScanner.create().getOrNull()!!
    VinScannerViewInternal(
        viewModel =
            StubVinViewModel(
                config,
                vinScanner,
            ),
    )
}

/**
 * Only String fields declared directly on VinScannerScreenTextLocalization are read, each keyed by
 * its field name, and inherited or non-String fields are skipped.
 */
fun VinScannerScreenTextLocalization.mappedStrings(): Map<String, String> {
    val mappedLocalizationFileds = mutableMapOf<String, String>()
    fun filterStringFields(clazz: Class<*>) {
        clazz.declaredFields.forEach {
            // Access is opened so private backing fields can be read, then closed again after each
            // field.
            it.isAccessible = true
            if (it.type == String::class.java) {
                // A field holding null makes this cast throw.
                mappedLocalizationFileds[it.name] = it.get(this) as String
            }
            it.isAccessible = false
        }
    }
    filterStringFields(VinScannerScreenTextLocalization::class.java)
    return mappedLocalizationFileds
}
