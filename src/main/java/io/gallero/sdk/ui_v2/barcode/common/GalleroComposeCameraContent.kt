package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Density
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * What the camera shows over its preview: with the AR overlay on, the polygons and item views of
 * the barcodes in [scanningResultFlow] (find and pick has its own overlay); otherwise nothing.
 */
@Composable
internal fun GalleroComposeCameraContent(
    arOverlayEnabled: Boolean,
    viewModel: BaseBarcodeViewModel,
    scanningResultFlow: MutableSharedFlow<Pair<BarcodeScannerResult, FrameHandler.Frame>?>,
    barcodeScannerScreenConfiguration: BarcodeScannerScreenConfiguration,
    density: Density,
) {
    if (!arOverlayEnabled) return
    if (viewModel is FindAndPickUseCaseViewModel) {
        FindAndPickArView(scanningResultFlow, viewModel, barcodeScannerScreenConfiguration, density)
    } else {
        DefaultArView(scanningResultFlow, viewModel, barcodeScannerScreenConfiguration, density)
    }
}
