package io.gallero.sdk.ui_v2.barcode.configuration

import io.gallero.sdk.barcode.BarcodeItem

/**
 * Maps a scanned barcode to the title, subtitle and image shown for it on the scanner screen.
 * The screen calls it once per new item; the mapper answers through exactly one of the two
 * callbacks, possibly later and on another thread (the wrapper forwards the item to JS and
 * answers when JS does).
 */
fun interface BarcodeItemMapper {
    /** Starts mapping [barcodeItem]; reports through [result] or [onError], once. */
    fun mapBarcodeItem(
        barcodeItem: BarcodeItem,
        result: BarcodeMappingResultCallback,
        onError: BarcodeMappingErrorCallback,
    )
}

/** Receives the data a [BarcodeItemMapper] produced for an item. */
fun interface BarcodeMappingResultCallback {
    fun onResult(data: BarcodeMappedData)
}

/** Told that a [BarcodeItemMapper] could not map an item, so the screen can offer a retry. */
fun interface BarcodeMappingErrorCallback {
    fun onError()
}
