package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import io.gallero.sdk.barcode.BarcodeItem

/**
 * The barcodes the AR overlay tracks, each with the time (ms) until which it stays drawn after it
 * was last seen.
 */
internal typealias GenericMap = MutableMap<BarcodeItem, Long>
