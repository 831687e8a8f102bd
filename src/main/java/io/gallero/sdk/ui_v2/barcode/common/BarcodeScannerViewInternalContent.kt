package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.Modifier
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.common.utils.keepScreenOn

internal class BarcodeScannerViewInternalContent(
    private val modifier: Modifier,
    private val viewModel: BaseBarcodeViewModel,
    private val enableBackNavigation: Boolean,
    private val onBarcodeScannerClosed: (Result.Failure) -> Unit,
    private val configuration: BarcodeScannerScreenConfiguration
) {
    @Composable
    operator fun invoke() {
        // True when drawn in a Compose preview or inspection rather than on a device.
        val previewMode = LocalInspectionMode.current
        // The keep-screen-on flag comes from the view model's configuration, not the configuration
        // argument.
        BoxWithConstraints(
            modifier = modifier.keepScreenOn(viewModel.configuration.keepScreenOn),
        ) {
            // The same modifier is passed on, so it applies here and again inside.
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
}
