package io.gallero.sdk.barcode.ui.result.model

/**
 * What the barcode scanner screen returns, kept in the SDK's result repository while the screen's
 * caller fetches it: the zoom the user ended with and the barcodes picked.
 */
data class BarcodeScannerUiResultInternal(
    val selectedZoomFactor: Float,
    val items: List<BarcodeScannerUiItemInternal>,
)
