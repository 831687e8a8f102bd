/*
 * Builds the root of the scanner screen. It notes whether it is running in a preview, keeps the
 * display awake when the view model's configuration says so, and hands all inputs to
 * BarcodeScannerInternalBox.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.Modifier
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.common.utils.keepScreenOn

/**
 * The scanner screen within the space it is given, kept on while the configuration asks for it.
 */
@Composable
internal fun BarcodeScannerViewInternalContent(
    modifier: Modifier,
    viewModel: BaseBarcodeViewModel,
    enableBackNavigation: Boolean,
    onBarcodeScannerClosed: (Result.Failure) -> Unit,
    configuration: BarcodeScannerScreenConfiguration
) {
        // True when composed by preview or inspection tooling instead of a running app; it is
        // passed on as previewMode.
        val previewMode = LocalInspectionMode.current
        // The keep-screen-on flag is read from viewModel.configuration, not from the configuration
        // parameter.
        BoxWithConstraints(
            modifier = modifier.keepScreenOn(viewModel.configuration.keepScreenOn),
        ) {
            BarcodeScannerInternalBox(
                enableBackNavigation,
                viewModel,
                onBarcodeScannerClosed,
                configuration,
                previewMode,
                modifier
            )
        }
    }
