/*
 * Lists the operations that can change the set of scanned barcodes. After a barcode is added,
 * entries are addressed by uuid. Some of the actions also implement UiAction.
 */
package io.gallero.sdk.ui_v2.barcode.common

import android.graphics.Bitmap
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.ExpectedBarcode
import io.gallero.sdk.ui_v2.common.viewmodel.UiAction

internal sealed class BarcodeAction {
    /**
     * Carries an initial count and a flag that says whether a timestamp should be attached to the
     * new entry.
     */
    class AddBarcode(val barcodeItem: BarcodeItem, val count: Int, val withTimeStamp: Boolean) : BarcodeAction()
    class UpdateFormattedData(val uuid: String, val data: BarcodeFormattedData) : BarcodeAction()
    class MapBarcode(val barcodeItem: BarcodeItem) : BarcodeAction()
    class RegisterExpectedBarcode(val barcodeItem: ExpectedBarcode) : BarcodeAction()
    class DeleteBarcode(val uuid: String) : BarcodeAction()
    /**
     * CounterUp through UpdateTimestamp also implement UiAction, and the actions above them do
     * not.
     */
    class CounterUp(val uuid: String) : BarcodeAction(), UiAction
    class CounterDown(val uuid: String) : BarcodeAction(), UiAction
    class SetCount(val uuid: String, val count: Int) : BarcodeAction(), UiAction
    class UpdateImage(val uuid: String, val image: Bitmap) : BarcodeAction(), UiAction
    class UpdateTimestamp(val uuid: String) : BarcodeAction(), UiAction
    /**
     * A singleton with no payload, because clearing does not depend on any particular entry.
     */
    object ClearAll : BarcodeAction()
}
