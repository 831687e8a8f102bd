/*
 * Shows the barcode scanner screen inside a theme built from the view model's configuration. The
 * palette comes from that configuration as is. The localized strings are read out of its
 * localization object by reflection into a name-to-value map. The previews call the same entry
 * point with stub view models that vary the use case, sheet height, finder style, finder aspect
 * ratio and device size.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import io.gallero.common.Result
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeTextLocalization
import io.gallero.sdk.ui_v2.barcode.configuration.CollapsedVisibleHeight
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.common.FinderStyle
import io.gallero.sdk.ui_v2.common.theme.Localization
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.theme.localGalleroTheme

/**
 * Barcode Scanner Screen
 *
 * @param modifier - custom modifiers for barcode screen layout
 * @param enabled - allow screen to interact
 * @param onFailure - callback when SDK Failure happens
 * @param viewModel - viewModel is responsible for scanning procedure
 */
@Composable
fun BarcodeScannerViewInternal(
    modifier: Modifier = Modifier.fillMaxSize(),
    enabled: Boolean = true,
    onFailure: (Result.Failure) -> Unit = {},
    viewModel: BaseBarcodeViewModel,
) {
    // remember has no keys, so the configuration is read once on first composition; passing a
    // different viewModel later keeps showing the first one's configuration.
    val configuration = remember { viewModel.configuration }
    // Built once from the remembered configuration, so the reflection in mappedStrings does not
    // rerun on each recomposition.
    val map = remember { mappedStrings(configuration.localization) }

    // The content reads palette and localized strings through localGalleroTheme, so they must be
    // provided around it.
    CompositionLocalProvider(
        localGalleroTheme provides GalleroTheme(
            configuration.palette,
            localization = Localization(map)
        )
    ) {
        // Receives the same configuration object the theme was built from, so content settings and
        // theme values come from one source.
        BarcodeScannerViewInternalContent(modifier, viewModel, enabled, onFailure, configuration)
    }
}

@Preview
@Composable
private fun PreviewSingleMode() {
    // Not wrapped in remember, so a new default configuration is built on each composition of this
    // preview; only the finder aspect ratio differs from the defaults.
    val configuration = BarcodeScannerScreenConfiguration()
    configuration.viewFinder.aspectRatio = AspectRatio(1.0, 2.0)

    BarcodeScannerViewInternal(viewModel = StubViewModel(configuration))
}

@Preview
@Composable
private fun PreviewMultipleModeSmallSheet() {
    // Wrapped in remember so the configured object survives recomposition of the preview.
    val configuration = remember {
        BarcodeScannerScreenConfiguration().apply {
            // also returns the MultipleScanningMode itself, so useCase receives the instance whose
            // sheet height was just set.
            this.useCase = MultipleScanningMode().also {
                it.sheet.collapsedVisibleHeight = CollapsedVisibleHeight.SMALL
            }
            // The cornered style is assigned to the view finder here, with its corner radius and
            // stroke width set inside apply.
            this.viewFinder.style = FinderStyle.finderCorneredStyle().apply {
                this.cornerRadius = 4.0
                this.strokeWidth = 5.0
            }
            this.viewFinder.aspectRatio = AspectRatio(1.0, 1.0)
        }
    }

    BarcodeScannerViewInternal(viewModel = StubViewModel(configuration))
}

@Preview
@Composable
private fun PreviewMultipleModeLargeSheet() {
    val configuration = remember {
        BarcodeScannerScreenConfiguration().apply {
            this.useCase = MultipleScanningMode().also {
                it.sheet.collapsedVisibleHeight = CollapsedVisibleHeight.LARGE
            }
            FinderStyle.finderCorneredStyle().apply {
                this.cornerRadius = 4.0
                this.strokeWidth = 5.0
            }
            this.viewFinder.aspectRatio = AspectRatio(1.0, 1.0)
        }
    }

    BarcodeScannerViewInternal(viewModel = StubViewModel(configuration))
}

/**
 * The device spec renders on a 673 by 841 dp screen, a width-to-height ratio of about 0.8, to
 * check the layout on a wide, nearly square display.
 */
@Preview(device = "spec:width=673dp,height=841dp")
@Composable
private fun PreviewSamsungFoldSingle() {
    BarcodeScannerViewInternal(viewModel = StubViewModel(BarcodeScannerScreenConfiguration()))
}

@Preview(device = "spec:width=673dp,height=841dp")
@Composable
private fun PreviewSamsungFoldMultiple() {
    val configuration = remember {
        BarcodeScannerScreenConfiguration().apply {
            this.useCase = MultipleScanningMode().also {
                it.sheet.collapsedVisibleHeight = CollapsedVisibleHeight.LARGE
            }
            FinderStyle.finderStrokedStyle().apply {
                this.cornerRadius = 4.0
                this.strokeWidth = 5.0
            }
            this.viewFinder.aspectRatio = AspectRatio(1.0, 1.0)
        }
    }

    BarcodeScannerViewInternal(viewModel = StubViewModel(configuration))
}

@Preview(device = "spec:width=673dp,height=841dp")
@Composable
private fun PreviewSamsungFoldMultipleSmallSheet() {
    val configuration = remember {
        BarcodeScannerScreenConfiguration().apply {
            this.useCase = MultipleScanningMode().also {
                it.sheet.collapsedVisibleHeight = CollapsedVisibleHeight.SMALL
            }
            FinderStyle.finderCorneredStyle().apply {
                this.cornerRadius = 4.0
                this.strokeWidth = 5.0
            }
            this.viewFinder.aspectRatio = AspectRatio(1.0, 1.0)
        }
    }

    BarcodeScannerViewInternal(viewModel = StubViewModel(configuration))
}

// Maps every String field of the localization to its value, keyed by field name.
private fun mappedStrings(localization: BarcodeTextLocalization): Map<String, String> {
    // declaredFields lists only fields declared on this class, not inherited ones; non-String
    // fields yield null and mapNotNull drops them.
    val strings = BarcodeTextLocalization::class.java.declaredFields.mapNotNull { field ->
        field.isAccessible = true
        val entry = if (field.type == String::class.java) {
            field.name to field.get(localization) as String
        } else null
        // Resets accessibility after the value has been read.
        field.isAccessible = false
        entry
    }

    // Field names are unique within one class, so toMap has no duplicate keys to overwrite.
    return strings.toMap()
}
