package io.gallero.sdk.barcode

/**
 * Decides which barcodes a frame handler passes on to its result handlers; set with
 * `setBarcodeFilter`.
 */
interface IBarcodeFilter {
    /**
     * Whether [barcode] is kept in the frame's result.
     */
    fun acceptsBarcode(barcode: BarcodeItem): Boolean
}
