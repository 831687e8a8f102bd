package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.ui_v2.common.viewmodel.UiAction

/** The user submits what was scanned (confirmation sheet's button, multiple / find and pick submit). */
object BarcodeSubmit : UiAction

/** The user dismisses the single mode's result and scans again. */
object BarcodeRestart : UiAction

/** The user gives up on an item whose mapping failed. */
object BarcodeCancelError : UiAction

/** The user asks the item mapper to try the failed items again. */
object BarcodeRetryMapping : UiAction

/** The user tapped [barcodeItem]'s polygon or label in the AR overlay. */
data class BarcodeArClicked(val barcodeItem: BarcodeItem) : UiAction
