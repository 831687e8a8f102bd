package io.gallero.sdk.ui_v2.barcode.common.model

import android.graphics.Bitmap
import io.gallero.sdk.barcode.BarcodeItem

/**
 * One entry of the barcode screen's lists, AR overlay labels and info dialog: the texts and image
 * shown for a barcode (its own or the item mapper's), how often it was counted and, for find and
 * pick, how often it is expected. [barcodeImage] is an image URL, or the marker "BARCODE_IMAGE"
 * meaning "show [barcodeImageBitmap]", the crop of the scanned code.
 */
data class BarcodeFormattedData(
    /** Key of the entry: text with extension, "_" and format name. */
    val uuid: String,
    val title: String,
    val subtitle: String,
    val barcodeImage: String? = null,
    /** Find and pick: the frame crop of the code, once it has been seen. */
    val image: Bitmap? = null,
    val count: Int = 0,
    /** Find and pick only: how many of this code are to be collected. */
    val expectedCount: Int = 0,
    val barcodeImageBitmap: Bitmap? = null,
    /** True while the item mapper is still mapping this entry. */
    val isLoading: Boolean = false,
    /** True when mapping failed (or, find and pick, the code is not checked off yet). */
    val isError: Boolean = false,
    /** Find and pick: the code is not among the expected ones. */
    val filterMismatch: Boolean = false,
    /** The scanned item, null for an expected code not seen yet. */
    val barcodeItem: BarcodeItem? = null,
    /** When the entry was last counted (ms), for the multiple mode's counting delay; null: never. */
    val timestamp: Long? = null,
)
